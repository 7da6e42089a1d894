/*
 * Holds the views of one chat row and passes card clicks to the screen that owns the list. The
 * constructor looks up only the views for its view type: 1 is a header, 0 a message row, and any
 * other value a footer. Fields that belong to the other types stay null, so the adapter must touch
 * only the fields for the row's type. A click is passed on only when the view has a tag and at
 * least two seconds have passed since the adapter's last accepted click.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

public final class ChatMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ChatMessageAdapter adapter;
    public CardView actionCard;
    public CardView cardView, statusCard;
    public ImageView attachmentImage, avatarImage, footerIcon;
    public TextView dateHeader, footerText, messageText, ratingText, statusText, titleText;
    public LinearLayout footerLayout, ratingLayout;

    public ChatMessageViewHolder(final ChatMessageAdapter adapter, View view, int i) {
        super(view);
        this.adapter = adapter;
        // findViewById returns null when the inflated layout lacks an id, which is why the adapter
        // null-checks views such as statusCard and ratingLayout.
        if (i == 1) {
            this.dateHeader = view.findViewById(R.id.date);
        } else if (i == 0) {
            this.dateHeader = null;
            this.cardView = view.findViewById(R.id.card_view);
            this.avatarImage = view.findViewById(R.id.avatar_image);
            this.attachmentImage = view.findViewById(R.id.attachment_image);
            this.messageText = view.findViewById(R.id.message_text);
            this.titleText = view.findViewById(R.id.title_text);
            this.footerLayout = view.findViewById(R.id.footer_layout);
            LinearLayout layout = view.findViewById(R.id.rating_layout);
            final LinearLayout finalLayout = view.findViewById(R.id.avatar_layout);
            this.statusCard = view.findViewById(R.id.status_card);
            this.statusText = view.findViewById(R.id.status_text);
            this.actionCard = view.findViewById(R.id.action_card);
            this.ratingLayout = view.findViewById(R.id.rating_status_layout);
            ImageView statusIcon = view.findViewById(R.id.status_icon);
            this.ratingText = view.findViewById(R.id.rating_text);
        } else {
            this.cardView = view.findViewById(R.id.card_view);
            this.footerText = view.findViewById(R.id.footer_text);
            this.footerIcon = view.findViewById(R.id.footer_icon);
        }
    }

    @Override
    public final void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Ignores repeated clicks within two seconds
        if (view != null && view.getTag() != null && currentTimeMillis - this.adapter.lastClickTime >= 2000) {
            // The time is recorded only for accepted clicks, so ignored taps do not extend the
            // wait.
            this.adapter.lastClickTime = currentTimeMillis;
            Context context = view.getContext();
            // Where the click goes depends on the concrete activity behind the view's context. Any
            // other activity type ignores the click, but the click time has already been recorded.
            if (context instanceof ChatStartActivity) {
                ((ChatStartActivity) context).onTagClick(view, (String) view.getTag());
            } else if (context instanceof ChatRoomsListActivity) {
                ((ChatRoomsListActivity) context).onTagClick(view, (String) view.getTag());
            }
        }
    }

}
