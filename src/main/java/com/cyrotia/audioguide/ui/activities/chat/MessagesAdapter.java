/*
 * Feeds a chat message list into a RecyclerView using a single card layout. The constructor keeps
 * the list, reads the display metrics and the hotel count once, and builds an id-to-message map
 * that MessageViewHolder uses to resolve tapped cards. Binding shows one of two things: a paging
 * row for the "next" and "prev" sentinel ids, or a message card. A message card shows its voice,
 * video, image or text section, followed by a hotel and session line. lastClickTime lives here so
 * every holder shares one tap throttle.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.sample.utils.FormatUtils;
import com.cyrotia.audioguide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;


public final class MessagesAdapter extends RecyclerView.Adapter {

    public final Integer                 layoutId;
    public final MessagesHistoryActivity historyActivity;
    /**
     * Both activity fields hold MessagesHistoryActivity. historyActivity is what tap handling
     * works with, while activity supplies resources and display metrics.
     */
    public final MessagesHistoryActivity activity;
    /**
     * The list reference is stored as given, so item count and binding follow whatever the caller
     * later puts in it. Paging sentinel rows are entries of this list and count as items.
     */
    public final ArrayList               messages;
    public final DisplayMetrics          metrics;
    /**
     * Read once from the chat database when the adapter is built. The hotel name is added to each
     * label only when this exceeds 1.
     */
    public final int                     hotelCount;
    /**
     * Picks the card spacing in onBindViewHolder: 0, 1 and 2 give 8, 28 and 34 dp, and any other
     * value gives no margin.
     */
    public final int                     messageStyle;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
    /**
     * Time of the last accepted tap across all cards, in milliseconds. It starts at 0, so the
     * first tap passes.
     */
    public       long             lastClickTime;
    /**
     * Maps message id to message for tap handling. It is filled only in the constructor, where a
     * later message with a repeated id replaces the earlier one.
     */
    public       HashMap          messagesById;

    public MessagesAdapter(final MessagesHistoryActivity historyActivity, final MessagesHistoryActivity activity, final ArrayList<ChatMessage> messages, final int messageStyle) {
        this.historyActivity = historyActivity;
        this.activity = activity;
        this.messages = messages;
        this.layoutId = R.layout.activity_chat_messages_item;
        this.metrics = this.activity.getResources().getDisplayMetrics();
        final int screenWidth = this.metrics.widthPixels;

        this.messageStyle = messageStyle;
        this.hotelCount = MessagesHistoryActivity.chatDb.getHotelsNbr();
        if (this.messagesById == null) {
            this.messagesById = new HashMap<>();
        }
        this.messagesById.clear();
        for (final ChatMessage msg : messages) {
            this.messagesById.put(msg.getId(), msg);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View inflatedLayout = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new MessageViewHolder(this, inflatedLayout);
    }

    @Override
    public int getItemViewType(final int position) {
        final ChatMessage msg = (ChatMessage) this.messages.get(position);
        // Every row returns type 0, so all rows share one inflated layout and differ only in what
        // binding shows.
        return 0;
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        final MessagesAdapter adapter = holder.adapter;
        try {
            final ChatMessage chatMessage = (ChatMessage) adapter.messages.get(position);
            // Holders are recycled, so clickability, the tag and each section's visibility are
            // reset on every bind rather than kept from the previous row.
            holder.card.setClickable(true);
            holder.card.setFocusable(true);
            holder.card.setTag(chatMessage.getId());
            holder.prevLayout.setVisibility(View.GONE);
            holder.nextLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            // Paging rows show only their layout on a flat white card and return early, so no
            // date, margin or hotel text is applied to them.
            if (chatMessage.getId().equals("next")) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.nextLayout.setVisibility(View.VISIBLE);
                holder.card.setCardBackgroundColor(adapter.activity.getResources().getColor(R.color.colorWhite));
                holder.card.setCardElevation(0);
                holder.card.setOnClickListener(holder);
                return;
            }
            if (chatMessage.getId().equals("prev")) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.prevLayout.setVisibility(View.VISIBLE);
                holder.card.setCardBackgroundColor(adapter.activity.getResources().getColor(R.color.colorWhite));
                holder.card.setCardElevation(0);
                holder.card.setOnClickListener(holder);
                return;
            }
            int marginPx = 0;
            final ViewGroup.LayoutParams layoutParams = holder.card.getLayoutParams();
            // Margins are converted from dp to pixels with the density. With density 2.0, style 1
            // gives 28 × 2.0 = 56 px.
            switch (adapter.messageStyle) {
                case 0:
                    marginPx = (int) (8 * adapter.metrics.density);
                    break;
                case 1:
                    marginPx = (int) (28 * adapter.metrics.density);
                    break;
                case 2:
                    marginPx = (int) (34 * adapter.metrics.density);
                    break;
            }
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = marginPx;
            // Each card gets the margin below it, and only the first row also gets it above, so
            // gaps between cards are not doubled.
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = marginPx;
            } else {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
            }
            // requestLayout makes the changed margins take effect on a reused view.
            holder.card.requestLayout();

            String strValue;
            final Date date = chatMessage.getCreatedAt();
            final String strDate = adapter.dateFormat.format(date);
            holder.dateText.setText(strDate);
            // All sections are hidden first, then one is shown. Voice wins over video, video wins
            // over image, and a message with none of these is shown as text.
            holder.bodyText.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.GONE);
            holder.attachmentLayout.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            if (chatMessage.getVoice() != null) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                strValue = FormatUtils.getDurationString(chatMessage.getVoice().getDuration());
                holder.voiceDurationText.setText(strValue);
                holder.card.setOnClickListener(holder);
            } else if (chatMessage.getVideo() != null) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.videoLayout.setVisibility(View.VISIBLE);
                strValue = FormatUtils.getDurationString(chatMessage.getVideo().getDuration());
                holder.videoDurationText.setText(strValue);
                holder.card.setOnClickListener(holder);
            } else if (chatMessage.getImageUrl() != null) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.card.setOnClickListener(holder);
            } else {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText("TEXT");
                holder.separator.setVisibility(View.VISIBLE);
                holder.bodyText.setVisibility(View.VISIBLE);
                holder.bodyText.setText(chatMessage.getText());
                // Text cards are made non-clickable, since there is nothing to open.
                holder.card.setClickable(false);
                holder.card.setFocusable(false);
            }

            final ChatRoomData chatRoom = chatMessage.attachment;
            // The line reads: label, then an optional hotel name followed by " - ", then the
            // room's session id. With one hotel it is just the label and session id; without an
            // attachment it is only the label.
            strValue = adapter.activity.getResources().getString(R.string.hotelLabel) + ": ";
            if (chatRoom != null && adapter.hotelCount > 1) {
                // The hotel is looked up by the attachment's title.
                strValue += MessagesHistoryActivity.chatDb.getChatHotelById(chatRoom.title).name + " - ";
            }
            if (chatRoom != null) {
                strValue += chatRoom.sessionId;
            }

            holder.hotelText.setText(strValue);

        } catch (final Exception e) {
            // A failure while binding is only logged, so the row may stay partly filled from this
            // or an earlier binding.
            FileLogger.logErrorWithThrowable("MessagesHistoryActivity", "Exception!!!", e);
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

}
