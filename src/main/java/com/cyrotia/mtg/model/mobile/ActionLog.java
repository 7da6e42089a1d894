/*
 * Records that a user opened or closed a node, poi or special offer, with the destination it
 * belongs to and a numeric date. The two nested enums limit the object kind and the action to
 * those values.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A user action on an object, logged for the statistics.
 */
public class ActionLog {

	private long date;
	private String objectId;
	/**
	 * The accessors are named getObjecttype and setObjecttype, so the bean property name is
	 * objecttype in lower case, unlike objectId.
	 */
	private ObjectType objecttype;
	private ObjectAction objectAction;
	private String destinationId;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public ObjectType getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(ObjectType objecttype) {
		this.objecttype = objecttype;
	}

	public ObjectAction getObjectAction() {
		return objectAction;
	}

	public void setObjectAction(ObjectAction objectAction) {
		this.objectAction = objectAction;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public enum ObjectType {
		Node, Poi, SpecialOffer
	}

	public enum ObjectAction {
		Open, Close
	}
}
