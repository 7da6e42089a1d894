package androidx.appcompat.widget;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.chat.ChatCommonParentActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomsListActivity;

/**
 * The "send" button of ChatRoomsListActivity's invitation dialog: the user becomes an invited
 * member (status 2) of the room with the room key sealed to them, gets the greeting message, and
 * the change is sent.
 */
public final class SendInvitationClickListener implements DialogInterface.OnClickListener {
    public final ChatRoomsListActivity activity;
    public final ChatDB db;
    public final String roomId;
    public final String sealedRoomKey;

    public SendInvitationClickListener(ChatRoomsListActivity activity, ChatDB db, String roomId, String sealedRoomKey) {
        this.activity = activity;
        this.db = db;
        this.roomId = roomId;
        this.sealedRoomKey = sealedRoomKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        db.deleteRoomUserEntry(roomId, activity.currentUserId);
        db.insertChatRoomUserIfNotExist(roomId, activity.currentUserId, activity.chatRoom.title, System.currentTimeMillis(), "false",
                sealedRoomKey, com.cyrotia.model.chat.ChatRoomUser.STATUS_INVITED);
        ChatRoomsListActivity.sendGreetingMessage(activity, roomId);
        ChatCommonParentActivity.startBackgroundThreadAndQuit();
        dialog.dismiss();
        activity.finish();
    }
}
