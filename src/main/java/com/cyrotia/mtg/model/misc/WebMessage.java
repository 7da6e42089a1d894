/*
 * Carries one message of a server answer as a type string, the message text and an optional map of
 * named parameters, all mutable through setters.
 */
package com.cyrotia.mtg.model.misc;

import java.util.Map;

/** A message of a server answer: its type ("err", "inf"...), text and parameters. */
public class WebMessage {

    private String type;
    private String message;
    private Map<String, String> params;

    public WebMessage() {
    }

    /**
     * Sets only the type; message and params stay null until set.
     */
    public WebMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
