package com.cyrotia.audioguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: `mvn -B -q test -Dtest=AppStart` starts the replacement server, lets
 * Robolectric create the real AGApplication, launches the manifest's launcher activity and follows the
 * screens it starts, then starts the app again, prints the texts of the visible views and saves
 * target/start-screen.png. The destination map loads VTM's native library: its class is instrumented,
 * where Robolectric makes System.loadLibrary a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(instrumentedPackages = "com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView")
public class AppStart {

    @Test
    public void start() throws Exception {
        // a first start, then a second one as the user opens the app again
        Activity first = startFromLauncher();
        System.out.println("First start ends on " + first.getClass().getName() + ":");
        printTexts(first.getWindow().getDecorView());
        Activity activity = startFromLauncher();
        View root = activity.getWindow().getDecorView();
        // laid out first, so that lists have made their rows
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Starts the app from its launcher, on a device with an Android id whose user allows what the start
     * asks for, and follows the screens it opens as the user would: a notice is read and closed, the
     * intro skipped. The last screen.
     */
    public static Activity startFromLauncher() throws Exception {
        stubserver.ReplacementServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // a device has an Android id (Robolectric's has none)
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "5c0ffee5a1b2c3d4");
        // the user allows what the start asks for
        shadowOf(app).grantPermissions(com.cyrotia.audioguide.ui.activities.StartupActivity.REQUIRED_PERMISSIONS);
        Activity activity = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int hop = 0; intent != null && hop < 4; hop++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            // a first-start notice is read and closed, as the user would
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on " + activity.getClass().getSimpleName() + ":");
                printTexts(dialog.getWindow().getDecorView());
                dialog.cancel();
                settle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null && activity instanceof com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity) {
                // the first start's intro: its pages are printed, then the user skips it
                System.out.println("Intro:");
                printTexts(activity.getWindow().getDecorView());
                ((com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity) activity).onSkip(null);
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        return activity;
    }

    /** Runs the main looper while background work and the server's answers come in. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
