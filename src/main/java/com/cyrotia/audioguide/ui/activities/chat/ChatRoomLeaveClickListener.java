package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.data.sqllite.ChatDB;

import java.util.ArrayList;

/**
 * The buttons of the invitation dialog: kind 0 accepts (the user becomes an active member and the
 * room opens), kind 1 declines (the membership is marked rejected). Either way the change is sent
 * and the next invitation, if any, is offered.
 */
public final class ChatRoomLeaveClickListener implements DialogInterface.OnClickListener {
    public final ChatCommonParentActivity activity;
    public final ChatDB chatDb;
    public final ChatRoomData room;
    public final HotelChatUser invitation;
    public final ArrayList<HotelChatUser> invitations;
    public final int kind;

    public ChatRoomLeaveClickListener(ChatCommonParentActivity activity, ChatDB chatDb, ChatRoomData room, HotelChatUser invitation,
                                      ArrayList<HotelChatUser> invitations, int kind) {
        this.activity = activity;
        this.chatDb = chatDb;
        this.room = room;
        this.invitation = invitation;
        this.invitations = invitations;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chatDb.setRoomUserStatus(invitation.getRoomId(), invitation.getUserId(), System.currentTimeMillis(),
                kind == 0 ? com.cyrotia.model.chat.ChatRoomUser.STATUS_ACTIVE : com.cyrotia.model.chat.ChatRoomUser.STATUS_REJECTED, "false");
        ChatCommonParentActivity.startBackgroundThreadAndQuit();
        dialog.dismiss();
        invitations.remove(invitation);
        if (kind == 0) {
            Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
            intent.putExtra("roomId", room.roomId);
            activity.startActivity(intent);
        } else {
            activity.showInvitations(invitations, chatDb);
        }
    }
}
