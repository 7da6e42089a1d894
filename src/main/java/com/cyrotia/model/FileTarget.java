package com.cyrotia.model;

/**
 * The variant of a media file: the original upload or a size made for a screen.
 */
public enum FileTarget {
	original, full, tablet
}
