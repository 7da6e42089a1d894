/*
 * A horizontal strip of attachments for one case id. showAttachments does nothing for a null or
 * empty list; otherwise it shows the view and list and sets a new ImagesRecyclerAdapter, which
 * gets a TagItemListener and a flag from GlobalSearchHelper saying whether the case is a hotel
 * item.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.ImagesRecyclerAdapter;

import app.listeners.TagItemListener;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;

import java.util.List;

public class PdfAttachmentsView extends LinearLayout {

	public final Context context;
	public RecyclerView attachmentList;
	
	public PdfAttachmentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.hotel_miscdoclist, this, true);

		// In the layout editor preview the list is not looked up.
		if (isInEditMode()) {
			return;
		}

		attachmentList = (RecyclerView) findViewById(R.id.attachments_list);

	}
	public final void showAttachments(String caseId, List attachments) {
		// With no attachments the view's visibility is left unchanged.
		if (attachments == null || attachments.isEmpty()) {
			return;
		} else {
			setVisibility(VISIBLE);
			attachmentList.setVisibility(VISIBLE);
			attachmentList.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
		}
		// The listener gets this view, the case id, the same list and code 1, so click handling
		// can resolve items against the list shown.
		TagItemListener listener = new TagItemListener(this,caseId,attachments,1);
		GlobalSearchHelper.isHotelItem(caseId);
		boolean isHotel = GlobalSearchHelper.isHotelItem(caseId);
		attachmentList.setAdapter(new ImagesRecyclerAdapter(listener,attachments,isHotel));

	}

}
