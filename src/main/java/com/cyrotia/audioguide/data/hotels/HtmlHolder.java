package com.cyrotia.audioguide.data.hotels;

/** Server answer holding an HTML page (a node preview). */
public class HtmlHolder {
    public String html;
}
