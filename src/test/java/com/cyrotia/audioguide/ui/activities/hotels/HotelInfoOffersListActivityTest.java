/*
 * Follows one special offer from the list through the offer screen, where an amount and currency
 * are chosen, to its coupon, then to the camera. The camera's shot writes an invoice JSON with a
 * matching JPEG, and the camera then returns to the list. Each screen is built from the intent the
 * one before it started, so the data carried in extras is checked at every step. A second test
 * checks that the confirm button is enabled only for an amount above zero. After each test the
 * offers list is emptied and any invoice files are deleted.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;

import app.monitor.AppState;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The special-offer loop: list, offer with amount and currency, its coupon, the invoice photo, back to the list. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoOffersListActivityTest {

    @After
    public void clearOffers() {
        // The offers list lives in the AppData singleton, so it is emptied for later tests.
        AppData.getInstance().getSpecialOffers().clear();
        File[] invoices = new File(AppState.getStoragePath(), "invoices").listFiles();
        // listFiles returns null when the folder does not exist, which the loop condition allows
        // for.
        for (int i = 0; invoices != null && i < invoices.length; i++) {
            invoices[i].delete();
        }
    }

    @Test
    public void anOfferIsPaidPhotographedAndTheListReturns() throws Exception {
        AppData.getInstance().setNormalStart();
        // Makes the package manager report a camera, so the camera step can be reached.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        AppState.instance = new AppState();
        SpecialOffer offer = new SpecialOffer();
        offer.setShopId("shop-9");
        offer.setTitle("Spa");
        offer.setDiscout(15);
        AppData.getInstance().getSpecialOffers().add(offer);

        HotelInfoOffersListActivity list = Robolectric.buildActivity(HotelInfoOffersListActivity.class).setup().get();
        ListView rows = list.offersListView;
        // One offer was added, so the header is formatted with "1".
        assertEquals(list.getString(R.string.special_offers_above_list, "1"),
                ((TextView) list.findViewById(R.id.headerTitle)).getText().toString());
        // Clicks adapter position 1 with id 1, the row this test expects for its single offer.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

        Intent toOffer = shadowOf(list).getNextStartedActivity();
        HotelInfoOfferActivity offerScreen = Robolectric.buildActivity(HotelInfoOfferActivity.class, toOffer).setup().get();
        // A discount of 15 is shown as "-15" followed by the percentage string.
        assertEquals("-15" + list.getString(R.string.special_offer_percentage), offerScreen.discountView.getText().toString());
        offerScreen.amountInput.setText("20");
        offerScreen.currencySpinner.setSelection(1);
        assertTrue(offerScreen.confirmButton.isEnabled());
        offerScreen.confirmButton.performClick();

        Intent toCoupon = shadowOf(offerScreen).getNextStartedActivity();
        HotelInfoOfferCouponActivity coupon = Robolectric.buildActivity(HotelInfoOfferCouponActivity.class, toCoupon).setup().get();
        // The typed "20" comes back as "20.0", so the amount is carried as a number rather than
        // the typed text.
        assertEquals("20.0", coupon.amountView.getText().toString());
        assertEquals(offerScreen.currencySpinner.getItemAtPosition(1).toString(), coupon.currencyView.getText().toString());
        ViewGroup root = (ViewGroup) coupon.warningLayout.getParent();
        // The coupon is still inside its time, so the last child of the warning layout's parent,
        // the camera button, starts the camera.
        root.getChildAt(root.getChildCount() - 1).performClick();

        Intent toCamera = shadowOf(coupon).getNextStartedActivity();
        HotelInfoCameraActivity camera = Robolectric.buildActivity(HotelInfoCameraActivity.class, toCamera).setup().get();
        assertEquals("shop-9", camera.specialOffer.getShopId());
        camera.shutterButton.performClick();
        assertTrue(camera.pictureTaken);
        assertEquals(View.VISIBLE, camera.resultText.getVisibility());
        // Only the .json files are counted; the picture saved beside each one is checked below.
        File[] invoices = new File(AppState.getStoragePath(), "invoices").listFiles((dir, name) -> name.endsWith(".json"));
        assertEquals(1, invoices.length);
        // The invoice file is read back with Gson as a SpecialOffer, so its fields can be compared
        // with what was entered.
        SpecialOffer invoice = new Gson().fromJson(new String(Files.readAllBytes(invoices[0].toPath()), StandardCharsets.UTF_8), SpecialOffer.class);
        assertEquals("shop-9", invoice.getShopId());
        assertEquals(20f, invoice.getAmount(), 0f);
        assertEquals(coupon.currencyView.getText().toString(), invoice.getCurrrency());
        // The picture uses the same base name as the JSON file, with .jpg in place of .json.
        assertTrue(new File(invoices[0].getPath().replace(".json", ".jpg")).isFile());
        // The return to the list is delayed, so five seconds of looper time pass before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent back = shadowOf(camera).getNextStartedActivity();
        assertEquals(HotelInfoOffersListActivity.class.getName(), back.getComponent().getClassName());
        // Going back to the list also leaves the camera released.
        assertTrue(shadowOf(camera.cameraPreview.getCamera()).isReleased());
    }

    @Test
    public void onlyAnAmountAboveZeroCanBeConfirmed() {
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferActivity.class)
                .putExtra("specialOffer", new SpecialOffer());
        HotelInfoOfferActivity offerScreen = Robolectric.buildActivity(HotelInfoOfferActivity.class, intent).setup().get();
        // With no amount entered the button starts disabled.
        assertFalse(offerScreen.confirmButton.isEnabled());

        // "0.0" parses to zero, which is not above zero, so the button stays disabled; "12.5"
        // enables it.
        offerScreen.amountInput.setText("0.0");
        assertFalse(offerScreen.confirmButton.isEnabled());
        offerScreen.amountInput.setText("12.5");
        assertTrue(offerScreen.confirmButton.isEnabled());
    }
}
