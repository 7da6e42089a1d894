package com.cyrotia.model;

/** Keys of a transfer file's metadata. */
public enum Meta {
    width, height, duration, mime
}
