/*
 * Shows one special offer passed in the launching intent and lets the user enter an amount and
 * pick a currency before moving on to the coupon screen. onCreate binds the views, caps the amount
 * field, fills the currency spinner from a resource array and copies the offer's title and
 * discount into the labels, then records an open action in the user cache. goToCouponActivity is
 * the click handler; it writes the amount, the currency and a validity period into the same offer
 * object and parcels it to HotelInfoOfferCouponActivity. updateButtonState enables confirmation
 * only for a positive amount.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.ActionLog;

import app.listeners.FilterTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HotelInfoOfferActivity extends AGActionBarActivity
{
    /*-------( Activity members )-----*/
    public SpecialOffer specialOffer;

    /*-------( UI members )-----*/
    public TextView titleView5, discountText, minAmountView, discountView;
    public EditText amountInput;
    public ImageView offerImage;
    public Button confirmButton;
    public Spinner currencySpinner;
    public static final int defaultIndex = 0;

    /*-------( Activity overrides )-----*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotels_offer_screen);

        /*-------( set toolbar title )-----*/
        updateToolbarTitle(getResources().getString(R.string.app_menu_hotel_offers_header));

        // All view binding happens inside the extras check, so without extras the view fields stay
        // null and only the layout and the toolbar title are set.
        Bundle extras = getIntent().getExtras();

        /*-------( get the current item )-----*/
        if (extras != null)
        {
            specialOffer = extras.getParcelable("specialOffer");

            titleView5 = (TextView) findViewById(R.id.titleView);
            offerImage = (ImageView) findViewById(R.id.offerImage);
            discountText = (TextView) findViewById(R.id.discountText);
            minAmountView = (TextView) findViewById(R.id.minAmountText);
            discountView = (TextView) findViewById(R.id.discountAmountText);
            amountInput = (EditText) findViewById(R.id.amountEditView);
            confirmButton = (Button) findViewById(R.id.confirmButton);

            // filter user input
            List<InputFilter> filters = new ArrayList<InputFilter>();
            // Copies the filters the field already has, so the length cap is added to them instead
            // of replacing them.
            filters.addAll(Arrays.asList(amountInput.getFilters()));
            // Limits the amount text to 10 characters.
            filters.add(new InputFilter.LengthFilter(10));
            InputFilter[] myFilterArray = new InputFilter[filters.size()];
            myFilterArray = filters.toArray(myFilterArray);
            amountInput.setFilters(myFilterArray);

            currencySpinner = (Spinner) findViewById(R.id.currencySpinner);

            // activate confirm button if input amount
            updateButtonState();

            // The field is still empty at this point, so the updateButtonState call above leaves
            // the button disabled.
            amountInput.addTextChangedListener(new FilterTextWatcher(this, 4));

            // fill list with currencies
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.currency_array, R.layout.item_spinner_custom);
            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_custom);

            currencySpinner.setAdapter(adapter);

            /*-------( show offer image, if applicable )-----*/
            if (AppData.getInstance().checkSpecialOfferImage(specialOffer))
            {
                offerImage.setImageDrawable(AppData.getInstance().getImageByName(specialOffer.getImage()));
                offerImage.setVisibility(View.VISIBLE);
            }

            /*-------( fill in fields with current offer content )-----*/
            if (specialOffer != null)
            {
                // The minimum-amount label set below is formatted with the constant 5, not a value
                // from the offer.
                titleView5.setText(specialOffer.getTitle());
                // set discount
                discountText.setText(getString(R.string.special_offer_discount_short, specialOffer.getDiscout() + ""));
                // set min amount
                minAmountView.setText(getString(R.string.special_offers_min_amount, 5 + ""));
                // set discount
                final String discountText = "-" + specialOffer.getDiscout() + getString(R.string.special_offer_percentage);
                // The local String declared just above shadows the discountText field, so here the
                // name means text such as "-15" followed by the percentage string for a discount
                // of 15.
                discountView.setText(discountText);
            }
        }

        // save user action
        if (specialOffer != null)
        {
            // Logged only when an offer was parcelled in, stamped with the current epoch
            // milliseconds; the object id is the offer's shop id, not an offer id.
            ActionLog log = new ActionLog();
            log.setDate(new Date().getTime());
            log.setObjecttype(ActionLog.ObjectType.SpecialOffer);
            log.setObjectAction(ActionLog.ObjectAction.Open);
            log.setObjectId(specialOffer.getShopId());

            UserCacheDb.getInstance(this).saveActionLog(log);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right on back, the reverse of the left slide used when moving forward
        // to the coupon screen.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /*-------( Listener )-----*/
    public void goToCouponActivity(View view){

        // Empty text gives 0; otherwise text such as "12.5" parses to 12.5f.
        float amount;
        if(amountInput.getText().toString().isEmpty()){
            amount = 0;
        } else {
            amount = Float.parseFloat(amountInput.getText().toString());
        }

        specialOffer.setAmount(amount);
        // Stores the string form of the selected spinner item, the label taken from the currency
        // array.
        specialOffer.setCurrrency(currencySpinner.getSelectedItem()+"");

        // coupon stays valid for five minutes
        specialOffer.setValidMillisecond(1000*60*5);

        // The offer was changed in place and is parcelled now, so the coupon screen receives the
        // amount, the currency and a validity of 1000 × 60 × 5 = 300000 ms.
        Intent intentCoupon = new Intent(this, HotelInfoOfferCouponActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("specialOffer", specialOffer);
        intentCoupon.putExtras(extras);
        startActivity(intentCoupon);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /*-------( Helpers )-----*/
    public final void updateButtonState() {
        // Disabled for empty text or a value of zero or below: "0" and "0.0" disable it, "3"
        // enables it.
        if (amountInput.getText().toString().isEmpty() || Float.parseFloat(amountInput.getText().toString()) <= 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

}
