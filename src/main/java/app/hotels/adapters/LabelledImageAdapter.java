/*
 * Binds a list of labelled images, each with a picture, a title and an optional edit action, and
 * routes clicks through LabelledImageViewHolder to a TagClickListener. The item whose id is
 * plusRoute gets its own colours, icon and a hidden action button, while every other item is set
 * back to the default style, because holders are reused across positions.
 */
package app.hotels.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ClickRouter;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.RouteSelectionListener2;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;

public final class LabelledImageAdapter extends RecyclerView.Adapter {

	public final Context context;

	public final ArrayList items;

	/**
	 * Receives clicks; it is null after the Activity constructor, in which case the holder falls
	 * back to the view's context.
	 */
	public TagClickListener owner = null;

	/**
	 * Item layout; when set to null, onCreateViewHolder inflates the v4 layout instead.
	 */
	public Integer layoutId = null;

	public LabelledImageAdapter(Activity activity, ArrayList arrayList) {
		this.context = activity;
		this.items = arrayList;
		this.layoutId = R.layout.labelled_image_recycler_item_v3;
	}

	public LabelledImageAdapter(Context context2, ArrayList arrayList, int i, TagClickListener tagClickListener) {
		this.context = context2;
		this.items = arrayList;
		this.layoutId = Integer.valueOf(i);
		this.owner = tagClickListener;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		LabelledImageViewHolder recyclerAdapterMgc = (LabelledImageViewHolder) viewHolder;
		LabelledImageAdapter labelledImageAdapter = recyclerAdapterMgc.adapter;
		recyclerAdapterMgc.item = (ILabelledImage) labelledImageAdapter.items.get(i);
		// The image is looked up by the item's img name; on a null result the view is left as it
		// is, except that items other than plusRoute then get the default route icon below.
		Drawable d = AppData.getInstance().getImageByName(recyclerAdapterMgc.item.getImg(), recyclerAdapterMgc.imageView);
		if (recyclerAdapterMgc.imageView != null && d != null) {
			recyclerAdapterMgc.imageView.setImageDrawable(d);
			recyclerAdapterMgc.imageView.setVisibility(View.VISIBLE);
		}
		if (recyclerAdapterMgc.titleView != null) {
			recyclerAdapterMgc.titleView.setText(recyclerAdapterMgc.item.getName());
		}
		if (recyclerAdapterMgc.selectionView != null) {
			recyclerAdapterMgc.selectionView.setOnClickListener(recyclerAdapterMgc);
		}
		// The action button gets a click router only when the owner is a RouteSelectionListener2.
		if (!(recyclerAdapterMgc.actionButton == null || recyclerAdapterMgc.item == null || labelledImageAdapter.owner == null || !(labelledImageAdapter.owner instanceof RouteSelectionListener2))) {
			recyclerAdapterMgc.actionButton.setOnClickListener(new ClickRouter(recyclerAdapterMgc, 5));
		}
		// The plusRoute style needs all four views; if any is missing, the item falls through to
		// the default style.
		if (!(recyclerAdapterMgc.actionButton == null || recyclerAdapterMgc.imageView == null || recyclerAdapterMgc.selectionView == null || recyclerAdapterMgc.titleView == null || recyclerAdapterMgc.item == null || !"plusRoute".equals(recyclerAdapterMgc.item.getId()))) {
			if (recyclerAdapterMgc.selectionView instanceof CardView) {
				((CardView) recyclerAdapterMgc.selectionView).setCardBackgroundColor(this.context.getResources().getColor(R.color.standardLightBlueColor));
			}
			recyclerAdapterMgc.titleView.setTextColor(this.context.getResources().getColor(R.color.white500));
			recyclerAdapterMgc.imageView.setImageResource(R.drawable.ic_route_regional_light);
			recyclerAdapterMgc.actionButton.setVisibility(View.GONE);
			return;
		}
		// Default style, set on every bind so a holder that last showed plusRoute does not keep
		// its blue card, white title or hidden button.
		if (!(recyclerAdapterMgc.selectionView == null || !(recyclerAdapterMgc.selectionView instanceof CardView))) {
			((CardView) recyclerAdapterMgc.selectionView).setCardBackgroundColor(this.context.getResources().getColor(R.color.white500));
		}
		if (recyclerAdapterMgc.titleView != null) {
			recyclerAdapterMgc.titleView.setTextColor(this.context.getResources().getColor(R.color.primaryOrangeColorDark));
		}
		if (recyclerAdapterMgc.imageView != null && d == null) {
			recyclerAdapterMgc.imageView.setImageResource(R.drawable.ic_route_regional);
		}
		if (recyclerAdapterMgc.actionButton != null) {
			recyclerAdapterMgc.actionButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View inflate;
		if (this.layoutId != null) {
			inflate = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutId.intValue(), viewGroup, false);
		} else {
			inflate = androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.labelled_image_recycler_item_v4, viewGroup, false);
		}
		return new LabelledImageViewHolder(this, inflate);
	}
}
