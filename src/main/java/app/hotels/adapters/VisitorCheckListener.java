/*
 * Reacts to a checkbox change in one of two ways, chosen by mode. Mode 0 expects a
 * VisitorViewHolder as owner: it stores the new checked state on that holder's visitor, saves it
 * through FootprintHelper and refreshes the select-all icon. Any other mode expects a
 * HotelInfoPOIBusinessActivity and shows or hides its recyclerView.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.CompoundButton;

import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.model.Visitor;

public final class VisitorCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    /**
     * Its type must match mode, because each branch casts it without checking.
     */
    public final Object owner;
    public VisitorCheckListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0:
                VisitorViewHolder visitorViewHolder = (VisitorViewHolder) owner;
                MyVisitorsActivity secondaryHost = visitorViewHolder.adapter.secondaryHost;
                // Without a secondaryHost the change is neither written to the visitor nor saved,
                // even though the box still shows the new state.
                if (secondaryHost != null) {
                    Visitor visitor = visitorViewHolder.visitor;
                    visitor.setChecked(isChecked);
                    FootprintHelper.updateVisitor(visitor);
                    secondaryHost.updateSelectAllIcon();
                }
                break;
            default:
                HotelInfoPOIBusinessActivity businessActivity = (HotelInfoPOIBusinessActivity) owner;
                // Checked shows the business list, and unchecked removes it from the layout with
                // GONE.
                if (isChecked) {
                    int visible = View.VISIBLE;
                    businessActivity.recyclerView.setVisibility(visible);
                }
                else {
                    int gone = View.GONE;
                    businessActivity.recyclerView.setVisibility(gone);
                }
                break;
        }
    }
}
