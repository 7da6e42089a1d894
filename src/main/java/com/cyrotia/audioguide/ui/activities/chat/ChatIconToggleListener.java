/*
 * Flips a pair of on/off image views on the profile screen when one of them is clicked, and uses
 * each view's tag to remember which drawable it shows. Type 0 pairs the clicked view with the
 * activity's disableIcon, and any other type pairs it with enableIcon. Each click that changes
 * anything leaves the clicked view and its partner in opposite states. Image and tag are updated
 * together so the next click reads the right state.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.R;

public final class ChatIconToggleListener implements View.OnClickListener {

    public final int type;
    public final ChatUserProfileActivity activity;

    public ChatIconToggleListener(ChatUserProfileActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = this.type;
        ChatUserProfileActivity profileActivity = this.activity;
        switch (i) {
            case 0: {
                ImageView toggleIcon = (ImageView) v;
                // The tag holds the resource id set here last. A view whose tag was never set
                // reads as 0, matches neither branch, and the click changes nothing.
                Integer currentResId = (Integer) toggleIcon.getTag();

                int current = 0;
                if (currentResId != null) {
                    current = currentResId;
                }

                // Switches the clicked icon and sets the paired icon to the opposite state
                if (current == R.drawable.ic_off) {
                    toggleIcon.setImageResource(R.drawable.ic_on);
                    toggleIcon.setTag(R.drawable.ic_on);
                    profileActivity.disableIcon.setImageResource(R.drawable.ic_off);
                    profileActivity.disableIcon.setTag(R.drawable.ic_off);
                } else if (current == R.drawable.ic_on) {
                    toggleIcon.setImageResource(R.drawable.ic_off);
                    toggleIcon.setTag(R.drawable.ic_off);
                    profileActivity.disableIcon.setImageResource(R.drawable.ic_on);
                    profileActivity.disableIcon.setTag(R.drawable.ic_on);
                }
                break;
            }
            default:
                ImageView enableIcon = (ImageView) v;
                Integer darkResId = (Integer) enableIcon.getTag();

                // ic_lightOff ends up holding the clicked view's current drawable id from its tag,
                // or 0 when the view has no tag; ic_darkOff is R.drawable.ic_off.
                int ic_lightOff = 0;
                int ic_darkOff;
                ic_darkOff = R.drawable.ic_off;
                if (darkResId != null) {
                    ic_lightOff = darkResId;
                }

                // If the clicked view is off, it turns on and enableIcon is set off; if it is on,
                // the reverse happens. An untagged view changes nothing.
                if (ic_lightOff == ic_darkOff) {
                    int ic_lightOn_visible = R.drawable.ic_on;
                    enableIcon.setImageResource(ic_lightOn_visible);
                    enableIcon.setTag(ic_lightOn_visible);
                    profileActivity.enableIcon.setImageResource(ic_darkOff);
                    profileActivity.enableIcon.setTag(ic_darkOff);
                } else {
                    if (ic_lightOff == R.drawable.ic_on) {
                        int ic_darkOff_invisible = R.drawable.ic_off;
                        enableIcon.setImageResource(ic_darkOff_invisible);
                        enableIcon.setTag(ic_darkOff_invisible);
                        profileActivity.enableIcon.setImageResource(R.drawable.ic_on);
                        profileActivity.enableIcon.setTag(R.drawable.ic_on);
                    }
                }
                break;
        }
    }
}
