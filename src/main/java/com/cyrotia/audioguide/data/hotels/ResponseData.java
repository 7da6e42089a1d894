package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/** Plain server answer: an HTTP-like code and a JSON body. */
public class ResponseData {
    private int code;
    private Map<String, Object> body;

    public int getCode() {
        return code;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}
