/*
 * Form bean whose constructors fill different field groups: the device id alone, email and
 * password, or those plus first and last name; the others stay null.
 */
package com.cyrotia.mtg.model.hotel;

/**
 * Login form sent to the account service.
 */
public class AuthForm {

	private String deviceId;
	private String email;
	/**
	 * Held as plain text in the field as given.
	 */
	private String password;
	/**
	 * Company name and nick name are set only through their setters, never by a constructor.
	 */
	private String companyName;
	private String nickName;
	private String firstName;
	private String lastName;

	/**
	 * Leaves every field null.
	 */
	public AuthForm() {
	}

	public AuthForm(String deviceId) {
		this.deviceId = deviceId;
	}

	public AuthForm(String email, String password) {
		this.email = email;
		this.password = password;
	}

	/**
	 * Chains to the two-argument constructor so email and password are assigned in one place.
	 */
	public AuthForm(String email, String password, String firstName, String lastName) {
		this(email, password);
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
