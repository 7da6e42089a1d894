/*
 * Builds one ViewPager page per ScreenItem, showing its title and its HTML description, and
 * chooses between a scrollable image-and-text layout and a single touch image by whether the
 * description has non-blank text. The public fields activity, items, imageWidth, spacing and
 * screenWidthDp are set from outside and must be filled before the pager asks for pages, because
 * getCount reads items and instantiateItem reads every field. Text and title sizes step up with
 * screenWidthDp. Each page is added to the container and returned as its own key, which
 * isViewFromObject matches by equals and destroyItem removes.
 */
package app.hotels.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ViewPagerAdapterBase;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroHealthActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.ArrayList;

public final class HotelIntroHealthPagerAdapter extends ViewPagerAdapterBase {

    public HotelInfoIntroHealthActivity activity;
    /**
     * Every element is cast to ScreenItem when read, so the list must hold only ScreenItem
     * objects.
     */
    public ArrayList items;
    /**
     * Width in pixels that a loaded drawable is scaled to when the page shows image and text.
     */
    public float imageWidth;
    public int spacing;
    /**
     * Screen width in dp that picks the intro text and title sizes.
     */
    public int screenWidthDp;

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent, so the page is attached only by the addView near the end of
        // this method.
        View page = inflater.inflate(R.layout.intro_health_page_layout, null);
        ScrollView scrollView = ((ScrollView) page.findViewById(R.id.intro_health_scroll));
        LinearLayout header = ((LinearLayout) page.findViewById(R.id.intro_page_header));
        ImageView image = ((ImageView) page.findViewById(R.id.intro_video_thumbnail));
        TouchImageView touchImage = ((TouchImageView) page.findViewById(R.id.intro_health_touch_image));
        TextView titleView = ((TextView) page.findViewById(R.id.intro_video_title));
        titleView.setText(((ScreenItem) this.items.get(position)).title);
        FrameLayout textContainer = ((FrameLayout) page.findViewById(R.id.intro_video_layout));
        // A fresh TextView is made for every page and placed in the page's frame, since the layout
        // has no text view for the description.
        TextView introText = new TextView(this.activity);
        textContainer.addView(introText);
        introText.setTextColor(this.activity.getResources().getColor(R.color.intro_text));
        String html = ((ScreenItem) this.items.get(position)).description;
        // Sizes go 14, then 16 from 340 dp, 22 from 500 dp and 26 from 800 dp; each later check
        // overrides the earlier one, so a 600 dp screen ends at 22.
        introText.setTextSize(14f);
        int widthDp = this.screenWidthDp;
        if (widthDp >= 340) {
            introText.setTextSize(16f);
        }

        if (widthDp >= 500) {
            introText.setTextSize(22f);
        }

        if (widthDp >= 800) {
            introText.setTextSize(26f);
        }

        introText.setText(Html.fromHtml("<html><body>" + html + "</body></html>", Html.FROM_HTML_MODE_LEGACY));
        // Both image views are hidden first so exactly one is made visible by the branch below.
        touchImage.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        ScreenItem item;
        // Non-blank text shows the plain image with the scroll view; null or blank text shows only
        // the touch image and hides the scroll view.
        if (html != null && !html.trim().isEmpty()) {
            image.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            touchImage.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        Drawable drawable = null;
        if (html != null && !html.trim().isEmpty()) {
            item = ((ScreenItem) this.items.get(position));
            // The lookup may return null, in which case the image view keeps its layout size and
            // no drawable is set here.
            drawable = AppData.getInstance().getImageByUrlAsIsNotBackground(item.imageUrl, image);
            if (drawable != null) {
                image.setImageDrawable(drawable);
                float width = this.imageWidth;
                // The height follows the drawable's aspect ratio at imageWidth. For example, 1000
                // wide with a 600x300 image gives 500 px.
                float ratio = (((float) drawable.getIntrinsicHeight())) / (((float) drawable.getIntrinsicWidth()));
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) (width * ratio))));
            }
        } else {
            item = ((ScreenItem) this.items.get(position));
            drawable = AppData.getInstance().getImageByUrlAsIsNotBackground(item.imageUrl, touchImage);
            if (drawable != null) {
                touchImage.setImageDrawable(drawable);
            }
        }

        // Header gets 4 times spacing on the sides and 2 times on top; with spacing 8 that is 32,
        // 16, 32, 0 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int spacing = this.spacing;
        lp.setMargins(spacing * 4, spacing * 2, spacing * 4, 0);
        ArrayList items = this.items;
        if (items.size() == 1) {
            lp.setMargins(spacing * 4, spacing * 2, spacing * 4, 0);
        }

        header.setLayoutParams(lp);
        // Title checks use strict greater-than, so at exactly 500 dp the title stays 22 while the
        // intro text is already 22; at 600 dp the title is 32.
        titleView.setTextSize(22f);
        if (widthDp > 500) {
            titleView.setTextSize(32f);
        }

        if (widthDp > 800) {
            titleView.setTextSize(36f);
        }

        titleView.setPadding(0, 0, 0, spacing);
        // The page must be in the container before it is returned, as ViewPager expects from
        // instantiateItem.
        container.addView(page);
        return page;
    }

    /**
     * The page object returned by instantiateItem is the view itself, so it is removed directly.
     */
    @Override
    public final void destroyItem(View pager, int position, Object obj) {
        ((ViewPager) pager).removeView(((View) obj));
    }
}
