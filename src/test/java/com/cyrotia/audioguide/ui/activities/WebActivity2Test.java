/*
 * Drives WebActivity2 under Robolectric to check how its WebChromeClient handles file choosers and
 * how its Back and Close buttons behave. A shadow of FileChooserParams.parseResult makes the
 * picker's answer parseable, and PICK_IMAGE plays the page's request for one image. The single
 * test opens the activity on a key_url extra and makes two chooser requests. It answers the picker
 * started for the second request, then checks that Back calls goBack on the web view while Close
 * finishes the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivity2Test.ShadowFileChooserParams.class)
public class WebActivity2Test {

    /** The device's WebView parses the chooser's answer; Robolectric has no WebView provider. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // An OK result with an intent gives a one-element array holding its data URI, which
            // can itself be null. Any other result gives null, which a WebView callback treats as
            // a cancelled choice.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    /** What the page asks for: one image. */
    private static final WebChromeClient.FileChooserParams PICK_IMAGE = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        // Whether or not the activity uses this intent, the test later expects the started picker
        // to carry ACTION_GET_CONTENT.
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    };

    @Test
    public void pageGetsTheFileChosenInThePickerBackWalksItsHistoryAndCloseLeavesAtOnce() {
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity2.class)
                .putExtra("key_url", "https://portal.example/en/private-3/");
        WebActivity2 activity = Robolectric.buildActivity(WebActivity2.class, intent).setup().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();

        // Each list records every value the activity hands back to that request's callback. A true
        // return tells WebView that the app takes the request and will answer it.
        assertTrue(chrome.onShowFileChooser(activity.webView, first::add, PICK_IMAGE));
        // a second request releases the page's first one with no file
        assertTrue(chrome.onShowFileChooser(activity.webView, second::add, PICK_IMAGE));
        // The first callback got exactly one value, null, so the earlier request was ended without
        // a file when the second one arrived.
        assertArrayEquals(new Object[] {null}, first.toArray());

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The activity starts the picker with request code 100. receiveResult matches the answer
        // to this started intent and routes it to onActivityResult under that code.
        assertEquals(100, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The chosen content URI reaches only the second callback, after passing through the
        // shadowed parseResult.
        assertArrayEquals(new Uri[] {photo}, second.get(0));

        // Back walks the page's history; Close leaves though the page has a history that back would walk
        shadowOf(activity.webView).setCanGoBack(true);
        ArrayList<View> back = new ArrayList<>();
        // Buttons are found by their visible localized text. If the label changes or the button
        // stops showing text, the list stays empty and back.get(0) throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(back, activity.getString(R.string.back), View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        ArrayList<View> close = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(close, activity.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
        // Close finishes the activity while canGoBack is still true.
        close.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
