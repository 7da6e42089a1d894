package com.cyrotia.audioguide.ui.activities.chat;

/**
 * One row of the chat home list (ChatMessageAdapter): viewType 0 is a hotel or room card, 1 a date
 * header and 2 a footer button. id is the tag the row's click hands to onTagClick.
 */
public class ChatListItem {
    public String id;
    public int viewType;
    public String text;
    public String subtitle;
    public int iconResId;
    public boolean dimmed;
    public int unreadCount;
    public int status;
    public int badgeCount;
    public boolean statusHidden;
}
