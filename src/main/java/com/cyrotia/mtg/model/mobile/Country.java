package com.cyrotia.mtg.model.mobile;

/**
 * A country of the destination list.
 */
public class Country {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
