package com.stfalcon.chatkit.sample.features.demo;

import androidx.appcompat.app.AppCompatActivity;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.fixtures.MessagesFixtures;
import com.stfalcon.chatkit.sample.common.data.model.Message;

/**
 * Base of the demo message screens: the adapter they fill, with the demo user as sender.
 */
public abstract class DemoMessagesActivity extends AppCompatActivity {
    protected final String senderId = MessagesFixtures.ME.getId();
    protected final ImageLoader imageLoader = (imageView, url, payload, mode, messageId) -> imageView.setImageDrawable(null);
    protected MessagesListAdapter<Message> messagesAdapter;
}
