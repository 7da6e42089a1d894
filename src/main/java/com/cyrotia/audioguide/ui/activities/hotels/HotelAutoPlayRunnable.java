/*
 * Plays through the photos of one hotel list entry by clicking them one after another, and keeps
 * going by re-posting itself on the given Handler. Each run looks up the view holder at
 * adapterPosition and clicks its row once to expand it. It then walks either a horizontal gallery
 * (mode 2) or a vertical grid of two-photo rows (any other mode). The first photo pass waits for
 * the views to fill, scrolls to the photo at startPosition and clicks it; later passes click the
 * next photo every 3 seconds. Posting stops once index reaches itemCount, when some expected views
 * are missing, or after an exception.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.hotels.adapters.HotelHeaderViewHolder;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import crashlog.FileLogger;

public final class HotelAutoPlayRunnable implements Runnable {
    /**
     * Height of one photo row plus the bottom phone margin, measured from the first row during the
     * first accordion pass.
     */
    public int rowHeight;
    public final HotelInfoStartPageActivity activity;
    public final int startPosition;
    public final int adapterPosition;
    public final int mode;
    public final int itemCount;
    public final Handler handler;
    public boolean started;
    /**
     * Position of the next photo to click; it starts at startPosition and rises by one after each
     * click.
     */
    public int index;
    /**
     * True until the first photo has been clicked; that pass also waits for the views and scrolls
     * to the start photo.
     */
    public boolean initialPhase;
    public final LinearLayout container;
    /**
     * Right edge, in pixels, of the gallery photos walked so far; 0 means it has not been measured
     * yet.
     */
    public int offsetWidth;
    /**
     * Horizontal scroll position the gallery was last animated to.
     */
    public int scrollTarget;

    public HotelAutoPlayRunnable(HotelInfoStartPageActivity activity, int startPosition, int adapterPosition, int mode, int itemCount, Handler handler) {
        this.activity = activity;
        this.startPosition = startPosition;
        this.adapterPosition = adapterPosition;
        this.mode = mode;
        this.itemCount = itemCount;
        this.handler = handler;
        this.started = false;
        this.index = startPosition;
        this.initialPhase = true;
        // Looked up only once, here; its width is the visible span that decides when the gallery
        // must scroll.
        this.container = (LinearLayout) activity.findViewById(R.id.scroll_indicators);
        this.offsetWidth = 0;
        this.scrollTarget = 0;
    }

    @Override
    public final void run() {
        try {
            // RecyclerView returns null for a position that is not laid out, so the row may not
            // exist yet.
            HotelHeaderViewHolder viewHolder = (HotelHeaderViewHolder)
                    activity.recyclerView.findViewHolderForAdapterPosition(this.adapterPosition);

            if (viewHolder == null) {
                // ViewHolder not ready yet, retry
                this.handler.postDelayed(this, 500L);
                return;
            }

            ViewGroup imageContainer = viewHolder.photosRow;

            // Click the row once to expand it
            if (!this.started) {
                // run is re-entered on every retry and every step, so the started flag limits the
                // expand click to one.
                viewHolder.itemView.callOnClick();
                this.started = true;
            }

            if (this.mode == 2) {
                // Gallery mode
                if (this.initialPhase) {
                    // Wait until gallery is ready
                    ViewGroup galleryLayout = (LinearLayout) activity
                            .findViewById(R.id.hotel_info_gallery_images_container);
                    // The gallery must hold at least itemCount children before index can address
                    // them, so this retries each second until it does.
                    if (galleryLayout == null || galleryLayout.getChildCount() < itemCount) {
                        this.handler.postDelayed(this, 1000L);
                        return;
                    }

                    HorizontalScrollView mainScrollView = (HorizontalScrollView) activity
                            .findViewById(R.id.hotelInfoHorizontalScrollView);
                    // Resets the view to its left edge so that the animation below starts from a
                    // known position.
                    mainScrollView.fullScroll(View.FOCUS_LEFT);

                    // Scroll to the current item
                    if (this.index > 1) {
                        // Example: if textSizes()[1] times density gives 120, dividing by 0.5F
                        // makes itemWidth 240; with a 20 px margin each step is 260 px.
                        int itemWidth = (int) (HotelInfoStartPageActivity.textSizes()[1] * AGActionBarActivity.displayMetrics.density / 0.5F);
                        int galleryMargin = (int) activity.getResources()
                                .getDimension(R.dimen.hotel_gallery_expanded_list_margin);
                        int totalItemWidth = galleryMargin + itemWidth;

                        // The scroll leaves one item to the left of the target. With index 3 and
                        // 260 px steps it gives 520 px, plus half an item when layoutSizeMode is
                        // above 0.
                        int scrollX = (this.index - 1) * totalItemWidth;
                        if (AGActionBarActivity.layoutSizeMode > 0) {
                            scrollX += itemWidth / 2;
                        }
                        ObjectAnimator.ofInt(mainScrollView, "scrollX", scrollX)
                                .setDuration(800L)
                                .start();
                    }

                    // Click the current photo
                    View mainItem = galleryLayout.getChildAt(this.index);
                    ImageView mainPhoto = (ImageView) mainItem.findViewById(R.id.cardFrontImage);
                    mainPhoto.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                    mainPhoto.callOnClick();

                    // Advancing here makes the next pass start at the photo after the start one;
                    // the longer 5 second delay leaves time for the first click.
                    this.index++;
                    this.initialPhase = false;
                    this.handler.postDelayed(this, 5000L);
                } else {
                    // Scroll through gallery items
                    ViewGroup galleryLayout = (LinearLayout) activity
                            .findViewById(R.id.hotel_info_gallery_images_container);
                    // Once index reaches itemCount nothing more is posted, and playback ends.
                    if (this.index < this.itemCount) {
                        HorizontalScrollView scrollView = (HorizontalScrollView) activity
                                .findViewById(R.id.hotelInfoHorizontalScrollView);
                        View galleryItem = galleryLayout.getChildAt(this.index);
                        if (galleryItem != null) {
                            ImageView galleryPhoto = (ImageView) galleryItem.findViewById(R.id.cardFrontImage);
                            if (galleryPhoto != null) {
                                // A photo is clicked only when its loading tag reads "loaded";
                                // otherwise the same index is retried a second later.
                                if (galleryPhoto.getTag(R.integer.tag_photo_placeholder_loading_state) != null
                                        && galleryPhoto.getTag(R.integer.tag_photo_placeholder_loading_state) instanceof String
                                        && ((String) galleryPhoto.getTag(R.integer.tag_photo_placeholder_loading_state))
                                        .equals("loaded")) {
                                    int itemWidth = galleryItem.getWidth();
                                    if (this.offsetWidth == 0) {
                                        // Lazy start: with startPosition 2 and 300 px items, the
                                        // walk begins at 900 px, as if all items up to the start
                                        // were already passed.
                                        this.offsetWidth = (this.startPosition + 1) * itemWidth;
                                    }
                                    // Scrolls only when the next item would pass the container's
                                    // right edge. Example: container 800, offsetWidth 900, item
                                    // 300 gives 800 < 1200, so scrollDelta is 900 + 330 - 800 =
                                    // 430 and the view animates to 430.
                                    if (container.getWidth() < this.offsetWidth + itemWidth) {
                                        int scrollDelta = this.offsetWidth + (int) (galleryItem.getWidth() * 1.1F)
                                                - container.getWidth();
                                        // Adding scrollDelta - scrollTarget leaves scrollTarget
                                        // equal to scrollDelta.
                                        this.scrollTarget += scrollDelta - this.scrollTarget;
                                        ObjectAnimator.ofInt(scrollView, "scrollX", this.scrollTarget)
                                                .setDuration(800L)
                                                .start();
                                    }
                                    this.offsetWidth += itemWidth;

                                    galleryPhoto.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                                    galleryPhoto.callOnClick();
                                    this.index++;
                                    this.handler.postDelayed(this, 3000L);
                                } else {
                                    this.handler.postDelayed(this, 1000L);
                                }
                            }
                        }
                    }
                }
            } else {
                // Accordion mode
                if (this.initialPhase) {
                    // Wait for image rows to be ready
                    if (imageContainer == null || imageContainer.getChildCount() <= 0
                            || imageContainer.getChildCount() < this.itemCount / 2) {
                        this.handler.postDelayed(this, 1000L);
                        return;
                    }

                    // Scroll to the correct position
                    int rowIndex = this.index / 2;
                    LinearLayout firstRow = (LinearLayout) imageContainer.getChildAt(0);
                    rowHeight = firstRow.getHeight();
                    float phoneMargin = activity.getResources()
                            .getDimension(R.dimen.hotel_guide_margin_bottom_phone);
                    rowHeight += (int) phoneMargin;

                    // No scroll is done for an index below 4 at adapter position 0, or below 2 at
                    // adapter position 1.
                    if ((adapterPosition != 0 || this.index >= 4) && (adapterPosition != 1 || this.index >= 2)) {
                        // Example: rowHeight 200 and index 6 give rowIndex 3. At adapter position
                        // 2 the base is 400, and because rowIndex is above 1 the list scrolls 400
                        // + 200 + 100 = 700. Above adapter position 5 the base would be 600.
                        int scrollAmount = (rowIndex - 1) * rowHeight;
                        if (adapterPosition > 5) {
                            scrollAmount = rowIndex * rowHeight;
                        }
                        if (rowIndex > 1) {
                            activity.recyclerView.smoothScrollBy(0, scrollAmount + rowHeight + rowHeight / 2);
                        } else {
                            activity.recyclerView.smoothScrollBy(0, rowHeight / 2);
                        }
                    }

                    // Click the current photo
                    LinearLayout targetRow = (LinearLayout) imageContainer.getChildAt(rowIndex);
                    // (index + 2) % 2 equals index % 2 for a non-negative index: an even index
                    // picks the left photo, an odd one the right.
                    View targetItem = (this.index + 2) % 2 == 0 ? targetRow.getChildAt(0) : targetRow.getChildAt(1);
                    ImageView targetPhoto = (ImageView) targetItem.findViewById(R.id.cardFrontImage);

                    // If the photo view is missing, nothing is posted and playback ends.
                    if (targetPhoto != null) {
                        targetPhoto.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                        targetPhoto.callOnClick();
                        this.index++;
                        this.initialPhase = false;
                        this.handler.postDelayed(this, 5000L);
                    }
                } else {
                    // Scroll through remaining items
                    if (this.index < this.itemCount) {
                        LinearLayout rowLayout = (LinearLayout) imageContainer.getChildAt(this.index / 2);
                        View photoContainer = null;

                        if (rowLayout != null) {
                            // Each even index starts a new row, so the list scrolls down one row
                            // height plus margin before the left photo is clicked.
                            if ((this.index + 2) % 2 == 0) {
                                photoContainer = rowLayout.getChildAt(0);
                                // This local hides the rowHeight field and is measured from the
                                // current row.
                                int rowHeight = rowLayout.getHeight();
                                float phoneMargin = activity.getResources()
                                        .getDimension(R.dimen.hotel_guide_margin_bottom_phone);
                                rowHeight += (int) phoneMargin;

                                if ((adapterPosition != 0 || this.index >= 4)
                                        && (adapterPosition != 1 || this.index >= 2)) {
                                    activity.recyclerView.smoothScrollBy(0, rowHeight);
                                }
                            } else {
                                photoContainer = rowLayout.getChildAt(1);
                            }
                        }

                        if (photoContainer != null) {
                            ImageView photo = (ImageView) photoContainer.findViewById(R.id.cardFrontImage);
                            if (photo != null) {
                                photo.setTag(R.integer.gaViewTagKey, "clickFromAutoScroll");
                                photo.callOnClick();
                                this.index++;
                                this.handler.postDelayed(this, 3000L);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and nothing is reposted, so playback stops.
            FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", e);
        }
    }
}
