package com.cyrotia.model;

/**
 * Transfer state of a file.
 */
public enum FileStatus {
	CREATED
}
