package com.cyrotia.model;

/** The size variant a transfer file stands for. */
public enum FileTarget {
    original, full, tablet, thumbnail
}
