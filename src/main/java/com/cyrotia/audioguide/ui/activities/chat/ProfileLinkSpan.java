/*
 * A clickable text span. When tapped, it colors the text from the start up to spanEnd with the
 * route color, redisplays it in the text view and opens the tapped user's profile within the
 * activity's current room. Modes 0 and 1 behave the same and take target as a user id string. Any
 * other mode takes target as a ChatUser and uses its id.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import com.cyrotia.audioguide.R;

public final class ProfileLinkSpan extends ClickableSpan {
    public final int mode;
    public final ChatRoomProfileActivity activity;
    public final SpannableString text;
    public final int spanEnd;
    public final TextView textView;
    public final Object target;

    public ProfileLinkSpan(ChatRoomProfileActivity activity, SpannableString fullText, int spanEnd, TextView textView, Object target, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.text = fullText;
        this.spanEnd = spanEnd;
        this.textView = textView;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.default_route_color));
                this.text.setSpan(span, 0, this.spanEnd, 33);
                this.textView.setText(this.text);

                // The room is read at click time, so any room set on the activity after the span
                // was built is the one passed.
                ChatRoomData room = activity.room;
                ChatRoomProfileActivity.openUserProfile(activity, (String) this.target, room.roomId, room.title);
                return;
            }
            case 1: {
                ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.default_route_color));
                this.text.setSpan(span, 0, this.spanEnd, 33);
                this.textView.setText(this.text);

                ChatRoomData room = activity.room;
                ChatRoomProfileActivity.openUserProfile(activity, (String) this.target, room.roomId, room.title);
                return;
            }
            default: {
                ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.default_route_color));
                this.text.setSpan(span, 0, this.spanEnd, 33);
                this.textView.setText(this.text);

                // A target that is not a ChatUser here fails with a ClassCastException. Modes 0
                // and 1 likewise require a String.
                String userId = ((ChatUser) this.target).id;
                ChatRoomData room = activity.room;
                ChatRoomProfileActivity.openUserProfile(activity, userId, room.roomId, room.title);
                return;
            }
        }
    }
}
