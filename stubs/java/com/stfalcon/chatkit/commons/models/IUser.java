// Stand-in for ChatKit (com.stfalcon:chatkit, not served): a message author.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
