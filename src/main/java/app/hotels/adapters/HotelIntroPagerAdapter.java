/*
 * Builds one ViewPager page per ScreenItem with its title, its HTML description in a new TextView,
 * a 16:9 video placeholder when the description holds an mp4 link, and a banner image scaled to
 * contentWidth. The constructor reads the stored per-destination view mode once to decide whether
 * images are loaded by name as mobile variants or fetched by URL. Every page with a video replaces
 * the shared videoContainer and resets videoPending, so those fields refer to the most recently
 * built video page, and the click listener for that page gets the adapter with the video's size
 * and URL. Pages are their own keys and are removed as views.
 */
package app.hotels.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ViewPagerAdapterBase;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HotelIntroPagerAdapter extends ViewPagerAdapterBase {

    public final HotelInfoIntroActivity activity;
    public final ArrayList screens;
    public final int screenWidthDp;
    public final float contentWidth;
    public final int spacing;
    public boolean useMobileImages = false;
    public WebView webView;
    public RelativeLayout videoContainer;
    public boolean videoPending;

    public HotelIntroPagerAdapter(
        HotelInfoIntroActivity activity,
        ArrayList screens,
        int screenWidthDp,
        float contentWidth,
        int spacing
    ) {
        this.activity = activity;
        this.screens = screens;
        this.screenWidthDp = screenWidthDp;
        this.contentWidth = contentWidth;
        this.spacing = spacing;
        AppState.isNetworkAvailable();
        useMobileImages = false;
        // useMobileImages becomes true only when the destination id is non-empty and its entry in
        // the citiesViewMode map equals 100; a missing entry leaves it false.
        String cid = PreferenceStore.instance.getDestinationIdOrEmpty();
        if (!cid.isEmpty()) {
            HashMap cvm = PreferenceStore.instance.getStringMap("citiesViewMode");
            if (cvm.get(cid) != null && ((String) cvm.get(cid)).equals("100")) {
                useMobileImages = true;
            }
        }
    }

    @Override
    public final int getCount() {
        return this.screens.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        HotelInfoIntroActivity context = this.activity;
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View page = inflater.inflate(R.layout.hotel_intro_page_item, null);
        LinearLayout header = ((LinearLayout) page.findViewById(R.id.intro_page_header));
        ImageView banner = ((ImageView) page.findViewById(R.id.intro_video_thumbnail));
        TextView titleView = ((TextView) page.findViewById(R.id.intro_video_title));
        titleView.setText(((ScreenItem) this.screens.get(position)).title);
        LinearLayout view = ((LinearLayout) page.findViewById(R.id.intro_video_layout));
        TextView introText = new TextView(context);
        // Gives accessibility services a label for the generated text view.
        introText.setContentDescription("Intro text");
        introText.setTextColor(context.getResources().getColor(R.color.intro_text));
        String html = ((ScreenItem) this.screens.get(position)).description;
        // Same steps as the health pager: 14, then 16 from 340 dp, 22 from 500 dp, 26 from 800 dp.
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

        String video = null;
        // group 1 stops before mp4, so the suffix is added back to form the full link.
        Matcher m = Pattern.compile("href=\"(.*?)mp4\"", Pattern.DOTALL).matcher(html);
        if (m.find()) video = m.group(1) + "mp4";

        float width = this.contentWidth;

        int spacing = this.spacing;

        if (video != null) {
            this.videoPending = false;
            int w = (int) width;
            // Integer 16:9 height; a 1000 px width gives 1000/16 = 62, then 558 px.
            int h = w / 16 * 9;

            // The shared field now refers to this page's container, replacing any earlier one.
            this.videoContainer = new RelativeLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            // Bottom margin of 4 times spacing separates the video from the text below.
            lp.setMargins(0, 0, 0, spacing * 4);
            videoContainer.setLayoutParams(lp);

            // Access values from DisplayMetrics in code
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density; //  The logical density of the physical display.

            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.video_thumbnail);
            RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(w, h);
            image.setLayoutParams(imagelp);

            videoContainer.addView(image);
            view.addView(videoContainer);

            // The whole layout is clickable, not just the thumbnail.
            view.setOnClickListener(new  VideoClickListener(this, w, h, video));

        };

        // Added after the video container so the text sits below it in the layout.
        view.addView(introText);
        introText.setText(Html.fromHtml("<html><body>" + html + "</body></html>", Html.FROM_HTML_MODE_LEGACY));
        String imageUrl = ((ScreenItem) this.screens.get(position)).imageUrl;

        if (imageUrl != null && !imageUrl.isEmpty()) {

            Drawable image = null;

            if (useMobileImages) {
                // On small devices every occurrence of tablet in the URL becomes mobile before the
                // image is loaded by name.
                if (AppData.getInstance().isSmallDevice()) imageUrl = imageUrl.replaceAll("tablet", "mobile");
                image = AppData.getInstance().getImageByName(imageUrl);
            } else {
                image = AppData.getInstance().getBackgroundImageByUrlAsIs(imageUrl, banner);
            }

            if (image != null) {
                // Set as background, so its height comes from the layout params below:
                // contentWidth times the drawable's height-to-width ratio, pinned to the bottom.
                banner.setBackground(image);
                float bannerWidth = width;
                float ratio = (float) image.getIntrinsicHeight() / image.getIntrinsicWidth();
                float bannerHeight = bannerWidth * ratio;
                RelativeLayout.LayoutParams lpBanner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
                lpBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                banner.setLayoutParams(lpBanner);
            }

        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (video != null) {
            lp.setMargins(0, spacing, 0, 0);
            // This is the title's own params object, so the 4 times spacing side margins apply to
            // both title and text, which then share it.
            LinearLayout.LayoutParams layoutLp = (LinearLayout.LayoutParams)titleView.getLayoutParams();
            layoutLp.setMargins(spacing * 4, 0, spacing * 4, 0);
            introText.setLayoutParams(layoutLp);
        } else {
            // Without a video the header takes the side margins itself.
            lp.setMargins(spacing * 4, spacing, spacing * 4, 0);
            if (this.screens.size() == 1) lp.setMargins(spacing * 4, spacing, spacing * 4, 0);
        }
        header.setLayoutParams(lp);

        // Strict greater-than checks: 22 up to 500 dp, 32 above 500, 36 above 800.
        titleView.setTextSize(22f);

        if (widthDp > 500) {
            titleView.setTextSize(32f);
        }
        if (widthDp > 800) {
            titleView.setTextSize(36f);
        }

        titleView.setPadding(0, 0, 0, spacing);

        container.addView(page);

        return page;

    }

    @Override
    public final void destroyItem(View pager, int position, Object obj) {
        ((ViewPager) pager).removeView(((View) obj));
    }

}
