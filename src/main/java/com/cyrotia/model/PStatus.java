package com.cyrotia.model;

/** Publication status of a content item (a question, an answer...). */
public class PStatus {
    public enum STATUS {
        active, inactive
    }
}
