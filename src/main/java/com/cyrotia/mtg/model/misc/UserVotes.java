/*
 * Groups one user's answers about one object, named by objectId and objectType, into a map from
 * question id to UserVote, together with an optional stay and a date. The class only stores what
 * its setters receive.
 */
package com.cyrotia.mtg.model.misc;

import java.util.Map;

/** A user's votes on an object during a stay, keyed by question id. */
public class UserVotes {

    /**
     * Primitive int, so an unset id reads as 0 rather than null.
     */
    private int id;
    private String userId;
    /**
     * Boxed, unlike id, so it stays null until set.
     */
    private Integer userStayId;
    private String objectId;
    private QR_OBJECT objectType;
    private long date;
    /**
     * Nothing ties a map key to the questionId inside its UserVote; keeping them equal is up to
     * the code that fills the map.
     */
    private Map<String, UserVote> votes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getUserStayId() {
        return userStayId;
    }

    public void setUserStayId(Integer userStayId) {
        this.userStayId = userStayId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public QR_OBJECT getObjectType() {
        return objectType;
    }

    public void setObjectType(QR_OBJECT objectType) {
        this.objectType = objectType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Map<String, UserVote> getVotes() {
        return votes;
    }

    public void setVotes(Map<String, UserVote> votes) {
        this.votes = votes;
    }
}
