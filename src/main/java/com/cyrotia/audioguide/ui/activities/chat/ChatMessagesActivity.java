package com.cyrotia.audioguide.ui.activities.chat;

public class ChatMessagesActivity extends ChatCommonParentActivity {
}
