/*
 * Holds the views for one CityAdapter item and turns a country-card click into a selection on the
 * shared adapter. The constructor looks up only rowContainer for view type 4 and the card views
 * for every other type; onClick parses the card's position_code tag, updates the adapter's
 * selection fields and forwards the tag with the previous position appended to the activity.
 */
package app.hotels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ClickRouter;
import app.listeners.CountryRecord;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import crashlog.FileLogger;

public final class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final CityAdapter adapter;
	public LinearLayout backgroundLayout;
	public TextView countryName;
	public CountryRecord currentCity;
	public LayoutInflater inflater;
	public LinearLayout rowContainer;
	public RelativeLayout cardLayout = null;
	public LinearLayout headerLayout = null;
	public LinearLayout footerLayout = null;
	/**
	 * The adapter attaches this to every city image in an expanded row.
	 */
	public final ClickRouter clickListener = new ClickRouter(this, 4);

	public CityViewHolder(CityAdapter adapter, View view, int viewType) {
		super(view);
		this.adapter = adapter;
		// Expanded rows need only rowContainer; the card fields stay null.
		if (viewType == 4) {
			this.rowContainer = view.findViewById(R.id.extendedRawContainer);
			return;
		}
		// An exception in these lookups is swallowed, leaving the fields after it unset.
		try {
			this.headerLayout = view.findViewById(R.id.countryCardHeader);
			this.cardLayout = (RelativeLayout) view.findViewById(R.id.countryCard);
			this.footerLayout = view.findViewById(R.id.countryCardFooter);
			this.backgroundLayout = view.findViewById(R.id.countryCardBackgroundLayout1);
			this.countryName = view.findViewById(R.id.countryCardName);
			RelativeLayout relativeLayout = this.cardLayout;
			if (relativeLayout != null) {
				relativeLayout.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	@Override 
	public void onClick(View v) {
		CityAdapter adapter = this.adapter;
		try {
			adapter.previousPosition = adapter.selectedPosition;
			adapter.selectedTag = (String) v.getTag();
			// E.g. tag 3_AB sets selectedPosition to 3 and sends 3_AB_-1 on the first click; a tag
			// without a numeric prefix throws and is logged.
			adapter.selectedPosition = Integer.parseInt(adapter.selectedTag.split("_")[0]);
			adapter.selectedCity = (CountryRecord) CityAdapter.getValueAt(adapter.cities, adapter.selectedPosition);
			String tag = adapter.selectedTag + "_" + adapter.previousPosition;
			HotelInfoStartPageActivity activity = adapter.activity;
			if (activity != null) {
				activity.onTagClick(v, tag);
			}
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e);
		}
	}
}
