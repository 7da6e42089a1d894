/*
 * Handles clicks in two modes chosen by constructor. Mode 0 makes single-choice answer selection
 * within a question's answers container. Every child row's icons are reset, then the clicked
 * answer is selected, replaced or deselected, and the question's selected ids are updated to
 * match. Mode 1 reads a spinner's current item and opens the hotel map for it, or with null when
 * there is nothing to use.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.dispatch3.TaggedHolder;

import java.util.List;
import java.util.TreeMap;

public final class SelectionClickListener implements View.OnClickListener
	{
		public final ViewGroup container;
		/**
		 * The highlighted answer row in mode 0, or the key map in mode 1.
		 */
		public final Object target;
		/**
		 * The question holder in mode 0, or the TaggedHolder that opens the map in mode 1.
		 */
		public final Object source;
		public final int mode;
		
		public SelectionClickListener(final QuestionViewHolder source, final LinearLayout container, final RelativeLayout target) {
			super();
			this.mode = 0;
			this.source = source;
			this.container = (ViewGroup)container;
			this.target = target;
		}
		
		public SelectionClickListener(final Spinner container, final TreeMap target, final TaggedHolder source) {
			super();
			this.mode = 1;
			this.container = (ViewGroup)container;
			this.target = target;
			this.source = source;
		}
		
		@Override
		public final void onClick(final View view) {
			switch (mode) {
			case 0: {
					final int childCount = this.container.getChildCount();
					int i = 0;
					QuestionViewHolder holder;
					while (true) {
						holder = (QuestionViewHolder) this.source;
						if (i >= childCount) {
							break;
						}
						final RelativeLayout relativeLayout = (RelativeLayout)this.container.getChildAt(i);
						// Each answer row is tagged with its answer id string; its tint icon has
						// id hashCode + 1 and its check icon has id hashCode + 2.
						final String s = (String)relativeLayout.getTag();
						final ImageView imageView = (ImageView)relativeLayout.findViewById(s.hashCode() + 1);
						final ImageView imageView2 = (ImageView)relativeLayout.findViewById(s.hashCode() + 2);
						if (imageView != null) {
							imageView.setColorFilter(Color.parseColor(holder.adapter.blockColor));
						}
						if (imageView2 != null) {
							imageView2.setVisibility(View.GONE);
						}
						++i;
					}
					// The clicked view's tag is the chosen answer id, while the icons lit below
					// are looked up inside the target row.
					final String s2 = (String)view.getTag();
					final List<String> selectedAnswerIds = holder.question.getSelectedAnswerIds();
					final RelativeLayout targetLayout = (RelativeLayout)this.target;
					if (selectedAnswerIds != null && !holder.question.getSelectedAnswerIds().isEmpty()) {
						// Only the first stored id is compared and the whole list is cleared, so
						// at most one id remains. With ["a"] stored, clicking "a" leaves it empty
						// (deselected), while clicking "b" stores ["b"] and lights its icons.
						final String anObject = (String)holder.question.getSelectedAnswerIds().get(0);
						holder.question.getSelectedAnswerIds().clear();
						if (!anObject.equals(s2)) {
							final ImageView imageView3 = (ImageView)targetLayout.findViewById(s2.hashCode() + 1);
							final ImageView imageView4 = (ImageView)targetLayout.findViewById(s2.hashCode() + 2);
							if (imageView3 != null) {
								imageView3.setColorFilter(Color.parseColor(holder.adapter.iconColor));
							}
							if (imageView4 != null) {
								imageView4.setVisibility(View.VISIBLE);
							}
							holder.question.getSelectedAnswerIds().add(s2);
						}
					}
					else {
						final ImageView imageView5 = (ImageView)targetLayout.findViewById(s2.hashCode() + 1);
						final ImageView imageView6 = (ImageView)targetLayout.findViewById(s2.hashCode() + 2);
						if (imageView5 != null) {
							imageView5.setColorFilter(Color.parseColor(holder.adapter.iconColor));
						}
						if (imageView6 != null) {
							imageView6.setVisibility(View.VISIBLE);
						}
						// With no stored selection, the clicked answer is simply selected.
						holder.question.getSelectedAnswerIds().add(s2);
					}
					return;
				}
			default: {
					final Object selectedItem = ((Spinner)this.container).getSelectedItem();
					final TaggedHolder taggedHolder = (TaggedHolder) this.source;
					// An empty string counts as no selection.
					if (selectedItem != null && selectedItem.toString().length() > 0) {
						final TreeMap map = (TreeMap)this.target;
						if (!map.isEmpty()) {
							final String key = selectedItem.toString();
							final String mapped = (String)map.get(key);
							// the selected key itself is handed on, not the mapped value
							taggedHolder.openHotelMap(key);
							return;
						}
					}
					// Reached when nothing usable is selected or the map is empty; the map is
					// opened with null.
					taggedHolder.openHotelMap(null);
					return;
				}
			}
		}
	}
