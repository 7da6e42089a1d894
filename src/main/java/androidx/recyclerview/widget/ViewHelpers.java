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

/** The app's small view, text and preference helpers. */
public final class ViewHelpers {
    private ViewHelpers() {
    }

    /** Inflates a layout for parent, attached to root when attach is set. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    /** Stores a string preference. */
    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Shows a string resource as a short toast. */
    public static void showToast(Activity activity, int stringId) {
        Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
    }

    /** Shows a string resource as a short toast and logs the exception under tag. */
    public static void showToastAndLog(Activity activity, int stringId, String tag, String message, Exception e) {
        showToast(activity, stringId);
        crashlog.FileLogger.logErrorWithThrowable(tag, message, e);
    }

    /** Sets a text colour from a colour resource. */
    public static void setTextColor(Context context, int colorId, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorId));
    }

    /** Joins the parts into one string. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** The current destination's background images; null without a destination or images. */
    public static String[] destinationImages() {
        com.cyrotia.audioguide.data.sqllite.DestinationDAO destination = com.cyrotia.audioguide.data.AppData.getInstance().getDestination();
        return destination != null ? destination.getImages() : null;
    }
}
