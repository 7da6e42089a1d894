/*
 * Holds the views of one HotelIntroMenuAdapter row, looking up either the video views or the card
 * views according to the view type passed as tag; fields for the other kind stay null. The adapter
 * fills item while binding, and a card click reads it to forward the item's idx to the hosting
 * activity.
 */
package app.hotels.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

public final class HotelIntroMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    
    public final HotelIntroMenuAdapter adapter;
    public ScreenItem item;
    public CardView card;
    public TextView title;
    public ImageView cardImage;
    public ImageView videoThumbnail;
    public LinearLayout videoLayout;
    public RelativeLayout videoContainer;

    public HotelIntroMenuViewHolder(HotelIntroMenuAdapter adapter, View v, int tag) {
        super(v);
        this.adapter = adapter;
                    
        if (tag == 1) {
            videoContainer = ((RelativeLayout) v.findViewById(R.id.intro_video_container));
            // The container is forced to full width and content height regardless of what the
            // layout file says.
            videoContainer.getLayoutParams().height  = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoThumbnail = ((ImageView) v.findViewById(R.id.intro_video_thumbnail));
            TextView video_title = ((TextView) v.findViewById(R.id.intro_video_title));
            videoLayout = ((LinearLayout) v.findViewById(R.id.intro_video_layout));

            // The video row shows no title.
            video_title.setVisibility(View.GONE);
        } else {
            card = (CardView) v.findViewById(R.id.card_view);
            title = (TextView) v.findViewById(R.id.intro_menu_title);
            cardImage = (ImageView) v.findViewById(R.id.intro_menu_card_image);
            // Only card rows get the click listener; video rows handle clicks through the
            // adapter's handler.
            card.setOnClickListener(this);
        }
        
    }
    
    @Override
    public final void onClick(View v) {
    
        // An idx of 0 means the card has no target and the click is ignored; any other value is
        // sent as a string, and only when the context is the menu activity.
        int tag = item.idx;
        if (tag != 0) {
            Context context = v.getContext();
            if (context instanceof HotelInfoIntroFromMenuActivity)
                ((HotelInfoIntroFromMenuActivity) context).onTagClick(v, "" + tag);
        }
        
    }
}
