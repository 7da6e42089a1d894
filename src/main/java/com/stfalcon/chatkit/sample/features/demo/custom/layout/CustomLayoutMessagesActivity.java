package com.stfalcon.chatkit.sample.features.demo.custom.layout;

import android.content.Context;
import android.content.Intent;

import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity;

/**
 * The demo messages screen opened from the custom layout dialogs list.
 */
public class CustomLayoutMessagesActivity extends DefaultMessagesActivity {
    public static void open(Context context) {
        context.startActivity(new Intent(context, CustomLayoutMessagesActivity.class));
    }
}
