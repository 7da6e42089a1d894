// Stand-in for ChatKit (com.stfalcon:chatkit fork, not served).
// The library's resources live in the app's res folder; this R names them for the library code.
package com.stfalcon.chatkit;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int bubble = com.cyrotia.audioguide.R.id.bubble;
        public static final int bubble2 = com.cyrotia.audioguide.R.id.bubble2;
        public static final int checkboxForDelete = com.cyrotia.audioguide.R.id.checkboxForDelete;
        public static final int messageText = com.cyrotia.audioguide.R.id.messageText;
        public static final int messageTime = com.cyrotia.audioguide.R.id.messageTime;
        public static final int messageUserAvatar = com.cyrotia.audioguide.R.id.messageUserAvatar;
        public static final int image = com.cyrotia.audioguide.R.id.image;
        public static final int duration = com.cyrotia.audioguide.R.id.duration;
        public static final int time = com.cyrotia.audioguide.R.id.time;
        public static final int dialogName = com.cyrotia.audioguide.R.id.dialogName;
        public static final int dialogAvatar = com.cyrotia.audioguide.R.id.dialogAvatar;
        public static final int dialogLastMessage = com.cyrotia.audioguide.R.id.dialogLastMessage;
        public static final int dialogsList = com.cyrotia.audioguide.R.id.dialogsList;
        public static final int messagesList = com.cyrotia.audioguide.R.id.messagesList;
        public static final int input = com.cyrotia.audioguide.R.id.input;
        public static final int onlineIndicator = com.cyrotia.audioguide.R.id.onlineIndicator;
    }

    public static final class layout {
        public static final int item_chat_incoming = com.cyrotia.audioguide.R.layout.item_chat_incoming;
        public static final int item_chat_outcoming = com.cyrotia.audioguide.R.layout.item_chat_outcoming;
        public static final int activity_default_messages = com.cyrotia.audioguide.R.layout.activity_default_messages;
        public static final int activity_styled_messages = com.cyrotia.audioguide.R.layout.activity_default_messages;
        public static final int activity_custom_holder_dialogs = com.cyrotia.audioguide.R.layout.activity_custom_holder_dialogs;
        public static final int activity_custom_layout_dialogs = com.cyrotia.audioguide.R.layout.activity_custom_holder_dialogs;
        public static final int item_custom_dialog_view_holder = com.cyrotia.audioguide.R.layout.item_custom_dialog;
        public static final int item_custom_dialog = com.cyrotia.audioguide.R.layout.item_custom_dialog;
    }

    public static final class drawable {
        public static final int check_trans_white = com.cyrotia.audioguide.R.drawable.check_trans_white;
        public static final int bg_custom_layout_send = com.cyrotia.audioguide.R.drawable.bg_custom_layout_send;
        public static final int shape_bubble_online = com.cyrotia.audioguide.R.drawable.shape_bubble_online;
        public static final int shape_bubble_offline = com.cyrotia.audioguide.R.drawable.shape_bubble_offline;
        public static final int chat_play_white = com.cyrotia.audioguide.R.drawable.chat_play_white;
        public static final int chat_play_black = com.cyrotia.audioguide.R.drawable.chat_play_black;
        public static final int chat_stop_white = com.cyrotia.audioguide.R.drawable.chat_stop_white;
        public static final int chat_stop_black = com.cyrotia.audioguide.R.drawable.chat_stop_black;
    }
}
