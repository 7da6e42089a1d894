/*
 * Cycles through the entries of the hotel list while activity.autoScrollActive is true, re-posting
 * itself on the Handler. For the current position it clicks the header to expand it and records
 * the position in clickedPositions. Once activity.pendingClick is false, it clicks each loaded
 * photo of that entry every 3 seconds, either in the horizontal gallery (mode 2) or in the entry's
 * own rows. When the photos run out, the position is dropped from the set and advanced, wrapping
 * to 0 after the last of itemCount entries. Missing views or an exception clear autoScrollActive,
 * which stops the cycle.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;

import app.hotels.adapters.HotelHeaderViewHolder;
import app.hotels.adapters.HotelTouchListener;
import com.cyrotia.audioguide.R;
import crashlog.FileLogger;

public final class HotelAutoScrollRunnable implements Runnable {
    public final HotelInfoStartPageActivity activity;
    public final HorizontalScrollView scrollView;
    public final Handler handler;
    public final int mode; // 2 = gallery, otherwise accordion
    public final int itemCount;
    /**
     * Adapter position of the list entry currently being shown.
     */
    public int position;
    /**
     * Index of the next photo to click inside the current entry; reset to 0 on each header click.
     */
    public int childIndex;
    /**
     * Holds the current position from its header click until the end of its photos; whether the
     * position is present selects the photo branch of run.
     */
    public final HashSet clickedPositions;
    public final LinearLayout container;
    /**
     * Last horizontal scroll target used in gallery mode.
     */
    public int scrollOffset;
    /**
     * Total width of the gallery photos walked so far in the current entry.
     */
    public int accumulatedWidth;
    /**
     * Vertical scroll step; it stays 100 px until a header has been measured.
     */
    public int itemHeight;
    /**
     * Height of the current photo row plus bottom margin, used as the accordion scroll step.
     */
    public int lastChildHeight;
    /**
     * True until the first accordion row scroll, which goes half a row further.
     */
    public boolean firstScroll;
    /**
     * Whether the last photo checked had loaded; it starts true so the first row scroll is not
     * held back.
     */
    public boolean imageLoaded;

    public HotelAutoScrollRunnable(HotelInfoStartPageActivity activity, HorizontalScrollView scrollView, Handler handler, int mode) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.handler = handler;
        this.mode = mode;
        // Read only once, here, so later changes to countryMap do not move the point where the
        // cycle wraps.
        this.itemCount = activity.countryMap.size();
        this.position = 0;
        this.childIndex = 0;
        this.clickedPositions = new HashSet();
        this.container = (LinearLayout) activity.findViewById(R.id.scroll_indicators);
        this.scrollOffset = 0;
        this.accumulatedWidth = 0;
        this.itemHeight = 100;
        this.lastChildHeight = 0;
        this.firstScroll = true;
        this.imageLoaded = true;
    }

    @Override
    public final void run() {
        try {
            // Clearing the flag ends the loop at its next run, because nothing is posted after
            // this return.
            if (!activity.autoScrollActive) {
                return;
            }

            if (!clickedPositions.contains(position)) {
                HotelHeaderViewHolder viewHolder =
                        (HotelHeaderViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    itemHeight = viewHolder.header.getHeight();
                    childIndex = 0;
                    scrollOffset = 0;
                    accumulatedWidth = 0;

                    // Flag that a click is being processed
                    activity.pendingClick.compareAndSet(false, true);

                    // Mark this as auto-scroll click
                    viewHolder.itemView.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                    viewHolder.itemView.callOnClick();

                    // firstScroll is cleared only in the accordion branch, so in gallery mode
                    // every header past position 3 scrolls the list by one header height.
                    if (position > 3 && firstScroll) {
                        activity.recyclerView.smoothScrollBy(0, itemHeight);
                    }
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_LEFT);
                    }
                    // Added after the click, so the next run, 100 ms later, takes the photo
                    // branch.
                    clickedPositions.add(position);

                    handler.postDelayed(this, 100L);
                } else {
                    // No view holder is laid out for this position yet; scroll by one header
                    // height to bring it in, then retry.
                    activity.recyclerView.smoothScrollBy(0, itemHeight);
                    handler.postDelayed(this, 100L);
                }
            } else {
                // Wait for click processing to complete before scrolling or collapsing
                if (activity.pendingClick.get()) {
                    handler.postDelayed(this, 500);
                } else if (mode == 2) {
                    // Gallery mode
                    ViewGroup galleryContainer = (LinearLayout) activity.findViewById(R.id.hotel_info_gallery_images_container);
                    // With no gallery to walk, auto scroll is switched off and nothing is posted.
                    if (scrollView == null || galleryContainer == null) {
                        activity.autoScrollActive = false;
                        return;
                    }

                    int childCount = galleryContainer.getChildCount();

                    if (childIndex < childCount) {
                        View layout = galleryContainer.getChildAt(childIndex);
                        if (layout != null) {
                            ImageView photo = (ImageView) layout.findViewById(R.id.cardFrontImage);
                            if (photo != null) {
                                if (photo.getTag(R.integer.tag_photo_placeholder_loading_state) != null &&
                                        photo.getTag(R.integer.tag_photo_placeholder_loading_state) instanceof String &&
                                        ((String) photo.getTag(R.integer.tag_photo_placeholder_loading_state)).equals("loaded")) {
                                    int childWidth = layout.getWidth();
                                    // Each entry's gallery walk starts from the left edge.
                                    if (childIndex == 0) {
                                        scrollView.fullScroll(View.FOCUS_LEFT);
                                    }
                                    // Example: accumulatedWidth 600, photo 300, container 800
                                    // gives 800 < 900, so target is 600 + 330 - 800 = 130 and
                                    // scrollOffset becomes 130.
                                    if (container.getWidth() < accumulatedWidth + childWidth) {
                                        int target = accumulatedWidth + (int) (layout.getWidth() * 1.1F) - container.getWidth();
                                        scrollOffset += target - scrollOffset;
                                        ObjectAnimator.ofInt(scrollView, "scrollX", scrollOffset)
                                                .setDuration(800)
                                                .start();
                                    }
                                    accumulatedWidth = accumulatedWidth + childWidth;

                                    photo.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                                    photo.callOnClick();
                                    childIndex++;

                                    handler.postDelayed(this, 3000L);
                                } else {
                                    handler.postDelayed(this, 1000L);
                                }
                            }
                        }
                    } else {
                        // All photos are done; removing the position makes the next run click the
                        // following header.
                        clickedPositions.remove(position);
                        // Wraps after the last entry; with itemCount 0 or 1 the position stays at
                        // 0.
                        if (position >= itemCount - 1) {
                            position = 0;
                            activity.recyclerView.scrollToPosition(0);
                        } else {
                            // Gallery mode scrolls to the finished entry before incrementing,
                            // while the accordion branch increments first.
                            activity.recyclerView.scrollToPosition(position);
                            position++;
                        }
                        handler.postDelayed(this, 500L);
                    }
                } else {
                    // Accordion mode
                    HotelHeaderViewHolder viewHolder =
                            (HotelHeaderViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null) {
                        // If infoRow exists, its direct children are the photos; otherwise
                        // photosRow holds rows of two.
                        ViewGroup layout = viewHolder.infoRow;
                        LinearLayout photoLayout = viewHolder.photosRow;
                        if (layout != null || photoLayout != null) {
                            if (photoLayout != null) {
                                // A new HotelTouchListener bound to this runnable is set on every
                                // pass.
                                photoLayout.setOnTouchListener(new HotelTouchListener(this, 7));
                            }
                            // The controller's item count bounds childIndex for this entry.
                            if (childIndex < viewHolder.controller.items.size()) {
                                View imageLayout = null;
                                if (layout != null) {
                                    imageLayout = layout.getChildAt(childIndex);
                                } else {
                                    LinearLayout parentLayout = (LinearLayout) photoLayout.getChildAt(childIndex / 2);
                                    if (parentLayout != null) {
                                        // An even childIndex opens a new row, and that row's
                                        // height plus margin becomes the scroll step.
                                        if ((childIndex + 2) % 2 == 0) {
                                            imageLayout = parentLayout.getChildAt(0);
                                            lastChildHeight = parentLayout.getHeight();

                                            // Add bottom margin
                                            float phoneMarginBottom = activity.getResources().getDimension(R.dimen.hotel_guide_margin_bottom_phone);
                                            lastChildHeight += (int) phoneMarginBottom;

                                            // Scrolling is skipped for the first four photos at
                                            // position 0 and for the first two at position 1.
                                            if ((position != 0 || childIndex >= 4) && (position != 1 || childIndex >= 2)) {
                                                // imageLoaded still holds the previous pass's result
                                                // here, so a retry on an unloaded photo does not
                                                // scroll the same row again.
                                                if (imageLoaded) {
                                                    int scrollAmount = lastChildHeight;
                                                    // Example: a 200 px row scrolls 300 px on this first
                                                    // scroll.
                                                    if (childIndex == 0 && firstScroll) {
                                                        // First scroll goes half a row further
                                                        scrollAmount += lastChildHeight / 2;
                                                    }
                                                    activity.recyclerView.smoothScrollBy(0, scrollAmount);
                                                }
                                            }
                                            if (firstScroll) {
                                                firstScroll = false;
                                            }
                                        } else {
                                            imageLayout = parentLayout.getChildAt(1);
                                        }
                                    }
                                }
                                if (imageLayout != null) {
                                    ImageView photo = (ImageView) imageLayout.findViewById(R.id.cardFrontImage);
                                    if (photo != null) {
                                        // The result is stored and used by the next pass's scroll
                                        // check.
                                        imageLoaded = photo.getTag(R.integer.tag_photo_placeholder_loading_state) != null &&
                                                photo.getTag(R.integer.tag_photo_placeholder_loading_state) instanceof String &&
                                                ((String) photo.getTag(R.integer.tag_photo_placeholder_loading_state)).equals("loaded");
                                        if (imageLoaded) {
                                            photo.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                                            photo.callOnClick();
                                            childIndex++;
                                            handler.postDelayed(this, 3000L);
                                        } else {
                                            handler.postDelayed(this, 1000L);
                                        }
                                    }
                                }
                            } else {
                                clickedPositions.remove(position);
                                if (photoLayout != null) {
                                    // Clear all image views before removing views
                                    for (int i = 0; i < photoLayout.getChildCount(); i++) {
                                        ViewGroup row = (ViewGroup) photoLayout.getChildAt(i);
                                        for (int j = 0; j < row.getChildCount(); j++) {
                                            ImageView img = (ImageView) row.getChildAt(j).findViewById(R.id.cardFrontImage);
                                            img.setImageDrawable(null);
                                            img.destroyDrawingCache();
                                        }
                                    }
                                    photoLayout.removeAllViews();
                                }

                                if (position >= itemCount - 1) {
                                    position = 0;
                                    activity.recyclerView.scrollToPosition(0);
                                } else {
                                    position++;
                                    // Position 1 is not scrolled to; only positions above 1 are.
                                    if (position > 1) {
                                        activity.recyclerView.scrollToPosition(position);
                                    }
                                }
                                handler.postDelayed(this, 500L);
                            }
                        } else {
                            // Neither row exists, so auto scroll ends.
                            activity.autoScrollActive = false;
                        }
                    } else {
                        // No view holder exists for the current position, so auto scroll ends.
                        activity.autoScrollActive = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and also ends auto scroll.
            FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", e);
            activity.autoScrollActive = false;
        }
    }
}
