/*
 * Keeps a row of dot indicators in step with a horizontal image scroller. kind selects the owner:
 * 0 is a HotelInfoInformationActivity, 1 a HotelInfoPoiViewHolder, and any other value a
 * HotelInfoPOIBusinessActivity. On each scroll change it turns the scroll offset into a cell
 * index. When the index changes, it whitens the old dot and tints the new one with the highlight
 * color, skipping any index outside the dots container.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Color;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class ScrollIndicatorListener implements ViewTreeObserver.OnScrollChangedListener {
    public final int kind;
    public final Object owner;
    public final int cellWidth;

    /**
     * Index of the highlighted dot; it starts at 0, so the first dot counts as highlighted before
     * any scroll.
     */
    public int lastIndex;

    public ScrollIndicatorListener(int cellWidth, int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.cellWidth = cellWidth;
        lastIndex = 0;
    }

    @Override
    public final void onScrollChanged() {
        switch (kind) {
            case 0: {
                HotelInfoInformationActivity me = (HotelInfoInformationActivity) owner;

                int scrollX = me.imageScrollView.getScrollX();
                // The 20 px slack lets a nearly finished swipe count as the next cell: with
                // cellWidth 500, scrollX 480 gives 500 / 500 = 1. cellWidth must not be 0, since
                // it divides.
                int currentIndex = (scrollX + 20) / cellWidth;
                if (currentIndex != lastIndex) {
                    // The bounds checks keep getChildAt in range when there are fewer dots than
                    // cells.
                    if (lastIndex > -1 && lastIndex < me.dotsContainer.getChildCount()) {
                        ImageView lastDot = (ImageView) me.dotsContainer.getChildAt(lastIndex);
                        lastDot.setColorFilter(Color.WHITE);
                    }
                    if (currentIndex > -1 && currentIndex < me.dotsContainer.getChildCount()) {
                        ImageView currentDot = (ImageView) me.dotsContainer.getChildAt(currentIndex);
                        currentDot.setColorFilter(Color.argb(255, 220, 56, 65));
                    }
                }
                // Updated even when no dot is in range, so the next change is measured from this
                // index.
                lastIndex = currentIndex;
                break;
            }
            case 1: {
                HotelInfoPoiViewHolder holder = (HotelInfoPoiViewHolder) owner;
                int scrollX = holder.imageScroll.getScrollX();
                // Same calculation as kind 0, applied to the view holder's scroller.
                int currentIndex = (scrollX + 20) / cellWidth;
                if (currentIndex != lastIndex) {
                    if (lastIndex > -1 && lastIndex < holder.dotsContainer.getChildCount()) {
                        ImageView lastDot = (ImageView) holder.dotsContainer.getChildAt(lastIndex);
                        lastDot.setColorFilter(Color.WHITE);
                    }
                    if (currentIndex > -1 && currentIndex < holder.dotsContainer.getChildCount()) {
                        ImageView currentDot = (ImageView) holder.dotsContainer.getChildAt(currentIndex);
                        currentDot.setColorFilter(Color.argb(255, 220, 56, 65));
                    }
                }
                lastIndex = currentIndex;
                break;
            }
            default: {
                HotelInfoPOIBusinessActivity me = (HotelInfoPOIBusinessActivity) owner;
                int scrollX = me.imagesScrollView.getScrollX();
                // Same 20 px slack and cell division as kind 0, applied to the business activity's
                // scroller.
                int currentIndex = (scrollX + 20) / cellWidth;

                if (currentIndex != lastIndex) {
                    if (lastIndex > -1 && lastIndex < me.dotsContainer.getChildCount()) {
                        ImageView lastDot = (ImageView) me.dotsContainer.getChildAt(lastIndex);
                        lastDot.setColorFilter(Color.WHITE);
                    }
                    if (currentIndex > -1 && currentIndex < me.dotsContainer.getChildCount()) {
                        ImageView currentDot = (ImageView) me.dotsContainer.getChildAt(currentIndex);
                        currentDot.setColorFilter(Color.argb(255, 220, 56, 65));
                    }
                }
                lastIndex = currentIndex;
                break;
            }
        }
    }
}
