package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;

public final class VisitorsClickListener implements View.OnClickListener {
    public final int action;
    public final MyVisitorsActivity activity;

    // Action 0 saves a visit for the checked visitors; any other action opens
    // VisitorEditActivity with a null visitor id to create a new visitor.
    public VisitorsClickListener(MyVisitorsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 0:{
                // Checked visitors
                ArrayList checkedVisitors = MyVisitorsActivity.getCheckedVisitors();
                // An empty selection only shows a toast; nothing is saved and the scanner is not
                // started.
                if( checkedVisitors.isEmpty() ) {
                    AGActionBarActivity.showToast( this.activity.getString( R.string.tap_at_least_one_visitor ));
                } else if( FootprintHelper.getFootprintQR() != null ) {
                    // the QR code is known: save the visit of the checked visitors
                    this.activity.saveVisit( checkedVisitors );
                } else {
                    // launch the QR scanner to get the QR code
                    Intent intent = new Intent(this.activity, HotelInfoQRScanActivity.class );
                    // The scanner's result comes back to this activity's onActivityResult with
                    // request code 111.
                    this.activity.startActivityForResult(intent, 111 );
                }

                break;
            }
            default:{

                Intent intent = new Intent(this.activity, VisitorEditActivity.class);
                Bundle extras = new Bundle();
                // The key is present with a null value; Bundle.getString returns null for it just
                // as for a missing key.
                extras.putString("visitorId", null);

                intent.putExtras(extras);
                this.activity.startActivity( intent );
            }
        }
    }
}
