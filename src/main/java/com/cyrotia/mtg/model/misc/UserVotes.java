package com.cyrotia.mtg.model.misc;

import java.util.Map;

/**
 * The user's answers to an object's questions, keyed by question id.
 */
public class UserVotes {

	private int id;
	private String objectId;
	private QR_OBJECT objectType;
	private Map<String, UserVote> votes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public Map<String, UserVote> getVotes() {
		return votes;
	}

	public void setVotes(Map<String, UserVote> votes) {
		this.votes = votes;
	}
}
