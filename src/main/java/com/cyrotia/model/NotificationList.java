package com.cyrotia.model;

import java.util.List;

/** The server's answer to a NotificationCriteria: the new notices. */
public class NotificationList {

	private List<Notification> notifications;

	public List<Notification> getNotifications() {
		return notifications;
	}
}
