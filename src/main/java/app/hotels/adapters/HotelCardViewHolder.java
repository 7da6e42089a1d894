/*
 * Holds the views of one card created by AdvertisementsAdapter and prepares them once, at
 * creation. Type 1 holders only look up a title view, which is narrowed and given smaller text on
 * small devices. Other types look up the card, image, name, badge and subtitle views, set the
 * connectivity icon, size the card from Tuning and register the holder as the card's click
 * listener. onBindViewHolder later fills these views and sets item, which onClick needs to report
 * the campaign id to the hosting context.
 */
package app.hotels.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import advertisements.AdvertisementItem;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.audioguide.ui.adapters.hotels.RoundedImageView;

import app.monitor.AppState;

public final class HotelCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public ImageView imageView;
   public TextView nameView;
   public TextView subtitleView;
   public TextView badgeView;
   public TextView titleView;

   /**
    * Set on every bind. onClick reads its campaignId, so a card must be bound before it is tapped.
    */
   public AdvertisementItem item;
   public float scale;
   public final int textColor;
   public final int backgroundColor;
   public CardView cardView;

    @Override
    public final void onClick(View view0) {


        Context context = view0.getContext();
        // The view's context is cast to TagClickListener, so the card must sit in a context that
        // implements it; otherwise a tap throws ClassCastException.
        TagClickListener listener = (TagClickListener)context;

        String id =  this.item.campaignId;
        listener.onTagClick(view0, id);
    }

   public HotelCardViewHolder(View view0, int type, boolean forceDisableAsync, boolean async, float scale, boolean smallDevice, int textColor, int backgroundColor, Tuning displayConfig, int layoutResource) {
      super(view0);
         this.textColor = textColor;
         this.backgroundColor = backgroundColor;
         if (type == 1) {

            this.titleView = (TextView) view0.findViewById(R.id.card_title);
            // Narrowing needs three things at once: the title view, the smallDevice flag (the
            // adapter's compact field) and AppData's own small-device check. The width is the
            // screen width minus two spacings and 8 dp, so 1080 px at density 3 with spacingPx 32
            // gives 1080 - 64 - 24 = 992.
            if (this.titleView != null && smallDevice && AppData.getInstance().isSmallDevice()) {
               Resources resources = AGApplication.instance.getResources();
               DisplayMetrics displayMetrics = resources.getDisplayMetrics();
               int preContainerWidth = displayMetrics.widthPixels;
               float density = displayMetrics.density;
               this.titleView.getLayoutParams().width = preContainerWidth - AGActionBarActivity.spacingPx * 2 - (int)(density * 8f);
               this.titleView.setTextSize(14f);
               return;
            }
        }
        else {
            this.cardView = (CardView) view0.findViewById(R.id.rss_card);
            this.nameView = (TextView) view0.findViewById(R.id.rss_title);
            if (this.cardView != null) {
               this.cardView.setOnClickListener(this);
            }
            this.badgeView = (TextView) view0.findViewById(R.id.card_distance);
            this.subtitleView = (TextView) view0.findViewById(R.id.poiId);
            this.imageView = (ImageView) view0.findViewById(R.id.card_image);
            if (this.imageView instanceof RoundedImageView) {
               ((RoundedImageView)this.imageView).setDropShadow(false);
            }
            ImageView noInternetView = (ImageView) view0.findViewById(R.id.no_internet_icon);
            // The icon's final visibility depends on both flags. forceDisableAsync makes it
            // INVISIBLE, and async false then makes it VISIBLE again, so the icon shows when both
            // are false and stays hidden when both are true.
            if (forceDisableAsync && noInternetView != null) {
               noInternetView.setVisibility(View.INVISIBLE);
            }

            if (noInternetView != null) {

               // The icon reflects connectivity only at the moment of creation; binding does not
               // touch it, so a recycled holder keeps the image chosen when it was built.
               if(AppState.isNetworkAvailable()) {
                  noInternetView.setImageResource(R.drawable.network_online_icon);
               }else {
                  noInternetView.setImageResource(R.drawable.network_offline_icon);
               }


               if (!async) {
                  noInternetView.setVisibility(View.VISIBLE);
               }
            }


            this.scale = scale;
            // tag layouts get a rounded badge drawn in the configured colours
            if (layoutResource == 2131558836 || layoutResource == 2131558838) {
               GradientDrawable shape = new GradientDrawable();
               shape.setShape(GradientDrawable.RECTANGLE);
               // The corner radius is 4 times scale, for example 12 px at scale 3. The stroke has
               // width 0, so only the fill colour shows.
               float cornerRadius = scale * 4.0f;
               shape.setCornerRadius(cornerRadius);
               shape.setColor(backgroundColor);
               shape.setStroke(0, backgroundColor);
               this.badgeView.setBackgroundDrawable(shape);
               this.badgeView.setTextColor(textColor);
               // bringToFront keeps the badge drawn above the image.
               this.badgeView.bringToFront();
               // The image spans the full width.
               this.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // displayConfig must be non-null for non-title types. Its ratio, truncated, becomes
            // the card width, and 0.7 of that becomes the height, so ratio 400 gives a 400 x 280
            // card.
            int count = (int)displayConfig.ratio;
            if (this.cardView != null) {
               this.cardView.getLayoutParams().width = count;
               int cardHeight = (int)(count * 0.7f);
               this.cardView.getLayoutParams().height = cardHeight;
               Drawable foreground = this.cardView.getContext().getResources().getDrawable(R.drawable.dialog_button_foreground);
               this.cardView.setForeground(foreground);
               this.cardView.setClickable(true);
               this.cardView.setOnClickListener(this);
            }
            Resources appResources = AGApplication.instance.getResources();
            DisplayMetrics metrics = appResources.getDisplayMetrics();
            // The screen width is converted to dp, and the name text drops to 14sp when that width
            // divided by displayConfig.count is below 270. A 1080 px screen at density 2.625 is
            // 411 dp, so a count of 2 gives 205 and shrinks the text, while a count of 1 leaves it
            // unchanged.
            int widthDp = (int)((float)metrics.widthPixels / metrics.density);
            if (widthDp / displayConfig.count < 270) {
               nameView.setTextSize(14f);
            }
      }
   }
}
