/*
 * Describes a chat room: its name and welcome text in plain, i18n string and per-Language map
 * forms, owner, hotel, public key, and int codes for status, type and security. It also holds a
 * WorkingMode both as an object and as a string. Chain methods call the setters and return this.
 * getWorkingMode creates a default WorkingMode on first use, so callers can edit it without a null
 * check.
 */
package com.cyrotia.model.chat;

import com.cyrotia.model.WorkingMode;
import com.cyrotia.mtg.model.misc.Language;

import java.util.Date;
import java.util.Map;

public class ChatRoom {

	/**
	 * Codes for the status field. setStatus stores any int, not only these. ChatRoomUser uses 2
	 * for a different status, so the two sets must not be mixed.
	 */
	public static final int	STATUS_ACTIVE				= 0;
	public static final int	STATUS_INACTIVE				= 1;
	public static final int	STATUS_DELETED				= 2;

	/**
	 * Type codes start at 1, and the template (5) is declared after the topic (6). Code that tests
	 * types should use the constants, not their declared order.
	 */
	public static final int	TYPE_GENERAL				= 1;
	public static final int	TYPE_PRIVATE				= 2;
	public static final int	TYPE_FEED					= 3;
	public static final int	TYPE_DIRECTWITHHOTEL		= 4;
	public static final int	TYPE_DIRECTWITHHOTEL_TOPIC	= 6;
	public static final int	TYPE_DIRECTWITHHOTEL_TOPIC_TEMPLATE	= 5;

	public static final int	NO_SECURE_NO				= 0;
	public static final int	NO_SECURE_YES				= 1;

	private String			id;
	private String			name;
	private String			namei18n;
	/**
	 * The setters store the Language-keyed maps by reference, without copying them.
	 */
	private Map<Language, String>	namei18nMap;
	private String			welcomeMessage;
	private String			welcomeMessagei18n;
	private Map<Language, String>	welcomeMessagei18nMap;
	private String			customName;
	private boolean			general;
	private Date			dateCreated;
	private String			ownerId;
	private String			hotelId;
	private String			publicKey;
	private int				status						= STATUS_ACTIVE;
	private int				type						= TYPE_PRIVATE;
	private int				noSecure					= NO_SECURE_NO;
	private String			chatRoomInfoKey;
	/**
	 * workingMode and workingModeStr are separate fields; setting one does not update the other.
	 */
	private WorkingMode		workingMode;
	private String			workingModeStr;
	private String			templateChatRoomId;

	public ChatRoom dateCreated(Date dateCreated) {

		this.setDateCreated(dateCreated);
		return this;
	}

	public ChatRoom general(boolean general) {

		this.setGeneral(general);
		return this;
	}

	public String getChatRoomInfoKey() {
		return chatRoomInfoKey;
	}

	public String getCustomName() {
		return customName;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNamei18n() {
		return this.namei18n;
	}

	public Map<Language, String> getNamei18nMap() {
		return this.namei18nMap;
	}

	public int getNoSecure() {
		return noSecure;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public int getStatus() {
		return status;
	}

	public String getTemplateChatRoomId() {
		return templateChatRoomId;
	}

	public int getType() {
		return type;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public String getWelcomeMessagei18n() {
		return this.welcomeMessagei18n;
	}

	public Map<Language, String> getWelcomeMessagei18nMap() {
		return this.welcomeMessagei18nMap;
	}

	public WorkingMode getWorkingMode() {

		// The getter writes the field, so after the first call a room with no mode holds a default
		// WorkingMode with always set to true.
		if (this.workingMode == null) {
			this.workingMode = new WorkingMode();
		}

		return workingMode;
	}

	public String getWorkingModeStr() {
		return workingModeStr;
	}

	public ChatRoom hotelId(String hotelId) {

		this.setHotelId(hotelId);
		return this;
	}

	public ChatRoom id(String id) {

		this.setId(id);
		return this;
	}

	public boolean isGeneral() {
		return general;
	}

	public ChatRoom name(String name) {

		this.setName(name);
		return this;
	}

	public ChatRoom namei18n(String namei18n) {

		this.setNamei18n(namei18n);
		return this;
	}

	public ChatRoom noSecure(int noSecure) {

		this.setNoSecure(noSecure);
		return this;
	}

	public ChatRoom ownerId(String ownerId) {

		this.setOwnerId(ownerId);
		return this;
	}

	public ChatRoom publicKey(String publicKey) {

		this.setPublicKey(publicKey);
		return this;
	}

	public void setChatRoomInfoKey(String chatRoomInfoKey) {
		this.chatRoomInfoKey = chatRoomInfoKey;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNamei18n(String namei18n) {
		this.namei18n = namei18n;
	}

	public void setNamei18nMap(Map<Language, String> namei18nMap) {
		this.namei18nMap = namei18nMap;
	}

	public void setNoSecure(int noSecure) {
		this.noSecure = noSecure;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTemplateChatRoomId(String templateChatRoomId) {
		this.templateChatRoomId = templateChatRoomId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public void setWelcomeMessagei18n(String welcomeMessagei18n) {
		this.welcomeMessagei18n = welcomeMessagei18n;
	}

	public void setWelcomeMessagei18nMap(
			Map<Language, String> welcomeMessagei18nMap) {
		this.welcomeMessagei18nMap = welcomeMessagei18nMap;
	}

	public void setWorkingMode(WorkingMode workingMode) {
		this.workingMode = workingMode;
	}

	public void setWorkingModeStr(String workingModeStr) {
		this.workingModeStr = workingModeStr;
	}

	public ChatRoom status(int status) {

		this.setStatus(status);
		return this;
	}

	public ChatRoom templateChatRoomId(String templateChatRoomId) {

		this.setTemplateChatRoomId(templateChatRoomId);
		return this;
	}

	@Override
	public String toString() {
		// chatRoomInfoKey, workingMode, workingModeStr and templateChatRoomId are not printed; the
		// maps print through their own toString.
		return "ChatRoom [id=" + id + ", name=" + name + ", namei18n=" + namei18n + ", namei18nMap=" + namei18nMap
				+ ", welcomeMessage=" + welcomeMessage
				+ ", welcomeMessagei18n=" + welcomeMessagei18n
				+ ", welcomeMessagei18nMap=" + welcomeMessagei18nMap
				+ ", customName=" + customName + ", general="
				+ general + ", dateCreated=" + dateCreated + ", ownerId=" + ownerId + ", hotelId=" + hotelId
				+ ", publicKey=" + publicKey + ", status=" + status + ", type=" + type + ", noSecure=" + noSecure + "]";
	}

	/**
	 * Any int is stored; it is not checked against the TYPE_ constants.
	 */
	public ChatRoom type(int type) {

		this.setType(type);
		return this;
	}

	public ChatRoom welcomeMessage(String welcomeMessage) {

		this.setWelcomeMessage(welcomeMessage);
		return this;
	}

	public ChatRoom welcomeMessagei18n(String welcomeMessagei18n) {

		this.setWelcomeMessagei18n(welcomeMessagei18n);
		return this;
	}

	/**
	 * This sets workingModeStr only; the WorkingMode object returned by getWorkingMode is not
	 * changed.
	 */
	public ChatRoom workingMode(String workingModeStr) {

		this.setWorkingModeStr(workingModeStr);
		return this;
	}
}
