/*
 * Handles taps on a route row on behalf of RouteViewHolder. The holder, a current flag, the row
 * position and an action code are fixed when the adapter binds the row.
 */
package app.hotels.adapters;

import android.view.View;

public final class RouteClickListener implements View.OnClickListener {
   public final int action;
   public final RouteViewHolder viewHolder;
   /**
    * For actions 0 and 1 this marks the row as the selected route; for other actions the adapter
    * passes whether the row is expanded.
    */
   public final boolean current;
   public final int position;

   public RouteClickListener(final RouteViewHolder holder, boolean current, int position, int action) {
      this.action = action;
      this.viewHolder = holder;
      this.current = current;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      // actions 0 and 1 select a route, any other action toggles the expanded item
      switch (action) {
         // Cases 0 and 1 behave the same: on the current route they reset to the default route,
         // and on any other row they select that row's route.
         case 0: {
            if (this.current) {
               viewHolder.selectDefaultRoute(view);
            } else {
               viewHolder.selectRoute(this.position, view);
            }
            break;
         }
         case 1: {
            if (this.current) {
               viewHolder.selectDefaultRoute(view);
            } else {
               viewHolder.selectRoute(this.position, view);
            }
            break;
         }
         default: {
            // The old expanded row (activePosition) and this row are both rebound. Example: with
            // row 2 expanded, tapping row 5 sets selectedPosition to 5 and redraws rows 2 and 5;
            // tapping row 2 again sets -1 and collapses it.
            viewHolder.adapter.selectedPosition = this.current ? -1 : position;
            viewHolder.adapter.notifyItemChanged(viewHolder.adapter.activePosition);
            viewHolder.adapter.notifyItemChanged(this.position);
            break;
         }
      }
   }
}
