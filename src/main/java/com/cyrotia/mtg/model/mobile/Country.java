/*
 * Bean holding a country's id, display name and code, each null until its setter runs.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A country with its destinations.
 */
public class Country {

	private String id;
	private String name;
	private String code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
