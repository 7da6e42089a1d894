/*
 * Gives the chat list one immutable conversation: the constructor takes every value once and the
 * IDialog getters hand them back unchanged. The constructor takes name before photo, while the
 * fields list photo first, so callers must follow the parameter order.
 */
package com.stfalcon.chatkit.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

/**
 * A conversation of the demo dialogs list.
 */
public class Dialog implements IDialog<Message> {
    private final String id;
    private final String dialogPhoto;
    private final String dialogName;
    private final ArrayList<User> users;
    private final Message lastMessage;
    private final int unreadCount;

    public Dialog(String id, String name, String photo, ArrayList<User> users, Message lastMessage, int unreadCount) {
        this.id = id;
        this.dialogName = name;
        this.dialogPhoto = photo;
        // The list is stored as passed, so later changes the caller makes to it show through
        // getUsers.
        this.users = users;
        this.lastMessage = lastMessage;
        // Kept as given; the constructor does not check for a negative count.
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
