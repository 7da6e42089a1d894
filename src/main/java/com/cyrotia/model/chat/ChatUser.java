/*
 * Holds one chat participant's profile: identity, names, contact details, language, public key,
 * notification settings and creation and update times. Each field has a plain getter and setter,
 * plus a fluent method of the same name that calls the setter and returns this, so calls chain, as
 * in new ChatUser().id(a).nickName(b). The two date getters replace a null date with the current
 * time on first read and keep it, so reading can change state. toString lists every field.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatUser {
	
	
	private String id;
	private String nickName;
	private String customNickName;
	private Date dateCreated;
	private Date dateUpdated;
	private boolean me;
	
	private String publicKey;
	private String firstName;
	private String lastName;
	private String companyName;
	private String email;
	private String language;
	private String adminByHotelId;
	/**
	 * Stored as a single String; nothing here splits, parses or checks the list, so its format is
	 * set wherever it is written or read.
	 */
	private String pushEnabledRoomIds;
	private String emailEnabledRoomIds;
	/**
	 * Kept apart from pushEnabledRoomIds; no code in this class ties the flag to the room list or
	 * updates one from the other.
	 */
	private boolean pushEnabled;
	
	
	 
	
	

	/**
	 * Fluent setters go through the plain setters rather than assigning fields directly, so any
	 * logic later added to a setter also applies to the chained form.
	 */
	public ChatUser adminByHotelId(String adminByHotelId) {
		this.setAdminByHotelId(adminByHotelId);
		return this;
	}
	

	public ChatUser companyName(String companyName) {
		this.setCompanyName(companyName);
		return this;
	}
	

	public ChatUser dateCreated(Date dateCreated) {
		this.setDateCreated(dateCreated);
		return this;
	}

	public ChatUser dateUpdated(Date dateUpdated) {
		this.setDateUpdated(dateUpdated);
		return this;
	}

	public ChatUser email(String email) {
		this.setEmail(email);
		return this;
	}

	public ChatUser emailEnabledRoomIds(String emailEnabledRoomIds) {
		this.setEmailEnabledRoomIds(emailEnabledRoomIds);
		return this;
	}


	public ChatUser firstName(String firstName) {
		this.setFirstName(firstName);
		return this;
	}
	
	public String getAdminByHotelId() {
		return adminByHotelId;
	}
	

	public String getCompanyName() {
		return companyName;
	}

	
	public String getCustomNickName() {
		return customNickName;
	}

	/**
	 * A null date is defaulted lazily: the first read stores new Date() and later reads return
	 * that same instance. Because the stored Date object itself is returned, a caller that mutates
	 * it changes this user's creation time.
	 */
	public Date getDateCreated() {
		if (dateCreated ==null)
			dateCreated = new Date();
		return dateCreated;
	}

	/**
	 * Not refreshed when other setters run; it only gets a value through setDateUpdated,
	 * dateUpdated() or this null default.
	 */
	public Date getDateUpdated() {
		if (dateUpdated == null)
			dateUpdated = new Date();
		return dateUpdated;
	}



	public String getEmail() {
		return email;
	}

	public String getEmailEnabledRoomIds() {
		return emailEnabledRoomIds;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getLanguage() {
		return language;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPublicKey() {
		return publicKey;
	}
	
	public String getPushEnabledRoomIds() {
		return pushEnabledRoomIds;
	}

	public ChatUser id(String id) {
		this.setId(id);
		return this;
	}

	public boolean isMe() {
		return me;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}
	
	public ChatUser language(String language) {
		this.setLanguage(language);
		return this;
	}
	
	public ChatUser lastName(String lastName) {
		this.setLastName(lastName);
		return this;
	}

	/**
	 * Unlike the other fluent methods this calls the setter without this., which has the same
	 * effect.
	 */
	public ChatUser me(boolean me) {
		setMe(me);
		return this;
	}
	
	public ChatUser nickName(String nickName) {
		this.setNickName(nickName);
		return this;
	}
	
	public ChatUser publicKey(String publicKey) {
		this.setPublicKey(publicKey);
		return this;
	}

	public ChatUser pushEnabled(boolean pushEnabled) {
		this.setPushEnabled(pushEnabled );
		return this;
	}
	
	public ChatUser pushEnabledRoomIds(String pushEnabledRoomIds) {
		this.setPushEnabledRoomIds(pushEnabledRoomIds);
		return this;
	}


	public void setAdminByHotelId(String adminByHotelId) {
		this.adminByHotelId = adminByHotelId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCustomNickName(String customNickName) {
		this.customNickName = customNickName;
	}

	/**
	 * Passing null clears the date, so the next getDateCreated call stores the time of that call
	 * instead.
	 */
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}



	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailEnabledRoomIds(String emailEnabledRoomIds) {
		this.emailEnabledRoomIds = emailEnabledRoomIds;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public void setPushEnabledRoomIds(String pushEnabledRoomIds) {
		this.pushEnabledRoomIds = pushEnabledRoomIds;
	}


	@Override
	public String toString() {
		// Reads the date fields directly instead of through the getters, so unset dates print as
		// null and printing never triggers the current-time default.
		return "ChatUser [id=" + id + ", nickName=" + nickName + ", customNickName=" + customNickName + ", dateCreated="
				+ dateCreated + ", dateUpdated=" + dateUpdated + ", me=" + me + ", publicKey=" + publicKey
				+ ", firstName=" + firstName + ", lastName=" + lastName + ", companyName=" + companyName + ", email="
				+ email + ", language=" + language + ", adminByHotelId=" + adminByHotelId + ", pushEnabledRoomIds="
				+ pushEnabledRoomIds + ", emailEnabledRoomIds=" + emailEnabledRoomIds + ", pushEnabled=" + pushEnabled
				+ "]";
	}
	
	
	
	
	

}
