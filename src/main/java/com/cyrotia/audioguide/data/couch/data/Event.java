package com.cyrotia.audioguide.data.couch.data;

public class Event {
}
