package com.cyrotia.audioguide.ui.activities.chat;

public class ChatActionRunnable {
}
