/*
 * A hotel as seen from chat: id, name, two permission flags, a last date and a WorkingMode. It can
 * be built by chaining methods that call the setters and return this.
 */
package com.cyrotia.model.chat;

import com.cyrotia.model.WorkingMode;

import java.util.Date;

public class ChatHotel {

	private String		id;
	private String		name;
	private boolean		allowed;
	private boolean		callAllowed;
	private Date		lastDate;
	private WorkingMode	workingMode;

	/**
	 * This only sets the flag to true; clearing it needs setAllowed(false). callAllowed works the
	 * same way.
	 */
	public ChatHotel allowed() {

		this.setAllowed(true);
		return this;
	}

	public ChatHotel callAllowed() {
		this.setCallAllowed(true);
		return this;
	}

	public String getId() {
		return id;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public String getName() {
		return name;
	}

	public WorkingMode getWorkingMode() {
		return workingMode;
	}

	public ChatHotel id(String id) {

		this.setId(id);
		return this;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public boolean isCallAllowed() {
		return callAllowed;
	}

	/**
	 * The Date is stored by reference, so later changes to the caller's Date object show up here.
	 */
	public ChatHotel lastDate(Date lastDate) {

		this.setLastDate(lastDate);
		return this;
	}

	public ChatHotel name(String name) {

		this.setName(name);
		return this;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public void setCallAllowed(boolean callAllowed) {
		this.callAllowed = callAllowed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWorkingMode(WorkingMode workingMode) {
		this.workingMode = workingMode;
	}

	@Override
	public String toString() {
		// callAllowed and workingMode are not printed.
		return "ChatHotel [id=" + id + ", name=" + name + ", allowed=" + allowed + ", lastDate=" + lastDate + "]";
	}
}
