package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.billing.BuyNode2Activity;
import com.cyrotia.audioguide.ui.activities.billing.SubsPayWall2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class WebActivityForHtmlCustomNodePaywallTest {

    /** A page that finishes in onCreate is not started further, as on a device. */
    private static ActivityController<WebActivityForHtmlCustomNode> page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class)
                .putExtra("nodeId", "n1");
        return Robolectric.buildActivity(WebActivityForHtmlCustomNode.class, intent).create();
    }

    @Test
    public void paidNodeWithoutPurchaseOpensTheShopAndSubscriptionNodeThePaywall() {
        PaidPartner.load(2);
        WebActivityForHtmlCustomNode page = page().get();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BuyNode2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("nodeId"));
        assertTrue(page.isFinishing());

        PaidPartner.load(1);
        page = page().get();
        assertEquals(SubsPayWall2Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeNodeShowsItsPage() {
        PaidPartner.load(0).setDescription("<h1>Welcome to the spa</h1>");
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome to the spa</h1>"));
    }

    @Test
    public void pageReloadsWhenTheAppDataContainerIsUpdated() {
        PreferenceStore.instance.setHotelId("h1");
        com.cyrotia.audioguide.data.AppData.getInstance().setWasContainerUpdated(true);
        PaidPartner.load(0).setDescription("<p>Old hours</p>");
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();

        PaidPartner.load(0).setDescription("<p>New hours</p>");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(page)
                .sendBroadcastSync(new Intent("APP_DATA_CONTAINER"));

        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<p>New hours</p>"));
    }

    @Test
    public void refundedPurchaseStaysBlocked() {
        PaidPartner.load(2);
        PreferenceStore.instance.putJsonMap(Collections.singletonMap("n1", "1@@@prod1@@@token7@@@refund"), "boughtNodesMap");
        WebActivityForHtmlCustomNode page = page().start().postCreate(null).resume().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(((TextView) page.findViewById(R.id.errorText)).getText().toString().contains("refund"));
        assertNull(page.nodeKey);
    }
}
