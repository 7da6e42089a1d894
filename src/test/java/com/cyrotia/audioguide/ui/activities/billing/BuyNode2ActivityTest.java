/*
 * Checks the node purchase screen under Robolectric. Before each test, preference maps tie node n1
 * to store product prod1 and prod1 to the price 1.99, and then the screen opens for n1. One test
 * reads the shown price, buys, and expects the purchase error toast with n1 left out of the bought
 * nodes. The other removes every network first and expects the no-connection toast.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.PaidPartner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BuyNode2ActivityTest {

    private BuyNode2Activity activity;

    /**
     * Runs before each test, so each test gets a newly built screen. Both maps are written before
     * the activity is built because the price must already show once setup() returns.
     */
    @Before
    public void openTheShop() {
        PaidPartner.load(2);
        // The first test expects 1.99 for node n1, and that price is reached through product prod1
        // in the second map.
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("n1", "prod1"), "payNodesInGoogle");
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("prod1", "1.99"), "payNodesPrice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyNode2Activity.class).putExtra("nodeId", "n1");
        activity = Robolectric.buildActivity(BuyNode2Activity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the toast's text. A TextView returns its text, a ViewGroup is
     * searched child by child with the first non-null result winning, and any other view gives
     * null. The loop condition re-checks instanceof so a plain View is never cast.
     */
    private static String toastText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = toastText(((ViewGroup) v).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    @Test
    public void showsThePriceAndBuyingThroughTheStoreEndsUnpaid() {
        assertEquals("PRICE: 1.99", ((TextView) activity.findViewById(R.id.buy_node_price)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_button).getVisibility());

        // buy receives the button as its clicked view, as a click handler would.
        activity.buy(activity.findViewById(R.id.buy_button));

        assertEquals(activity.getString(R.string.error_purchase), toastText(ShadowToast.getLatestToast().getView()));
        // After the failed purchase, boughtNodesMap has no n1 key, so the node stays unpaid.
        assertFalse(PreferenceStore.instance.getStringMap("boughtNodesMap").containsKey("n1"));
    }

    @Test
    public void withoutNetworkBuyingIsRefused() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network cleared, buy shows the no-connection toast instead of the purchase
        // error. Here the toast's text is read directly.
        shadowOf(cm).clearAllNetworks();

        activity.buy(activity.findViewById(R.id.buy_button));

        assertEquals(activity.getString(R.string.bill_toast_for_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
