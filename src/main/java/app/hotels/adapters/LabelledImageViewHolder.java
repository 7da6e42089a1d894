/*
 * Caches the four item views of a LabelledImageAdapter row and passes a click on the selection
 * view to a TagClickListener with the item's id.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

public final class LabelledImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public final LabelledImageAdapter adapter;

	public final ImageView actionButton;
	public final ImageView imageView;
	public ILabelledImage item;
	public final View selectionView;
	public final TextView titleView;

	public LabelledImageViewHolder(LabelledImageAdapter labelledImageAdapter, View view) {
		super(view);

		this.adapter = labelledImageAdapter;

		// Any of these can be null when the layout lacks that id; the adapter checks each before
		// use.
		this.selectionView = view.findViewById(R.id.labelledImageSelectionView);
		this.titleView = (TextView) view.findViewById(R.id.labelledImageTitle);
		this.imageView = (ImageView) view.findViewById(R.id.labelledImageImg);
		this.actionButton = (ImageView) view.findViewById(R.id.labelledImageEditAction);
	}

	@Override
	public void onClick(View view) {
		// Without an owner, the view's context must implement TagClickListener, or the cast throws
		// ClassCastException.
		TagClickListener tagClickListener = this.adapter.owner;
		if (tagClickListener != null) {
			tagClickListener.onTagClick(view, this.item.getId());
			return;
		}
		((TagClickListener) view.getContext()).onTagClick(view, this.item.getId());
	}
}
