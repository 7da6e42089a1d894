package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/**
 * The answer of an untyped REST call: the HTTP status and the JSON object of the body.
 */
public class ResponseData {

    private int code;
    private Map<String, Object> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", body=" + body + "}";
    }
}
