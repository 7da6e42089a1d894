/*
 * Builds Android dialogs from layout resources and keeps the listener list their buttons call back
 * into. The create methods turn labels and listeners into parallel lists and pass them to
 * buildDialog, which stores the listener list in entries, may switch to a stacked layout when the
 * labels are too wide, binds each label to a DialogButtonListener and finally tints the views with
 * the bar colors from AppData. entries is shared state: each buildDialog call replaces it,
 * createInfoDialog sets it to null, and addEntry and removeEntry treat it as a flat list of name
 * and value pairs. validateHeader is a separate static check on header-style name and value
 * strings.
 */
package app.ui.dialog;

import com.cyrotia.audioguide.R;
import crashlog.FileLogger;
import util.StringUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class DialogManager {
    /**
     * Either the listener list of the last dialog built, read by DialogButtonListener with index 0
     * negative, 1 neutral and 2 positive, or alternating name and value strings from addEntry; the
     * two uses share this one field.
     */
    public ArrayList entries;

    /**
     * Starts with an empty list, capacity 20, so addEntry and removeEntry work before any dialog
     * is built.
     */
    public DialogManager() {
        entries = new ArrayList(20);
    }

    /**
     * Checks the name first, then the value, so a bad name is reported even when the value is
     * null. Example: name "X Id" fails at index 1 with the message "Unexpected char 0x20 at 1 in
     * header name: X Id", since %#04x pads 32 to "0x20".
     */
    public static void validateHeader(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            // Allows only characters 0x21 to 0x7E in a name, which rejects space, tab, other
            // control characters, DEL and everything beyond ASCII.
            if (c <= ' ' || c >= 127) {
                Object[] objArr = {Integer.valueOf(c), Integer.valueOf(i), name};
                throw new IllegalArgumentException(String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s", objArr));
            }
        }
        if (value == null) {
            throw new NullPointerException(StringUtils.concat("value for name ", name, " == null"));
        }
        int length2 = value.length();
        for (int i = 0; i < length2; i++) {
            char c = value.charAt(i);
            // Values are looser than names: space (32) passes because it is above 31, and tab is
            // the one control character let through; 127 and above still fail.
            if ((c <= 31 && c != '\t') || c >= 127) {
                Object[] objArr2 = {Integer.valueOf(c), Integer.valueOf(i), name, value};
                throw new IllegalArgumentException(String.format(Locale.US, "Unexpected char %#04x at %d in %s value: %s", objArr2));
            }
        }
    }

    /**
     * Reads two color strings from AppData and applies them in two independent try blocks, so a
     * string Color.parseColor rejects in one block is logged and does not stop the other. A null
     * or empty string skips its block. The background color goes on the layout background and on
     * any Button fields, the text color on every text view, button, checkbox label and checkbox
     * tint present.
     */
    public static void applyBarColors(Dialog dialog, Context context, DialogViews dialogViews) {
        String barsBackColor = AppData.getInstance().getBarsBackColor();
        String barsIconsColor = AppData.getInstance().getBarsIconsColor();
        if (barsBackColor != null && !barsBackColor.isEmpty()) {
            try {
                // The background layout is looked up by id and may be absent from the chosen
                // layout, hence the null check; only Button slots get a background, TextView slots
                // keep the layout's own.
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout_background);
                if (linearLayout != null) {
                    linearLayout.setBackgroundColor(Color.parseColor(barsBackColor));
                }
                if (dialogViews.negativeButton != null) {
                    dialogViews.negativeButton.setBackgroundColor(Color.parseColor(barsBackColor));
                    // Each button gets its own drawable from the resource call, used as a
                    // foreground over the flat background color.
                    dialogViews.negativeButton.setForeground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.dialog_button_foreground, null));
                }
                if (dialogViews.neutralButton != null) {
                    dialogViews.neutralButton.setBackgroundColor(Color.parseColor(barsBackColor));
                    dialogViews.neutralButton.setForeground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.dialog_button_foreground, null));
                }
                if (dialogViews.positiveButton != null) {
                    dialogViews.positiveButton.setBackgroundColor(Color.parseColor(barsBackColor));
                    dialogViews.positiveButton.setForeground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.dialog_button_foreground, null));
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("DialogManager", "Exception!!!", e);
            }
        }
        // Returns here without undoing anything, since the background block above has already run
        // on its own.
        if (barsIconsColor == null || barsIconsColor.isEmpty()) {
            return;
        }
        try {
            if (dialogViews.titleView != null) {
                dialogViews.titleView.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.subtitleView != null) {
                dialogViews.subtitleView.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.messageView != null) {
                dialogViews.messageView.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.negativeText != null) {
                dialogViews.negativeText.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.neutralText != null) {
                dialogViews.neutralText.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.positiveText != null) {
                dialogViews.positiveText.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.negativeButton != null) {
                dialogViews.negativeButton.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.neutralButton != null) {
                dialogViews.neutralButton.setTextColor(Color.parseColor(barsIconsColor));
            }
            if (dialogViews.positiveButton != null) {
                dialogViews.positiveButton.setTextColor(Color.parseColor(barsIconsColor));
            }
            // Checkbox views exist only in some layouts, so each is looked up by id and skipped
            // when missing.
            TextView textView = (TextView) dialog.findViewById(R.id.dialog_checkbox_text);
            if (textView != null) {
                textView.setTextColor(Color.parseColor(barsIconsColor));
            }
            CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);
            if (checkBox != null) {
                // Tint is a single-color ColorStateList, so the box looks the same in checked,
                // unchecked and pressed states.
                ColorStateList tint = ColorStateList.valueOf(Color.parseColor(barsIconsColor));
                CompoundButtonCompat.setButtonTintList(checkBox, tint);
            }
        } catch (Exception e2) {
            FileLogger.logErrorWithThrowable("DialogManager", "Exception!!!", e2);
        }
    }

    /**
     * Appends the name and then the trimmed value, keeping names at even indices and values at odd
     * ones; a null value throws from trim after the name has already been added.
     */
    public void addEntry(String name, String value) {
        ArrayList arrayList = this.entries;
        arrayList.add(name);
        arrayList.add(value.trim());
    }

    /**
     * Resolves the four ids for the current locale and passes onClickListener as the negative
     * listener with null as the neutral one. Both labels are shown, but a click on the neutral
     * slot finds entries index 1 null and only cancels the dialog.
     */
    public Dialog createThreeButtonDialog(Context context, int titleId, int messageId, int negativeLabelId, int neutralLabelId, DialogInterface.OnClickListener onClickListener) {
        return createTwoButtonDialog(context, ResourceProvider.getStringForCurrentLocale(titleId), ResourceProvider.getStringForCurrentLocale(messageId), ResourceProvider.getStringForCurrentLocale(negativeLabelId), ResourceProvider.getStringForCurrentLocale(neutralLabelId), onClickListener, null, R.layout.ag_dialog_buttons);
    }

    /**
     * A null label or a null listener turns its list into null, and buildDialog then hides every
     * button; with both given, the single label fills slot 0, the negative one.
     */
    public Dialog createOneButtonDialog(Context context, String title, String message, String buttonLabel, DialogInterface.OnClickListener onClickListener) {
        ArrayList labels = new ArrayList(1);
        if (buttonLabel == null) {
            labels = null;
        } else {
            labels.add(buttonLabel);
        }
        // Unlike createStyledOneButtonDialog, a null listener here yields no list at all, so no
        // button is shown even when a label is given.
        ArrayList listeners = onClickListener == null ? null : new ArrayList(1);
        if (listeners != null) {
            listeners.add(onClickListener);
        }
        return buildDialog(context, title, message, labels, listeners, R.layout.ag_dialog_buttons);
    }

    public Dialog createStyledOneButtonDialog(Context context, String title, String message, String buttonLabel, DialogInterface.OnClickListener onClickListener, int layoutId) {
        ArrayList labels = new ArrayList(1);
        if (buttonLabel == null) {
            labels = null;
        } else {
            labels.add(buttonLabel);
        }
        // The listener list is always built, even around a null listener, so a non-null label
        // always shows its button; clicking it with a null listener only cancels.
        ArrayList listeners = new ArrayList(1);
        listeners.add(onClickListener);
        return buildDialog(context, title, message, labels, listeners, layoutId);
    }

    /**
     * Both lists hold exactly two items, so slots 0 (negative) and 1 (neutral) are filled and the
     * positive slot is left as the layout defines it.
     */
    public Dialog createTwoButtonDialog(Context context, String title, String message, String negativeLabel, String neutralLabel, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener, int layoutId) {
        ArrayList labels = new ArrayList(2);
        labels.add(negativeLabel);
        labels.add(neutralLabel);
        ArrayList listeners = new ArrayList(2);
        listeners.add(negativeListener);
        listeners.add(neutralListener);
        return buildDialog(context, title, message, labels, listeners, layoutId);
    }

    /**
     * Every dialog built here shares this manager's entries, so the listeners belong to the last
     * call, not to each dialog. Labels and listeners are read in parallel: a slot is used only
     * when both lists reach that index. A null list in either place hides all buttons.
     */
    public Dialog buildDialog(Context context, String title, String message, ArrayList labels, ArrayList listeners, int layoutId) {
        // Set before any DialogButtonListener is made; since those listeners read entries at click
        // time, building a second dialog on the same manager changes what buttons on an earlier
        // dialog call.
        this.entries = listeners;
        DialogViews dialogViews = new DialogViews();
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, since Android rejects window features once content has
        // been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int orientation = AGApplication.instance.getResources().getConfiguration().orientation;
        // Width check runs only for the two layouts that have stacked versions, when both lists
        // exist, layoutSizeMode is 0 and the device is in portrait.
        if (labels != null && listeners != null && ((layoutId == R.layout.ag_dialog_buttons || layoutId == R.layout.ag_dialog_texts) && AGActionBarActivity.layoutSizeMode == 0 && orientation == Configuration.ORIENTATION_PORTRAIT)) {
            // This is 16sp in pixels, used as the label text size.
            float applyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, AGActionBarActivity.displayMetrics);
            int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;
            int labelsWidth = 0;
            int paddingWidth = 0;
            // Each used slot adds its label width at the 16sp size plus 48dp of padding (32 + 16).
            // Example at density 2 with labels 100 and 140 px: labelsWidth 240, paddingWidth 192,
            // plus 96 for the extra 48dp gives total 528.
            if (labels.size() > 0 && listeners.size() > 0) {
                String label = (String) labels.get(0);
                Paint paint = new Paint();
                paint.setTextSize(applyDimension);
                labelsWidth = (int) (labelsWidth + paint.measureText(label));
                float density = AGActionBarActivity.displayMetrics.density;
                // Each int cast truncates, so fractional pixels are dropped at every step rather
                // than once at the end.
                paddingWidth = (int) (density * 32.0f + (density * 16.0f + paddingWidth));
            }
            if (labels.size() > 1 && listeners.size() > 1) {
                String label = (String) labels.get(1);
                Paint paint2 = new Paint();
                paint2.setTextSize(applyDimension);
                labelsWidth = (int) (labelsWidth + paint2.measureText(label));
                float density = AGActionBarActivity.displayMetrics.density;
                paddingWidth = (int) (density * 32.0f + (density * 16.0f + paddingWidth));
            }
            if (labels.size() > 2 && listeners.size() > 2) {
                String label = (String) labels.get(2);
                Paint paint3 = new Paint();
                paint3.setTextSize(applyDimension);
                labelsWidth = (int) (labelsWidth + paint3.measureText(label));
                float density = AGActionBarActivity.displayMetrics.density;
                paddingWidth = (int) (density * 32.0f + (density * 16.0f + paddingWidth));
            }
            // Switch to the alternative layout when the button texts take up too much of the screen width
            float total = paddingWidth + (int) (AGActionBarActivity.displayMetrics.density * 48.0f) + labelsWidth;
            // total is a float, so the ratio is not cut to an integer. Continuing the example, 528
            // on a 1080 px screen gives 0.489 and keeps ag_dialog_buttons, while on a 1000 px
            // screen 0.528 passes 0.5 and switches to the stacked layout; the texts layout needs
            // over 0.7.
            if (layoutId == R.layout.ag_dialog_buttons && total / screenWidth > 0.5) {
                layoutId = R.layout.ag_dialog_buttons_stacked;
            } else if (layoutId == R.layout.ag_dialog_texts && total / screenWidth > 0.7) {
                layoutId = R.layout.ag_dialog_texts_stacked;
            }
        }
        // Uses the possibly switched layoutId, so every view lookup below reads from the layout
        // actually shown.
        dialog.setContentView(layoutId);
        // A back press or outside tap cancels the dialog without calling any listener in entries.
        dialog.setCancelable(true);
        dialogViews.titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        dialogViews.messageView = (TextView) dialog.findViewById(R.id.dialog_message);
        // Each slot may be a Button or a plain TextView depending on the layout; Button is checked
        // first because it is itself a TextView, and only one of the two fields per slot is ever
        // set.
        if (dialog.findViewById(R.id.dialog_button_negative) instanceof Button) {
            dialogViews.negativeButton = (Button) dialog.findViewById(R.id.dialog_button_negative);
        } else if (dialog.findViewById(R.id.dialog_button_negative) instanceof TextView) {
            dialogViews.negativeText = (TextView) dialog.findViewById(R.id.dialog_button_negative);
        }
        if (dialog.findViewById(R.id.dialog_button_neutral) instanceof Button) {
            dialogViews.neutralButton = (Button) dialog.findViewById(R.id.dialog_button_neutral);
        } else if (dialog.findViewById(R.id.dialog_button_neutral) instanceof TextView) {
            dialogViews.neutralText = (TextView) dialog.findViewById(R.id.dialog_button_neutral);
        }
        if (dialog.findViewById(R.id.dialog_button_positive) instanceof Button) {
            dialogViews.positiveButton = (Button) dialog.findViewById(R.id.dialog_button_positive);
        } else if (dialog.findViewById(R.id.dialog_button_positive) instanceof TextView) {
            dialogViews.positiveText = (TextView) dialog.findViewById(R.id.dialog_button_positive);
        }
        // A title that is only whitespace is hidden like a null one, though the view still
        // receives no text.
        if (title == null || title.trim().isEmpty()) {
            dialogViews.titleView.setVisibility(View.GONE);
        } else {
            dialogViews.titleView.setText(title);
        }
        // When a message is given, the question icon is chosen only if the last '?' is the final
        // character. Example: "Continue?" has length 9 and lastIndexOf 8, and 8 > 7 picks the
        // question icon; "What? OK" picks the info icon. An empty message gives -1 > -2 and also
        // picks the question icon.
        if (message == null) {
            dialogViews.messageView.setVisibility(View.GONE);
        } else {
            dialogViews.titleView.setCompoundDrawables(ResourcesCompat.getDrawable(AGApplication.instance.getResources(), message.lastIndexOf("?") > message.length() - 2 ? R.drawable.ic_dialog_question : R.drawable.ic_dialog_info, null), null, null, null);
            dialogViews.messageView.setText(message);
        }
        // This branch sets the three Button fields without a null check, so it expects the
        // layout's three slots to be Buttons; the TextView fields are checked.
        if (labels == null || listeners == null) {
            dialogViews.negativeButton.setVisibility(View.GONE);
            dialogViews.neutralButton.setVisibility(View.GONE);
            dialogViews.positiveButton.setVisibility(View.GONE);
            TextView textView = dialogViews.negativeText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            TextView textView2 = dialogViews.neutralText;
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
            TextView textView3 = dialogViews.positiveText;
            if (textView3 != null) {
                textView3.setVisibility(View.GONE);
            }
        } else {
            // Slot 0 gets index 3 on a Button or 4 on a TextView, slot 1 gets 5 or 0, and slot 2
            // gets 1 or 2; each pair maps back to entries index 0, 1 or 2 in DialogButtonListener.
            // Slots past the list sizes keep the layout's own visibility and no listener.
            if (labels.size() > 0 && listeners.size() > 0) {
                if (dialogViews.negativeButton != null) {
                    dialogViews.negativeButton.setText((CharSequence) labels.get(0));
                    dialogViews.negativeButton.setOnClickListener(new DialogButtonListener(this, dialog, 3));
                    dialogViews.negativeButton.setVisibility(View.VISIBLE);
                } else if (dialogViews.negativeText != null) {
                    dialogViews.negativeText.setText((CharSequence) labels.get(0));
                    dialogViews.negativeText.setOnClickListener(new DialogButtonListener(this, dialog, 4));
                    dialogViews.negativeText.setVisibility(View.VISIBLE);
                }
            }
            if (labels.size() > 1 && listeners.size() > 1) {
                if (dialogViews.neutralButton != null) {
                    String label = (String) labels.get(1);
                    dialogViews.neutralButton.setText(label);
                    dialogViews.neutralButton.setOnClickListener(new DialogButtonListener(this, dialog, 5));
                    dialogViews.neutralButton.setVisibility(View.VISIBLE);
                } else if (dialogViews.neutralText != null) {
                    dialogViews.neutralText.setText((CharSequence) labels.get(1));
                    dialogViews.neutralText.setOnClickListener(new DialogButtonListener(this, dialog, 0));
                    dialogViews.neutralText.setVisibility(View.VISIBLE);
                }
            }
            if (labels.size() > 2 && listeners.size() > 2) {
                if (dialogViews.positiveButton != null) {
                    dialogViews.positiveButton.setText((CharSequence) labels.get(2));
                    dialogViews.positiveButton.setOnClickListener(new DialogButtonListener(this, dialog, 1));
                    dialogViews.positiveButton.setVisibility(View.VISIBLE);
                } else if (dialogViews.positiveText != null) {
                    dialogViews.positiveText.setText((CharSequence) labels.get(2));
                    dialogViews.positiveText.setOnClickListener(new DialogButtonListener(this, dialog, 2));
                    dialogViews.positiveText.setVisibility(View.VISIBLE);
                }
            }
        }
        // Colors go on last, after the views for this layout have been found and labelled.
        applyBarColors(dialog, context, dialogViews);
        return dialog;
    }

    /**
     * Resolves the three strings through the shared ResourceProvider using the activity's package
     * locale, then builds a one-button dialog, which shows no button if the resolved label is
     * null.
     */
    public Dialog createDialogFromResources(AGActionBarActivity activity, int titleId, int messageId, int buttonLabelId, DialogInterface.OnClickListener onClickListener) {
        ResourceProvider resourceProvider = ResourceProvider.getInstance();
        return createOneButtonDialog(activity, resourceProvider.getPackageLocaleResource(activity, titleId), resourceProvider.getPackageLocaleResource(activity, messageId), resourceProvider.getPackageLocaleResource(activity, buttonLabelId), onClickListener);
    }

    /**
     * Scans names at even indices and removes each case-insensitive match together with the value
     * after it. Stepping back by 2 and then forward by 2 re-examines the same index, which now
     * holds the next pair. Example: [A,1,b,2,a,3] with "a" removes A,1, keeps b,2, then removes
     * a,3, leaving [b,2].
     */
    public void removeEntry(String name) {
        int i = 0;
        while (true) {
            ArrayList arrayList = this.entries;
            if (i >= arrayList.size()) {
                return;
            }
            if (name.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                i -= 2;
            }
            i += 2;
        }
    }

    /**
     * Builds a title, subtitle and message dialog from the fixed ag_dialog_info layout with all
     * buttons hidden; like buildDialog it requests no title before setting content and applies the
     * bar colors last.
     */
    public Dialog createInfoDialog(Context context, String title, String subtitle, String message) {
        new ArrayList(1).add("");
        // No buttons are bound, so entries is set to null; addEntry and removeEntry need a list
        // again, which the next buildDialog call provides.
        this.entries = null;
        DialogViews dialogViews = new DialogViews();
        dialogViews.negativeButton = null;
        dialogViews.neutralButton = null;
        dialogViews.positiveButton = null;
        dialogViews.negativeText = null;
        dialogViews.neutralText = null;
        dialogViews.positiveText = null;
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ag_dialog_info);
        dialog.setCancelable(true);
        dialogViews.titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        dialogViews.subtitleView = (TextView) dialog.findViewById(R.id.dialog_subtitle);
        dialogViews.messageView = (TextView) dialog.findViewById(R.id.dialog_message);
        if (dialog.findViewById(R.id.dialog_button_negative) instanceof Button) {
            dialogViews.negativeButton = (Button) dialog.findViewById(R.id.dialog_button_negative);
        } else if (dialog.findViewById(R.id.dialog_button_negative) instanceof TextView) {
            dialogViews.negativeText = (TextView) dialog.findViewById(R.id.dialog_button_negative);
        }
        if (dialog.findViewById(R.id.dialog_button_neutral) instanceof Button) {
            dialogViews.neutralButton = (Button) dialog.findViewById(R.id.dialog_button_neutral);
        } else if (dialog.findViewById(R.id.dialog_button_neutral) instanceof TextView) {
            dialogViews.neutralText = (TextView) dialog.findViewById(R.id.dialog_button_neutral);
        }
        if (dialog.findViewById(R.id.dialog_button_positive) instanceof Button) {
            dialogViews.positiveButton = (Button) dialog.findViewById(R.id.dialog_button_positive);
        } else if (dialog.findViewById(R.id.dialog_button_positive) instanceof TextView) {
            dialogViews.positiveText = (TextView) dialog.findViewById(R.id.dialog_button_positive);
        }
        // Only a null title is hidden here; a blank title still shows, unlike in buildDialog.
        if (title == null) {
            dialogViews.titleView.setVisibility(View.GONE);
        } else {
            dialogViews.titleView.setText(title);
        }
        if (subtitle == null) {
            dialogViews.subtitleView.setVisibility(View.GONE);
        } else {
            dialogViews.subtitleView.setText(subtitle);
        }
        // message is used without a null check, so it must be non-null here; the icon follows the
        // same final '?' rule as in buildDialog.
        dialogViews.titleView.setCompoundDrawables(ResourcesCompat.getDrawable(AGApplication.instance.getResources(), message.lastIndexOf("?") > message.length() - 2 ? R.drawable.ic_dialog_question : R.drawable.ic_dialog_info, null), null, null, null);
        dialogViews.messageView.setText(message);
        // The three Button fields are again used without checks, so ag_dialog_info is expected to
        // hold Buttons in all three slots.
        dialogViews.negativeButton.setVisibility(View.GONE);
        dialogViews.neutralButton.setVisibility(View.GONE);
        dialogViews.positiveButton.setVisibility(View.GONE);
        TextView textView = dialogViews.negativeText;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        TextView textView2 = dialogViews.neutralText;
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
        }
        TextView textView3 = dialogViews.positiveText;
        if (textView3 != null) {
            textView3.setVisibility(View.GONE);
        }
        applyBarColors(dialog, context, dialogViews);
        return dialog;
    }

    /**
     * Leaves entries null; the shared instance in DialogManagerHolder uses this constructor, so it
     * has no list until buildDialog assigns one.
     */
    public DialogManager(int i) {}
}
