/*
 * Holds and sizes the views of one node row in HotelInfoServicesAdapter. The constructor looks up
 * every view, then sizes the card from the view type (94 to 99), combined with the owner's
 * viewMode, columnSpec.ratio and tileSizeLevel and with the screen orientation. Type 97 also sets
 * owner.placeholderOnly, and only type 96 wires the main card to onClick. loadPhoto shows a framed
 * photo slot for http or https paths on non-phone layouts. onClick, unless clickDisabled is set,
 * asks the HotelInfoServicesActivity that owns the view to open the bound node by id and type.
 */
package app.hotels.adapters;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.mtg.model.hotel.Node;

import app.prefs.PreferenceStore;

public final class HotelNodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final HotelInfoServicesAdapter owner;
   public final ImageView mainImage;
   public final ImageView photoImage;
   public final TextView nameLabel;
   public final TextView priceLabel;
   public final TextView detailLabel;
   public final TextView descriptionLabel;
   public final ImageView qualityImage;
   public final ImageView detailImage;
   public final CardView detailCard;
   public final CardView mainCard;
   public final FrameLayout mainImageFrame;
   public final FrameLayout priceFrame;
   public final FrameLayout extraFrame;
   public final TextView extraLabel;
   public final TextView moreLink;
   public final RelativeLayout mainFrame;
   public final RelativeLayout detailFrame;
   /**
    * onClick calls node.getId() for openNode without a null check, so node must be set before the
    * card can be tapped.
    */
   public Node node;
   /**
    * When true, onClick returns before doing anything.
    */
   public boolean clickDisabled = false;

   public HotelNodeViewHolder(final HotelInfoServicesAdapter owner, View itemView, int viewType) {
      super(itemView);
      this.owner = owner;
      mainCard = (CardView) itemView.findViewById(R.id.top_card);
      mainImageFrame = (FrameLayout) itemView.findViewById(R.id.image_frame);
      nameLabel = (TextView) itemView.findViewById(R.id.label_item_name);
      mainImage = (ImageView) itemView.findViewById(R.id.image_item);
      descriptionLabel = (TextView) itemView.findViewById(R.id.label_item_description);
      photoImage = (ImageView) itemView.findViewById(R.id.image_photo);
      qualityImage = (ImageView) itemView.findViewById(R.id.image_quality);
      priceFrame = (FrameLayout) itemView.findViewById(R.id.price_frame);
      priceLabel = (TextView) itemView.findViewById(R.id.label_item_stars);
      extraFrame = (FrameLayout) itemView.findViewById(R.id.extra_frame);
      extraLabel = (TextView) itemView.findViewById(R.id.label_item_extra);
      mainFrame = (RelativeLayout) itemView.findViewById(R.id.main_frame);
      moreLink = (TextView) itemView.findViewById(R.id.box_more_link);
      detailFrame = (RelativeLayout) itemView.findViewById(R.id.frame_detail_details);
      detailImage = (ImageView) itemView.findViewById(R.id.image_detail_details);
      detailLabel = (TextView) itemView.findViewById(R.id.label_item_details);
      detailCard = (CardView) itemView.findViewById(R.id.card_detail);
      // Read once here; it is used only by type 99 at tileSizeLevel 2 and by type 94.
      int orientation = owner.activity.getResources().getConfiguration().orientation;
      if (viewType == 99) {
         // A negative viewMode keeps the inflated sizes for this type.
         if (owner.viewMode > -1) {
            // Width is always the column ratio, and the height factor depends on mode: 1 and 4
            // give 1.0, 2 gives 0.24 (0.18 or 0.22 at tileSizeLevel 2), 3 gives 1.2, and other
            // modes 0.6. Example: ratio 500 in mode 2 gives height 120, or 90 in portrait at level
            // 2. The int cast drops fractions.
            mainCard.getLayoutParams().width = (int) owner.columnSpec.ratio;
            if (owner.viewMode == 1) {
               mainCard.getLayoutParams().height = (int) owner.columnSpec.ratio;
            } else if (owner.viewMode == 2) {
               mainCard.getLayoutParams().height = (int) (owner.columnSpec.ratio * 0.24F);
               if (owner.tileSizeLevel == 2) {
                  if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                     mainCard.getLayoutParams().height = (int) (owner.columnSpec.ratio * 0.18F);
                  } else {
                     mainCard.getLayoutParams().height = (int) (owner.columnSpec.ratio * 0.22F);
                  }
               }
            } else if (owner.viewMode == 3) {
               mainCard.getLayoutParams().height = (int) (owner.columnSpec.ratio * 1.2F);
               // Mode 3 also fixes the name label height, e.g. ratio 500 gives a 600 px card with
               // a 200 px label.
               nameLabel.getLayoutParams().height = (int) (owner.columnSpec.ratio * 0.4F);
            } else if (owner.viewMode == 4) {
               mainCard.getLayoutParams().height = (int) owner.columnSpec.ratio;
            } else {
               mainCard.getLayoutParams().height = (int) (owner.columnSpec.ratio * 0.6F);
            }
         }
      } else if (viewType == 98) {
         if (owner.viewMode > -1) {
            // The default width leaves one spacing on each side. Mode 1 is the screen width plus 2
            // dp, and modes above 1 leave two spacings per side. Example with width 1080,
            // spacingPx 32 and density 3: mode 0 gives 1016, mode 1 gives 1086, and mode 2 gives
            // 952.
            int finalWidth = AGActionBarActivity.displayMetrics.widthPixels - AGActionBarActivity.spacingPx * 2;
            if (owner.viewMode == 1) {
               finalWidth = AGActionBarActivity.displayMetrics.widthPixels + (int) (2 * AGActionBarActivity.displayMetrics.density);
            } else if (owner.viewMode > 1) {
               finalWidth = AGActionBarActivity.displayMetrics.widthPixels - AGActionBarActivity.spacingPx * 4;
            }
            mainCard.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
         } else {
            // With a negative viewMode the card becomes a flat body-coloured strip with no corner
            // radius, exactly the screen width.
            mainCard.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.Body, owner.activity.getTheme()));
            mainCard.setRadius(0);
            mainCard.setLayoutParams(new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT));
         }
      } else if (viewType == 97) {
         if (owner.viewMode > -1) {
            // Same widths as type 98, except that mode 1 is exactly the screen width, without the
            // extra 2 dp.
            int finalWidth = AGActionBarActivity.displayMetrics.widthPixels - AGActionBarActivity.spacingPx * 2;
            if (owner.viewMode == 1) {
               finalWidth = AGActionBarActivity.displayMetrics.widthPixels;
            } else if (owner.viewMode > 1) {
               finalWidth = AGActionBarActivity.displayMetrics.widthPixels - AGActionBarActivity.spacingPx * 4;
            }
            mainCard.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
         } else {
            int finalWidth = AGActionBarActivity.displayMetrics.widthPixels;
            mainCard.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
         }
         // Creating any type 97 holder sets this flag on the owner; nothing here clears it.
         owner.placeholderOnly = true;
      } else if (viewType == 96) {
         // Type 96 is the only type whose card is made clickable and sends taps to onClick.
         mainCard.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.Body));
         extraFrame.setVisibility(View.GONE);
         mainCard.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
         mainCard.setClickable(true);
         mainCard.setFocusable(true);
         mainCard.setOnClickListener(this);
      } else if (viewType == 95) {
         mainCard.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.Body, owner.activity.getTheme()));
         mainCard.setRadius(0);
         extraFrame.setVisibility(View.GONE);
         // Type 95 acts as a spacer: with spacingPx 32, mode 0 is 16 px tall and modes above 1 are
         // 64 px. Mode 1 and negative modes keep the inflated params.
         if (owner.viewMode == 0) {
            mainCard.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AGActionBarActivity.spacingPx / 2));
         } else if (owner.viewMode > 1) {
            mainCard.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AGActionBarActivity.spacingPx * 2));
         }
      } else if (viewType == 94) {
         mainCard.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.Body));
         mainCard.setRadius(0);

         extraFrame.setVisibility(View.GONE);
         int finalWidth = AGActionBarActivity.displayMetrics.widthPixels;
         mainCard.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, FrameLayout.LayoutParams.WRAP_CONTENT));

         // Only detailFrame is null-checked; when it exists, detailCard and detailLabel are used
         // as if present too.
         if (detailFrame != null) {
            // The detail card shows only when the owner's tag equals the stored destination id.
            // Example at width 1080: the label is 432 and the card 486, and with the card hidden
            // the label is 864.
            if (PreferenceStore.instance.getDestinationIdOrEmpty().equals(owner.tag)) {
               detailCard.setVisibility(View.VISIBLE);
               detailLabel.getLayoutParams().width = (int) (finalWidth * 0.4F);
               detailCard.getLayoutParams().width = (int) (finalWidth * 0.45F);
            } else {
               detailCard.setVisibility(View.GONE);
               detailLabel.getLayoutParams().width = (int) (finalWidth * 0.8F);
            }
            // Portrait uses 0.375 of the width (1080 gives 405), and landscape uses 0.2 (1920
            // gives 384).
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
               detailFrame.getLayoutParams().height = (int) (finalWidth * 0.375F);
            } else {
               detailFrame.getLayoutParams().height = (int) (finalWidth * 0.2F);
            }
         }
      }
   }

   public void loadPhoto(final String path) {
      if (!path.startsWith("https://") && !path.startsWith("http://")) {
         photoImage.setVisibility(View.GONE);
         return;
      }

      if (owner.isPhone) {
         photoImage.setVisibility(View.GONE);
      } else {
         // The slot is base dimension × scale tall and 1.5 times that wide. Scale is 3 when
         // layoutSizeMode is 1 and 4 otherwise, e.g. base 40 at scale 4 gives 240 × 160.
         int baseSide = owner.activity.getResources().getDimensionPixelSize(R.dimen.layout_size_x);
         // This method shows the frame_photo drawable in the slot; it does not load path into the
         // view.
         photoImage.setImageResource(R.drawable.frame_photo);
         int scale;
         if (AGActionBarActivity.layoutSizeMode == 1) {
            scale = 3;
         } else {
            scale = 4;
         }
         if (owner.viewMode == 1) {
            // Mode 1 uses LinearLayout params, and other modes use FrameLayout params with top and
            // left margins of one spacing.
            photoImage.setLayoutParams(new LinearLayout.LayoutParams((int) ((float) baseSide * scale * 1.5F), baseSide * scale));
         } else {
            photoImage.setLayoutParams(new FrameLayout.LayoutParams((int) ((float) baseSide * scale * 1.5F), baseSide * scale));
            // FrameLayout.LayoutParams extends MarginLayoutParams, so this check passes for the
            // params just set.
            if (photoImage.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
               ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) photoImage.getLayoutParams();
               params.topMargin = params.leftMargin = AGActionBarActivity.spacingPx;
               photoImage.requestLayout();
            }
         }
         // The quality box is revealed together with the photo slot.
         photoImage.setVisibility(View.VISIBLE);
         ((LinearLayout) itemView.findViewById(R.id.box_quality)).setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onClick(View view) {
      if (clickDisabled) {
         return;
      }
      // For the news more-info link node, the link text is recoloured with TextStrong before the
      // node is opened. The view's context must be a HotelInfoServicesActivity for the call that
      // follows.
      if (node != null && node.getId() != null && node.getId().equals("hotelNewsMoreInfoLink")) {
         if (moreLink != null) {
            moreLink.setTextColor(owner.activity.getResources().getColor(R.color.TextStrong, owner.activity.getTheme()));
            moreLink.invalidate();
         }
      }
      ((HotelInfoServicesActivity) view.getContext()).openNode(node.getId(), node.getType());
   }
}
