/*
 * Displays the coupon for an offer handed over by the offer screen and runs a CouponCountdownTimer
 * started with the offer's validity in milliseconds. The offer comes from the intent extras, or
 * from the saved state when the screen is recreated. onSaveInstanceState writes validMillis into
 * the offer before parcelling it back under the same key. goToCamera treats a visible warning
 * layout as an expired coupon; otherwise it passes the offer to HotelInfoCameraActivity if the
 * device has a camera. onDestroy cancels the timer.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.monitor.AppState;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class HotelInfoOfferCouponActivity extends AGActionBarActivity
{
    /*-------( Activity members )-----*/
    public SpecialOffer specialOffer;
    public long validMillis;
    /**
     * Kept in a field so onDestroy can cancel the countdown that onCreate started.
     */
    private CouponCountdownTimer ct;

    /*-------( UI members )-----*/
    public TextView titleView6, discountView, amountView, currencyView, headerView;
    public LinearLayout contentLayout;
    public LinearLayout warningLayout;

    /*-------( Activity overrides )-----*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotels_offer_coupon_screen);

        /*-------( set toolbar title )-----*/
        updateToolbarTitle(getResources().getString(R.string.app_menu_hotel_offers_header));

        Bundle extras = getIntent().getExtras();

        titleView6 = (TextView) findViewById(R.id.titleView);
        discountView = (TextView) findViewById(R.id.discountText);
        amountView = (TextView) findViewById(R.id.amountText);
        currencyView = (TextView) findViewById(R.id.currencyText);
        headerView = (TextView) findViewById(R.id.textView8);
        contentLayout = (LinearLayout) findViewById(R.id.layoutCouponInner);
        warningLayout = (LinearLayout) findViewById(R.id.layoutWarning);

        TextView warningView = (TextView) findViewById(R.id.warningText);
        // The warning text is formatted with the platform's localized "OK" label.
        warningView.setText(getString(R.string.special_offer_warning, getString(android.R.string.ok)));

        /*-------( get passed arguments )-----*/
        if (extras != null)
        {
            specialOffer = extras.getParcelable("specialOffer");
        }
        /*-------( or later when screen recreated e.g. by rotation )-----*/
        if (savedInstanceState != null)
        {
            // This check runs after the extras, so on recreation the saved copy, with its stored
            // validity, replaces the offer from the intent.
            specialOffer = savedInstanceState.getParcelable("specialOffer");
        }

        /*-------( fill in fields )-----*/
        if (specialOffer != null)
        {
            titleView6.setText(specialOffer.getTitle());
            discountView.setText(specialOffer.getDiscout()+"");
            amountView.setText(specialOffer.getAmount()+"");
            currencyView.setText(specialOffer.getCurrrency());
        }

        // After recreation the timer starts from the validity saved in onSaveInstanceState, not
        // from the value in the intent.
        ct = new CouponCountdownTimer(this, specialOffer.getValidMilliseconds());
        ct.start();


    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        if (ct != null) {
            // Cancels the countdown whenever the screen is destroyed, including before a rotation
            // builds a new one with a fresh timer.
            ct.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // save object parcelable for later usage
        specialOffer.setValidMillisecond(validMillis);
        // The validity written just above travels in this parcel and is read back by the next
        // onCreate.
        savedInstanceState.putParcelable("specialOffer", specialOffer);

        super.onSaveInstanceState(savedInstanceState);
    }

    /*-------( Listener )-----*/
    public void goToCamera(View v){

        // A visible warning layout counts as the expired state: the user gets a toast and no
        // camera screen opens.
        if(warningLayout.getVisibility() == View.VISIBLE) {

            Toast.makeText(getBaseContext(), getString(R.string.coupon_expired_warning), Toast.LENGTH_LONG).show();
        } else {

            if (AppState.instance.hasCamera()) {
                Intent intentCamera = new Intent(this, HotelInfoCameraActivity.class);
                // If a camera activity is already in the task, CLEAR_TOP finishes the activities
                // above it instead of stacking another copy.
                intentCamera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle extras = new Bundle();
                extras.putParcelable("specialOffer", specialOffer);
                intentCamera.putExtras(extras);
                startActivity(intentCamera);
            } else {
                Toast.makeText(this, R.string.no_camera_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void goBack(View v){
        // Routing through onBackPressed gives the on-screen back button the same slide animation
        // as the system back key.
        this.onBackPressed();
    }

}
