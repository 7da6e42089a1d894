package com.stfalcon.chatkit.sample.features.demo.custom.holder;

import android.content.Context;
import android.content.Intent;

import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity;

/**
 * The demo messages screen opened from the custom holder dialogs list.
 */
public class CustomHolderMessagesActivity extends DefaultMessagesActivity {
    public static void open(Context context) {
        context.startActivity(new Intent(context, CustomHolderMessagesActivity.class));
    }
}
