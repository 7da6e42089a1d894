/*
 * Demo chat screen with default message styling. onCreate() binds the list and input views, builds
 * the adapter from the inherited sender ID and image loader, and registers this activity for send,
 * attachment and typing events. Each sent text or attachment tap inserts a fixture message at the
 * start of the adapter.
 */
package com.stfalcon.chatkit.sample.features.demo.def;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.fixtures.MessagesFixtures;
import com.stfalcon.chatkit.sample.features.demo.DemoMessagesActivity;

public class DefaultMessagesActivity extends DemoMessagesActivity
        implements MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener {

    private MessagesList messagesList;

    public static void open(Context context) {
        context.startActivity(new Intent(context, DefaultMessagesActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_messages);

        this.messagesList = findViewById(R.id.messagesList);
        // initAdapter() runs before the listeners are registered, so the adapter exists by the
        // time a submit or attachment callback can arrive.
        initAdapter();

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(this);
        input.setTypingListener(this);
        input.setAttachmentsListener(this);
    }

    @Override
    public void onStartTyping() {
        // Only logs at verbose level; typing start and stop leave the list unchanged.
        Log.v("Typing listener", "mmmmmmmmmmmmmmmmm");
    }

    @Override
    public void onStopTyping() {
        Log.v("Typing listener", "wwwwwwwwwwwwwwwwwwwwwww");
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        messagesAdapter.addToStart(
                MessagesFixtures.getTextMessage(input.toString()), true);
        // Returning true tells MessageInput that the text was accepted, which clears the field.
        return true;
    }

    @Override
    public void onAddAttachments() {
        // Each attachment tap adds a fixture image message at the start and scrolls to it.
        messagesAdapter.addToStart(
                MessagesFixtures.getImageMessage(), true);
    }

    private void initAdapter() {
        messagesAdapter = new MessagesListAdapter<>(senderId, imageLoader);
        messagesList.setAdapter(messagesAdapter);
    }
}
