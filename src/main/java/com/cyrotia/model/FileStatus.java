package com.cyrotia.model;

/** The state of a transfer file. */
public enum FileStatus {
    CREATED, UPLOADED, DELETED
}
