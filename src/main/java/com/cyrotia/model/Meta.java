package com.cyrotia.model;

/**
 * Keys of a transferred file's metadata.
 */
public enum Meta {
	width, height, size
}
