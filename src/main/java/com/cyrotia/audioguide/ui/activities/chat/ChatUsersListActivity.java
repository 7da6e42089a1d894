/*
 * Shows chat users and opens a user's profile screen when a row tag is clicked.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;

import app.prefs.PreferenceStore;

public class ChatUsersListActivity extends AGActionBarActivity implements TagClickListener {

    /**
     * The tag is passed on as the chatUserId extra; a null view or tag is ignored without
     * feedback.
     */
    @Override
    public final void onTagClick(View view, String tag) {
        if (view == null || tag == null) {
            return;
        }

        Intent userProfileIntent = new Intent(this, ChatUserProfileActivity.class);
        userProfileIntent.putExtra("chatUserId", tag);
        startActivity(userProfileIntent);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide pair after the base class handles the back press.
        overridePendingTransition(R.anim.activity_slide_in_reverse, R.anim.activity_slide_out_reverse);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Records this screen as the last visited page when it is destroyed.
        PreferenceStore.instance.setLastPageId("class:.chat.ChatUsersListActivity");
    }

}
