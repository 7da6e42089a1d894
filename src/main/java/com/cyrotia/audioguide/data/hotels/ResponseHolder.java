package com.cyrotia.audioguide.data.hotels;

/**
 * What a server request hands back: the parsed response, or the error code (HTTP status or
 * failure text) when the request did not succeed.
 */
public class ResponseHolder<T> {
    private T response;
    private String responseCode;

    @SuppressWarnings("unchecked")
    public ResponseHolder(Object response) {
        this.response = (T) response;
    }

    public ResponseHolder(Object response, String responseCode) {
        this(response);
        this.responseCode = responseCode;
    }

    public T getResponse() {
        return response;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
