package com.cyrotia.mtg.model.mobile;

/**
 * One user action for the statistics: which object (type and id) was acted on, how, and when
 * (milliseconds since the epoch).
 */
public class ActionLog {

    public enum ObjectType { Node, SpecialOffer }

    public enum ObjectAction { Open }

    private long date;
    private ObjectType objecttype;
    private ObjectAction objectAction;
    private String objectId;

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public ObjectType getObjecttype() { return objecttype; }

    public void setObjecttype(ObjectType objecttype) { this.objecttype = objecttype; }

    public ObjectAction getObjectAction() { return objectAction; }

    public void setObjectAction(ObjectAction objectAction) { this.objectAction = objectAction; }

    public String getObjectId() { return objectId; }

    public void setObjectId(String objectId) { this.objectId = objectId; }
}
