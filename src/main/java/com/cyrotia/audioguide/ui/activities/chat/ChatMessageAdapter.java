/*
 * Binds a list of ChatListItem objects to a RecyclerView with three kinds of row, chosen by each
 * item's viewType: 1 is a date header, 2 is a footer card, and any other value uses the row layout
 * passed to the constructor. onCreateViewHolder inflates the layout and hands it to
 * ChatMessageViewHolder, which looks up the views for that kind of row. onBindViewHolder then
 * fills those views from the item at the position. Card clicks go back to the holder, which reads
 * the item id stored as the card's tag. Visibility, alpha, typeface and margins are set in both
 * directions during binding because rows are recycled between items.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ViewHelpers;

import com.cyrotia.audioguide.R;

import java.util.ArrayList;

import crashlog.FileLogger;

public final class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Size code 0, 1 or 2. It picks the card margin and decides whether the attachment image is
     * resized.
     */
    public final int avatarSize;
    public final float horizontalMargin;
    public final ChatCommonParentActivity activity;
    /**
     * When null, the adapter shows the owner action card; when set, it shows a status card for
     * each message instead.
     */
    public final String hotelId;
    public final Integer layoutResId;
    public final DisplayMetrics displayMetrics;
    public final ArrayList items;
    public final float rowWidth;
    /**
     * Time of the last accepted card click. All holders of this adapter share it, so the
     * two-second guard in ChatMessageViewHolder applies to the whole list.
     */
    public long lastClickTime;

    /**
     * roomData becomes hotelId. items is kept by reference, so any change to that list needs the
     * usual adapter notify calls.
     */
    public ChatMessageAdapter(ChatCommonParentActivity parent, ArrayList items, int layoutResId, int avatarSize, float rowWidth, float horizontalMargin, String roomData) {
        this.activity = parent;
        this.items = items;
        this.layoutResId = layoutResId;
        displayMetrics = parent.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        this.avatarSize = avatarSize;
        this.rowWidth = rowWidth;
        this.horizontalMargin = horizontalMargin;
        hotelId = roomData;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Items must be ChatListItem; any other element throws ClassCastException here.
        return ((ChatListItem) this.items.get(position)).viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatMessageViewHolder holder = (ChatMessageViewHolder) viewHolder;
        final View actionCard = holder.actionCard;
        final TextView titleText = holder.titleText;
        final TextView messageText = holder.messageText;
        // holder.adapter is this adapter, because onCreateViewHolder passes this to every holder.
        final ChatMessageAdapter adapter = holder.adapter;
        final ChatListItem listItem;
        final int viewType;
        try {
            listItem = (ChatListItem) adapter.items.get(position);
            viewType = listItem.viewType;
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("ChatStartActivity", "Exception!!!", ex);
            return;
        }

        if (viewType == 1) {
            final ViewGroup.LayoutParams params;
            final String dateToSet;
            try {
                LinearLayout llDC = holder.itemView.findViewById(R.id.ll_DC);
                llDC.setBackgroundColor(adapter.activity.getResources().getColor(R.color.gd_blk_87_merged));
                params = llDC.getLayoutParams();
                // For headers, subtitle carries the date text; null means the header is hidden and
                // its top gap removed.
                dateToSet = listItem.subtitle;
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable("ChatStartActivity", "Exception!!!", ex);
                return;
            }
            try {
                if (dateToSet == null) {
                    holder.dateHeader.setVisibility(View.GONE);
                    // The layout's original top margin is saved once, in a tag keyed by
                    // R.id.ll_DC, before it is set to zero. A recycled row that later gets a date
                    // can then restore the gap; without the tag its margin would stay 0.
                    if (holder.itemView.getTag(R.id.ll_DC) == null) {
                        holder.itemView.setTag(R.id.ll_DC, ((ViewGroup.MarginLayoutParams) params).topMargin);
                    }
                    ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                } else {
                    holder.dateHeader.setVisibility(View.VISIBLE);
                    Object savedMargin = holder.itemView.getTag(R.id.ll_DC);
                    // No saved value means this view never had its margin zeroed, so the inflated
                    // margin is still in place.
                    if (savedMargin != null) {
                        ((ViewGroup.MarginLayoutParams) params).topMargin = (Integer) savedMargin;
                    }
                    holder.dateHeader.setText(dateToSet);
                }
            } catch (Exception ex) {
                FileLogger.logErrorWithThrowable("ChatStartActivity", "Exception!!!", ex);
            }

            return;
        }

        View cardView = holder.cardView;
        int type = adapter.avatarSize;
        DisplayMetrics metrics = adapter.displayMetrics;
        try {
            if (viewType == 2) { //footer
                final ViewGroup.LayoutParams params = cardView.getLayoutParams();
                int decoration = 0;

                // The size code maps to a margin in dp, scaled by density. With code 1 and density
                // 2.0 the margin is 28 * 2.0 = 56 px; any code other than 0, 1 or 2 gives 0.
                if (type == 0) {
                    decoration = (int) (18 * metrics.density);
                } else if (type == 1) {
                    decoration = (int) (28 * metrics.density);
                } else if (type == 2) {
                    decoration = (int) (34 * metrics.density);
                }

                ((ViewGroup.MarginLayoutParams) params).bottomMargin = decoration;

                // Only the first row gets a top margin, so neighbouring cards are separated by one
                // bottom margin rather than two.
                if (position == 0) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = decoration;
                } else {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                }
                // The margins were changed on the existing params object, so a layout pass must be
                // requested before they take effect.
                cardView.requestLayout();
                holder.footerText.setText(listItem.text);
                holder.footerIcon.setImageResource(listItem.iconResId);
                // The item id travels as the card's tag, and ChatMessageViewHolder.onClick reads
                // it back as a String.
                cardView.setTag(listItem.id);
                cardView.setOnClickListener(holder);
                return;
            } else {
                cardView.setTag(listItem.id);
                // Alpha is set in both branches so a recycled card never keeps the dimming of an
                // earlier item.
                if (listItem.dimmed) {
                    cardView.setAlpha(0.5f);
                } else {
                    cardView.setAlpha(1.0f);
                }
                final ViewGroup.LayoutParams params = cardView.getLayoutParams();
                int decoration = 0;
                if (type == 0) {
                    decoration = (int) (18 * metrics.density);
                } else if (type == 1) {
                    decoration = (int) (28 * metrics.density);
                } else if (type == 2) {
                    decoration = (int) (34 * metrics.density);
                }

                ((ViewGroup.MarginLayoutParams) params).bottomMargin = decoration;

                if (position == 0) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = decoration;
                } else {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                }
                cardView.requestLayout();

                final String messageTextContent = listItem.text;
                messageText.setText(messageTextContent);
                // Normal weight is restored first because a recycled row may still be bold from an
                // earlier unread item.
                messageText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (listItem.unreadCount > 0) {
                    messageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                holder.footerLayout.setVisibility(View.VISIBLE);
                cardView.setOnClickListener(holder);

                final View ratingLayout = holder.ratingLayout;
                if (ratingLayout != null) {
                    final int messageRating = listItem.status;
                    // Status 2 shows the rating layout with badgeCount; every other status hides
                    // it.
                    if (messageRating == 2) {
                        ratingLayout.setVisibility(View.VISIBLE);
                        holder.ratingText.setText("" + listItem.badgeCount);
                    } else {
                        ratingLayout.setVisibility(View.GONE);
                    }
                }

                // The title starts hidden and is shown in italics only when the item has a
                // subtitle.
                titleText.setVisibility(View.GONE);
                final String messageTitle = listItem.subtitle;
                if (messageTitle != null) {
                    titleText.setText(messageTitle);
                    titleText.setTypeface(null, Typeface.ITALIC);
                    titleText.setVisibility(View.VISIBLE);
                }

                final ImageView avatarImage;
                if (type > 0) {
                    // The attachment image is as tall as the row width minus both margins, in
                    // pixels, and as wide as that height divided by 1.75. With rowWidth 200,
                    // horizontalMargin 10 and density 2.0 it is 360 px tall and (int)(360 / 1.75)
                    // = 205 px wide.
                    float imageSize = (adapter.rowWidth - adapter.horizontalMargin * 2.0f) * metrics.density;
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (imageSize / 1.75f), (int) imageSize);
                    holder.attachmentImage.setLayoutParams(iconParams);
                }

                actionCard.setVisibility(View.GONE);

                // Without a hotel id, the action card appears only on the item whose id equals the
                // current user's adminByHotelId.
                if (adapter.hotelId == null) {
                    ChatUser currentUser = ChatStartActivity.currentUser;
                    if (currentUser != null) {
                        String owner = currentUser.adminByHotelId;
                        if (owner != null && owner.equals(listItem.id)) {
                            actionCard.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    avatarImage = holder.avatarImage;
                    if (avatarImage != null) {
                        avatarImage.setVisibility(View.GONE);
                    }

                    final CardView statusCard = holder.statusCard;
                    // Row layouts that lack a status card or status text stop binding here, and
                    // the avatar stays hidden.
                    if (statusCard == null) {
                        return;
                    }
                    final TextView statusText = holder.statusText;
                    if (statusText == null) {
                        return;
                    }

                    try {
                        // Status 4 hides the card and shows the avatar. A hidden status hides only
                        // the card. Status 3 hides the card and shows the avatar. Status 5 marks
                        // the card as failed in red, and every other status shows the sent text on
                        // a dark card.
                        if (listItem.status != 4) {
                            statusCard.setVisibility(View.VISIBLE);
                            if (listItem.statusHidden) {
                                statusCard.setVisibility(View.GONE);
                            } else {
                                final int admService = listItem.status;
                                if (admService == 3) {
                                    statusCard.setVisibility(View.GONE);
                                    if (avatarImage != null) {
                                        avatarImage.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (admService == 5) {
                                    statusText.setText(adapter.activity.getResources().getString(R.string.message_failed));
                                    statusCard.setCardBackgroundColor(adapter.activity.getResources().getColor(R.color.red, null));
                                } else {
                                    statusText.setText(adapter.activity.getResources().getString(R.string.message_sent));
                                    statusCard.setCardBackgroundColor(adapter.activity.getResources().getColor(R.color.date_blk_27, null));
                                }
                            }
                        } else {
                            statusCard.setVisibility(View.GONE);
                            if (avatarImage != null) {
                                avatarImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("ChatStartActivity", "Exception!!!", ex);
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("ChatStartActivity", "Exception!!!", ex);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v;
        // Type 1 gets the header layout, type 0 the constructor's row layout, and every other type
        // the footer layout, matching the field lookups in ChatMessageViewHolder.
        if (type == 1) {
            v = ViewHelpers.inflate(parent, R.layout.chat_item_header_message, parent, false);
        } else if (type == 0) {
            int resId = this.layoutResId;
            v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        } else {
            v = ViewHelpers.inflate(parent, R.layout.chat_item_footer_message, parent, false);
        }
        return new ChatMessageViewHolder(this, v, type);
    }
}
