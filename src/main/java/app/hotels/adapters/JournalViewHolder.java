/*
 * View holder for the partner history list, with three layouts chosen by viewType: 1 is a header,
 * 2 is a large card, and any other value is a small card. The constructor looks up the views for
 * that layout and registers itself as their click listener. It sizes the card from config.ratio
 * and sets a foreground drawable. Clicks are debounced through a timestamp stored on the adapter
 * and shared by all its holders, then forwarded by tag to the hosting activity.
 */
package app.hotels.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;

public final class JournalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final PartnerHistoryAdapter adapter;
	
	public CardView cardSmall;
	public CardView cardLarge;
	public LinearLayout container;
	public LinearLayout containerSmall;
	public TextView titleText;
	public TextView subtitleText;
	public TextView dateText;
	public ImageView imageView;
	public CardView cardBadge;

	public TextView headerText;
	
	public final static int defaultViewType = 0;

	public JournalViewHolder(PartnerHistoryAdapter adapter, View card, int viewType, Tuning config) {
		super(card);
		this.adapter = adapter;
		
		// A header holder sets only headerText; every card field stays null.
		if (viewType == 1) {
			// header
			headerText = (TextView) card.findViewById(R.id.header_title);
		} else if (viewType == 2) {
			// large item
			cardLarge = (CardView) card.findViewById(R.id.journal_item_large_card);
			cardLarge.setOnClickListener(this);
			container = (LinearLayout) card.findViewById(R.id.journal_item_layout);
			container.setOnClickListener(this);
			titleText = (TextView) card.findViewById(R.id.journal_item_title);
			subtitleText = (TextView) card.findViewById(R.id.journal_item_subtitle);
			dateText = (TextView) card.findViewById(R.id.journal_item_right_label);
			imageView = (ImageView) card.findViewById(R.id.journal_item_image);
			// expanded card click handler
			cardLarge.setOnClickListener(this);
			cardLarge.setClickable(true);
	        // Card height is a fraction of config.ratio, truncated to int: with ratio 1000 it is
	        // 700 px in adapter mode 2 and 600 px otherwise.
	        if (adapter.mode == 2) {
	            if (cardSmall != null) {
	               	cardSmall.getLayoutParams().height = (int) (config.ratio * 0.7f);
	            }
	           	cardLarge.getLayoutParams().height = (int) (config.ratio * 0.7f); // make card view size propotional to the screen for info
			} else {
	            if (cardSmall != null) {
	               	cardSmall.getLayoutParams().height = (int) (config.ratio * 0.6f);
	            }
	           	cardLarge.getLayoutParams().height = (int) (config.ratio * 0.6f); // make card view size propotional to the screen for info
			}
			cardLarge.setForeground(adapter.activity.getResources().getDrawable(R.drawable.foreground));
			cardBadge = (CardView) card.findViewById(R.id.journal_item_text_new);
		} else {
			// small item
			cardSmall = (CardView) card.findViewById(R.id.journal_item_small_card);
			cardSmall.setOnClickListener(this);
			container = (LinearLayout) card.findViewById(R.id.journal_item_layout);
			container.setOnClickListener(this);
			containerSmall = (LinearLayout) card.findViewById(R.id.journal_item_text_container);
			containerSmall.setOnClickListener(this);
			titleText = (TextView) card.findViewById(R.id.journal_item_title);
			subtitleText = (TextView) card.findViewById(R.id.journal_item_subtitle);
			dateText = (TextView) card.findViewById(R.id.journal_item_right_label);
			imageView = (ImageView) card.findViewById(R.id.journal_item_image);
	        if (adapter.mode == 2) {
	           	cardSmall.getLayoutParams().height = (int) (config.ratio * 0.7f); // make card view size propotional to the screen for info
	            if (cardLarge != null) {
	               	cardLarge.getLayoutParams().height = (int) (config.ratio * 0.7f);
	            }
			} else {
	           	cardSmall.getLayoutParams().height = (int) (config.ratio * 0.6f); // make card view size propotional to the screen for info
	            if (cardLarge != null) {
	               	cardLarge.getLayoutParams().height = (int) (config.ratio * 0.6f);
	            }
			}
			cardSmall.setForeground(adapter.activity.getResources().getDrawable(R.drawable.foreground));
			cardBadge = (CardView) card.findViewById(R.id.journal_item_text_new);
		}
	}

	@Override public void onClick(View view) {
		// Only views with a tag react, and that tag must be a String for the cast when it is
		// forwarded.
		if (view != null && view.getTag() != null) {
			long clickTime = System.currentTimeMillis();
			// The window is measured from the last accepted click, on any holder of this adapter.
			// With the timestamp at 10000, a click at 11500 is dropped and leaves the timestamp
			// unchanged, while a click at 12000 is accepted.
			if (clickTime - adapter.timestamp < 2000) {
				return;
			}
			adapter.timestamp = clickTime;		
	
			Context context = view.getContext();
	        // In any other context the click is still counted for the debounce, but nothing else
	        // happens.
	        if (context instanceof HotelInfoPartnersHistoryActivity) {
				((HotelInfoPartnersHistoryActivity) context).onTagClick(view, (String) view.getTag());
	        }
		}
	}
}
