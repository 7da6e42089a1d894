package com.cyrotia.audioguide.data.hotels;

/**
 * The answer of a typed REST call: the parsed response, and a response code that is null on
 * success, the HTTP status on an error status, and "" when a 200 answer could not be read.
 */
public class ResponseHolder<T> {

    private T response;
    private String responseCode;

    public ResponseHolder() {
    }

    public ResponseHolder(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
