package androidx.recyclerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/** The app's small view, text and preference helpers, under the name its callers use. */
public final class u_2 {
    private u_2() {
    }

    /** Inflates a layout for parent, attached to root when attach is set. */
    public static View e(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    /** Stores a string preference. */
    public static void t(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Shows a string resource as a short toast. */
    public static void w(Activity activity, int stringId) {
        Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
    }

    /** Shows a string resource as a short toast and logs the exception under tag. */
    public static void x(Activity activity, int stringId, String tag, String message, Exception e) {
        w(activity, stringId);
        crashlog.FileLogger.logErrorWithThrowable(tag, message, e);
    }

    /** Sets a text colour from a colour resource. */
    public static void y(Context context, int colorId, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorId));
    }

    /** Joins the parts into one string. */
    public static String r(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** The current destination's background images; null without a destination or images. */
    public static String[] B() {
        com.cyrotia.audioguide.data.sqllite.DestinationDAO destination = com.cyrotia.audioguide.data.AppData.getInstance().getDestination();
        return destination != null ? destination.getImages() : null;
    }
}
