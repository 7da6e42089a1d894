package com.cyrotia.model;

/**
 * An object with a string id.
 */
public interface HasId {

	String getId();

	void setId(String id);
}
