/*
 * Shows coupons in a one-column grid. The constructor inflates the layout and binds an adapter
 * over the coupons list. setCoupons refills that list from ad actions, wrapping each in an
 * ActionWrapper, then binds a fresh adapter and layout manager and shows the container.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.LabelledImageAdapter;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.json.ActionWrapper;
import com.cyrotia.model.ads.AdsAction;

import java.util.ArrayList;
import java.util.List;

public class CouponView extends LinearLayout {
	
	public RecyclerView couponList;
	public LinearLayout container;
	public GridLayoutManager layoutManager;
	/**
	 * Passed to every adapter created here, so each adapter reads this same list.
	 */
	public final ArrayList<ActionWrapper> coupons = new ArrayList<>();
	
	public CouponView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_coupon_view, this);
		if (isInEditMode()) return;
		container = findViewById(R.id.container);
		TextView header = findViewById(R.id.header);
		couponList = findViewById(R.id.coupon_list);
		// A span count of 1 lays the grid out as a single column.
		layoutManager = new GridLayoutManager(getContext(),1);
		// The context is cast to Activity, so this view must be inflated from an Activity.
		LabelledImageAdapter adapter = new LabelledImageAdapter((Activity) getContext(), coupons);
		couponList.setAdapter(adapter);
		couponList.setLayoutManager(layoutManager);
	}

	public void setCoupons (List<AdsAction> cs) {
		// Null or empty input changes nothing: the previous coupons stay and the container keeps
		// its visibility.
		if (cs != null && !cs.isEmpty()) {
			coupons.clear();
			for (AdsAction a : cs) {
				coupons.add(new ActionWrapper(a));
			}
			couponList = findViewById(R.id.coupon_list);
			layoutManager = new GridLayoutManager(getContext(),1);
			LabelledImageAdapter adapter = new LabelledImageAdapter((Activity) getContext(), coupons);
			couponList.setAdapter(adapter);
			couponList.setLayoutManager(layoutManager);
			// The container is only ever made visible here; its starting visibility comes from the
			// layout.
			container.setVisibility(VISIBLE);
		}
	}
	
}
