/*
 * Pairs a contact's phone number with a type string; both are unchecked fields that start as null.
 */
package com.cyrotia.mtg.model.mobile.contact;

/**
 * A phone number of a contact.
 */
public class Phone {

	private String number;
	private String type;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
