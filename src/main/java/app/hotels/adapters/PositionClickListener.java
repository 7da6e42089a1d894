/*
 * Sends a tap as a tag to the view's context, which must implement TagClickListener. The tag is
 * the one-based position as a string, so position 0 sends "1".
 */
package app.hotels.adapters;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;

public final class PositionClickListener implements View.OnClickListener {
   public final int position;

   public PositionClickListener(final int position) {
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      ((TagClickListener) view.getContext()).onTagClick(view, "" + (this.position + 1));
   }
}
