/*
 * Shows one of two screens chosen by the "topic" intent extra: a settings panel whose switches and
 * spinners are loaded from and written back to PushHistoryDB as SelfProtectionData rows, or a
 * reminders panel that lists stored reminders through HotelInfoAdapter. Switch state is kept in
 * the shared activeItems list alongside the icon fields. Each toggle handler flips both, dims the
 * related rows through setItemAlpha and saves a row whose param1 is "on" or "off". Switching on
 * can lead to promptForHealthNotifications, which shows a settings dialog only while a stored
 * preference flag is unset. onCreate must run first, since it assigns topic, pushHistoryDb and the
 * view fields that the handlers, onStop and onDestroy read.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import crashlog.FileLogger;
import app.monitor.AppState;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.HotelInfoAdapter;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogButtonListener;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DialogClickListener4;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses members inherited from AGActionBarActivity: displayMetrics, sideFragment, servicesEnabled,
 * layoutSizeMode, updateToolbarTitle and hideFragmentPanel.
 */
public class HotelInfoSelfProtectionActivity extends AGActionBarActivity {

    /**
     * Compared in onActivityResult; a result carrying this code switches item1 on whatever the
     * result code is.
     */
    public static final int      requestCode         = 15;
    public static final String imageCacheDirectory = AppState.getStoragePath() + File.separator + "RESTImageCache";

    /**
     * Built only on the reminders topic; clearReminders treats a null adapter as a sign that it
     * must recreate the activity.
     */
    public HotelInfoAdapter      remindersAdapter;
    /**
     * Rows of the reminders list, filled with PillItem objects in onCreate and shared with
     * remindersAdapter, so clearing this list and notifying the adapter empties what is shown.
     */
    public ArrayList reminders;

    /**
     * Toggle icons of the settings panel. They stay null on any other topic, and the click
     * handlers check for that before touching them.
     */
    public ImageView         item1Image;
    public ImageView         checkbox2Image1;
    public ImageView         checkbox2Image2;
    public ImageView         checkbox2Image3;
    public ImageView         checkbox2Image4;
    public ImageView         checkbox2Image5;
    /**
     * Ids of the switches that are currently on, such as "item1" or "checkbox2_3". onCreate
     * rebuilds it from the database, and each toggle checks it to decide whether a click turns the
     * switch off or on.
     */
    public final ArrayList activeItems = new ArrayList();

    /**
     * Assigned in onCreate for every topic; onStop, the toggles, onActivityResult and
     * clearReminders all depend on it.
     */
    public PushHistoryDB pushHistoryDb;

    /**
     * The code below acts on "settings" and "reminders"; when the intent carries no topic it falls
     * back to "reminders".
     */
    public String topic;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inherited field, refreshed before the layout is inflated.
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_info_selfprotection);
        topic = getIntent().getStringExtra("topic");
        if (topic == null) {
            topic = "reminders";
        }
        String title = getIntent().getStringExtra("title");
        if (title == null)
            title = getResources().getString(R.string.hotel_info_self_protection_settings_toolbar_header);
        // Spinner labels, built for every topic but used only when the topic is settings. A
        // label's position in its array is the integer stored in the database for that spinner.
        final String[] item1Det3Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_3_option_2)
        };
        final String[] item1Det2Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_2_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_2_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_2)
        };
        final String[] item1Det1Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_3),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_4)
        };
        final String[] item1Det4Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_3),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_1_det_1_option_4),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_2)
        };

        final String[] item2Det1Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_3),
        };
        final String[] item2Det2Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_3),
        };
        final String[] item2Det3Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_3),
        };
        final String[] item2Det4Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_3),
        };
        final String[] item2Det5Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_2_det_3_option_3),
        };

        final String[] item3Det1Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_1_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_1_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_1_option_3),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_1_option_4)
        };
        final String[] item3Det2Options = new String[]{
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_2_option_1),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_2_option_2),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_2_option_3),
                getResources().getString(R.string.hotel_info_self_protection_settings_item_3_det_2_option_4)
        };

        // On a fresh start the services side fragment is added only when a non-empty cache file
        // exists or the network is up; otherwise servicesEnabled is cleared and no fragment is
        // added.
        if (savedInstanceState==null) {
            File servicesFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");

            if ((servicesFile.exists() && servicesFile.length() != 0L) || AppState.isNetworkAvailable()) {
                sideFragment = new CommonServicesListFragment();
                ((CommonServicesListFragment) sideFragment).parentActivity = this;
                ((CommonServicesListFragment) sideFragment).cacheFile = servicesFile;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction frtransaction = supportFragmentManager.beginTransaction();
                // The restore branch below looks the fragment up by the tag "777", so both places
                // must use the same string.
                frtransaction.add(R.id.side_fragment_panel, sideFragment, "777");
                frtransaction.commit();
            } else {
                servicesEnabled = false;
            }
        }  else {
            // After a restore the fragment manager recreates the fragment itself, so only its back
            // reference to this new activity instance is set again.
            try {
                sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                ((CommonServicesListFragment) sideFragment).parentActivity = this;
            } catch (Exception e) {
                // the services fragment may be missing after a restore
            }
        }
        updateToolbarTitle(title);
        // Both panels start hidden, and the branches below reveal only the one that matches topic;
        // any other topic value leaves neither panel visible.
        ScrollView settingsViewPanel = (ScrollView) findViewById(R.id.self_protection_settings_panel);
        LinearLayout remindersViewPanel = (LinearLayout) findViewById(R.id.self_protection_reminders_panel);
        settingsViewPanel.setVisibility(View.GONE);
        remindersViewPanel.setVisibility(View.GONE);
        pushHistoryDb = PushHistoryDB.getInstance();
        if (topic.equals("settings")) {
            settingsViewPanel.setVisibility(View.VISIBLE);
            item1Image = (ImageView) findViewById(R.id.self_protection_item_1_image);
            checkbox2Image1 = (ImageView) findViewById(R.id.self_protection_checkbox_2_image_1);
            checkbox2Image2 = (ImageView) findViewById(R.id.self_protection_checkbox_2_image_2);
            checkbox2Image3 = (ImageView) findViewById(R.id.self_protection_checkbox_2_image_3);
            checkbox2Image4 = (ImageView) findViewById(R.id.self_protection_checkbox_2_image_4);
            checkbox2Image5 = (ImageView) findViewById(R.id.self_protection_checkbox_2_image_5);

            // Emptied before it is refilled from the stored rows, so each switch id is added at
            // most once during a load.
            activeItems.clear();

            // Every icon starts in the off state; the checks after the database loop switch the
            // ones stored as "on" to the checked icon.
            item1Image.setBackgroundResource(R.mipmap.notificationoff);
            checkbox2Image1.setBackgroundResource(R.mipmap.notificationoff);
            checkbox2Image2.setBackgroundResource(R.mipmap.notificationoff);
            checkbox2Image3.setBackgroundResource(R.mipmap.notificationoff);
            checkbox2Image4.setBackgroundResource(R.mipmap.notificationoff);
            checkbox2Image5.setBackgroundResource(R.mipmap.notificationoff);

            // Defaults used when no row exists for an id or its param1 is null. The detail arrays
            // hold spinner positions, not labels.
            String item1 = "off";
            String[] checkbox2 = new String[]{"off", "off", "off", "off", "off"};

            //default values!!!
            int[] item1Det = new int[]{0, 0, 0, 1};
            int[] item2Det = new int[]{1, 1, 1, 1, 1};
            int[] item3Det = new int[]{0, 2};

            // A row's id picks the local slot its param1 overrides, and rows with other ids are
            // ignored. Detail values must be decimal integer strings, because Integer.parseInt
            // throws on anything else and onCreate does not catch it. Example: a row "item1_det2"
            // with param1 "3" sets item1Det[1] to 3, so the item1Det2 spinner opens on its fourth
            // label.
            List<SelfProtectionData> selfProtectionDataList = pushHistoryDb.getAllSelfProtectionItems("settings");
            for (SelfProtectionData comp : selfProtectionDataList) {
                if (comp.getId().equals("item1") && comp.getParam1() != null)
                    item1 = comp.getParam1();

                if (comp.getId().equals("item1_det1") && comp.getParam1() != null)
                    item1Det[0] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item1_det2") && comp.getParam1() != null)
                    item1Det[1] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item1_det3") && comp.getParam1() != null)
                    item1Det[2] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item1_det4") && comp.getParam1() != null)
                    item1Det[3] = Integer.parseInt(comp.getParam1());

                if (comp.getId().equals("checkbox2_1") && comp.getParam1() != null)
                    checkbox2[0] = comp.getParam1();
                if (comp.getId().equals("checkbox2_2") && comp.getParam1() != null)
                    checkbox2[1] = comp.getParam1();
                if (comp.getId().equals("checkbox2_3") && comp.getParam1() != null)
                    checkbox2[2] = comp.getParam1();
                if (comp.getId().equals("checkbox2_4") && comp.getParam1() != null)
                    checkbox2[3] = comp.getParam1();
                if (comp.getId().equals("checkbox2_5") && comp.getParam1() != null)
                    checkbox2[4] = comp.getParam1();

                if (comp.getId().equals("item2_det1") && comp.getParam1() != null)
                    item2Det[0] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item2_det2") && comp.getParam1() != null)
                    item2Det[1] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item2_det3") && comp.getParam1() != null)
                    item2Det[2] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item2_det4") && comp.getParam1() != null)
                    item2Det[3] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item2_det5") && comp.getParam1() != null)
                    item2Det[4] = Integer.parseInt(comp.getParam1());

                if (comp.getId().equals("item3_det1") && comp.getParam1() != null)
                    item3Det[0] = Integer.parseInt(comp.getParam1());
                if (comp.getId().equals("item3_det2") && comp.getParam1() != null)
                    item3Det[1] = Integer.parseInt(comp.getParam1());
            }

            // Only the exact string "on" counts as on. Any other value, including a stored "off",
            // leaves the icon off and dims the item's rows to 0.4 alpha.
            if (item1.equals("on")) {
                item1Image.setBackgroundResource(R.mipmap.checked);
                activeItems.add("item1");
                setItemAlpha(1.0F, 1);
            } else {
                setItemAlpha(0.4F, 1);
            }

            // The five checkbox2 switches follow the same pattern: array index i maps to id
            // "checkbox2_<i+1>" and to setItemAlpha mode 21 + i. For example, checkbox2[2] pairs
            // with "checkbox2_3" and mode 23.
            if (checkbox2[0].equals("on")) {
                checkbox2Image1.setBackgroundResource(R.mipmap.checked);
                activeItems.add("checkbox2_1");
                setItemAlpha(1.0F, 21);
            } else {
                setItemAlpha(0.4F, 21);
            }

            if (checkbox2[1].equals("on")) {
                checkbox2Image2.setBackgroundResource(R.mipmap.checked);
                activeItems.add("checkbox2_2");
                setItemAlpha(1.0F, 22);
            } else {
                setItemAlpha(0.4F, 22);
            }

            if (checkbox2[2].equals("on")) {
                checkbox2Image3.setBackgroundResource(R.mipmap.checked);
                activeItems.add("checkbox2_3");
                setItemAlpha(1.0F, 23);
            } else {
                setItemAlpha(0.4F, 23);
            }

            if (checkbox2[3].equals("on")) {
                checkbox2Image4.setBackgroundResource(R.mipmap.checked);
                activeItems.add("checkbox2_4");
                setItemAlpha(1.0F, 24);
            } else {
                setItemAlpha(0.4F, 24);
            }

            if (checkbox2[4].equals("on")) {
                checkbox2Image5.setBackgroundResource(R.mipmap.checked);
                activeItems.add("checkbox2_5");
                setItemAlpha(1.0F, 25);
            } else {
                setItemAlpha(0.4F, 25);
            }

            // Each spinner gets its adapter first, then its listener, then its stored position.
            // The int given to SelfProtectionSpinnerListener differs per spinner: 2 to 5 for
            // item1, 6 to 10 for item2, and 0 and 1 for item3.
            Spinner item1Det1 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_1_det_1);
            ArrayAdapter item1Det1SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item1Det1Options);
            item1Det1.setAdapter(item1Det1SpAdapter);
            item1Det1.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 2));
            item1Det1.setSelection(item1Det[0]);

            Spinner item1Det2 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_1_det_2);
            ArrayAdapter item1Det2SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item1Det2Options);
            item1Det2.setAdapter(item1Det2SpAdapter);
            item1Det2.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 3));
            item1Det2.setSelection(item1Det[1]);

            Spinner item1Det3 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_1_det_3);
            ArrayAdapter item1Det3SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item1Det3Options);
            item1Det3.setAdapter(item1Det3SpAdapter);
            item1Det3.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 4));
            item1Det3.setSelection(item1Det[2]);

            Spinner item1Det4 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_1_det_4);
            ArrayAdapter item1Det4SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item1Det4Options);
            item1Det4.setAdapter(item1Det4SpAdapter);
            item1Det4.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 5));
            item1Det4.setSelection(item1Det[3]);

            Spinner itemF2Det1 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_2_det_1);
            ArrayAdapter itemF2Det1SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item2Det1Options);
            itemF2Det1.setAdapter(itemF2Det1SpAdapter);
            itemF2Det1.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 6));
            itemF2Det1.setSelection(item2Det[0]);

            Spinner itemF2Det2 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_2_det_2);
            ArrayAdapter itemF2Det2SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item2Det2Options);
            itemF2Det2.setAdapter(itemF2Det2SpAdapter);
            itemF2Det2.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 7));
            itemF2Det2.setSelection(item2Det[1]);

            Spinner itemF2Det3 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_2_det_3);
            ArrayAdapter itemF2Det3SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item2Det3Options);
            itemF2Det3.setAdapter(itemF2Det3SpAdapter);
            itemF2Det3.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 8));
            itemF2Det3.setSelection(item2Det[2]);

            Spinner itemF2Det4 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_2_det_4);
            ArrayAdapter itemF2Det4SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item2Det4Options);
            itemF2Det4.setAdapter(itemF2Det4SpAdapter);
            itemF2Det4.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 9));
            itemF2Det4.setSelection(item2Det[3]);

            Spinner itemF2Det5 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_2_det_5);
            ArrayAdapter itemF2Det5SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item2Det5Options);
            itemF2Det5.setAdapter(itemF2Det5SpAdapter);
            itemF2Det5.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 10));
            itemF2Det5.setSelection(item2Det[4]);

            // The free text of the fifth checkbox2 row is kept as its own row under
            // "item2_det5_text"; onStop writes it back.
            SelfProtectionData item2Det5Text = pushHistoryDb.getSelfProtectionData("item2_det5_text");
            if (item2Det5Text != null && item2Det5Text.getParam1() != null)
                ((EditText)findViewById(R.id.self_protection_item_2_img_title_1)).setText(item2Det5Text.getParam1());
            Spinner item3Det1 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_3_det_1);
            ArrayAdapter item3Det1SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item3Det1Options);
            item3Det1.setAdapter(item3Det1SpAdapter);
            item3Det1.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 0));
            item3Det1.setSelection(item3Det[0]);

            Spinner item3Det2 = (Spinner) findViewById(R.id.sp_self_protection_settings_item_3_det_2);
            ArrayAdapter item3Det2SpAdapter = new ArrayAdapter(this, R.layout.spinner_item, item3Det2Options);
            item3Det2.setAdapter(item3Det2SpAdapter);
            item3Det2.setOnItemSelectedListener(new SelfProtectionSpinnerListener(this, 1));
            item3Det2.setSelection(item3Det[1]);
        }
        // At most one of the two topic branches runs, because topic cannot equal both strings.
        if (topic.equals("reminders")) {
            remindersViewPanel.setVisibility(View.VISIBLE);
            // Titles for checkbox2 reminders, indexed by switch number minus one. The fifth slot
            // stays empty unless the text saved from the settings screen exists.
            String[] item2Det5Titles = new String[]{
                    getResources().getString(R.string.hotel_info_self_protection_reminders_item_2_det_3_1),
                    getResources().getString(R.string.hotel_info_self_protection_reminders_item_2_det_3_2),
                    getResources().getString(R.string.hotel_info_self_protection_reminders_item_2_det_3_3),
                    getResources().getString(R.string.hotel_info_self_protection_reminders_item_2_det_3_4),
                    ""
            };

            SelfProtectionData item2Det5Text = pushHistoryDb.getSelfProtectionData("item2_det5_text");
            if (item2Det5Text != null && item2Det5Text.getParam1() != null) {
                item2Det5Titles[4] = item2Det5Text.getParam1();
            }
            reminders = new ArrayList();

            // Each stored reminder becomes one PillItem, and its param6 picks the labels. Ids
            // containing "checkbox2" take the physical label and the title for their number.
            // "pills" takes the pills label and uses param7 as details. Anything else, null
            // included, keeps the generic header label and text.
            List<SelfProtectionData> allReminders = pushHistoryDb.getReminders(null);
            for (SelfProtectionData rem : allReminders) {
                String dataType = getResources().getString(R.string.hotel_info_self_protection_reminders_header_label);
                String dataText = getResources().getString(R.string.hotel_info_self_protection_reminders_header);
                String id = rem.getParam6();
                if (id != null && id.contains("checkbox2")) {
                    try {
                        dataType = getResources().getString(R.string.hotel_info_self_protection_reminders_physical_label);
                        // Example: "checkbox2_3" splits to "3" and selects item2Det5Titles[2]. An
                        // id with no number after the first underscore, or with a number outside 1
                        // to 5, throws here. The catch logs it, and the item keeps the physical
                        // label (already set) together with the generic header text.
                        String tmp = id.split("_")[1];
                        dataText = item2Det5Titles[Integer.parseInt(tmp) - 1];
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                } else if ("pills".equals(id)) {
                    dataType = getResources().getString(R.string.hotel_info_self_protection_reminders_pills_label);
                }
                PillItem pi = new PillItem();
                pi.id = id;
                pi.type = dataType;
                pi.text = dataText;
                if ("pills".equals(id)) {
                    pi.details = rem.getParam7();
                }
                // param3 is parsed with the same "yyyy-MM-dd HH:mm" pattern the toggles write. It
                // is shown as day of month, short month, short weekday and time in the device
                // locale. If parsing fails, pi.date is not assigned and the reminder is still
                // listed.
                if (rem.getParam3() != null) {
                    String dt = rem.getParam3();
                    if (dt != null) {
                        try {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("d MMM, E, HH:mm", Locale.getDefault());
                            Date date = inputFormat.parse(dt);
                            String outputText = outputFormat.format(date);

                            pi.date = outputText;
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                        }
                    }
                }

                // Every stored reminder is added, even one whose label or date lookup failed.
                reminders.add(pi);
            }
            // The empty message and the card are set as opposites, so exactly one of them shows;
            // clearReminders sets the same pair.
            TextView emptyText = (TextView) findViewById(R.id.self_protection_no_reminders_text);
            if (reminders.isEmpty())
                emptyText.setVisibility(View.VISIBLE);
            else
                emptyText.setVisibility(View.GONE);

            CardView cardView = (CardView) findViewById(R.id.self_protection_reminders_card_view);
            if (reminders.isEmpty())
                cardView.setVisibility(View.GONE);
            else
                cardView.setVisibility(View.VISIBLE);

            // A GridLayoutManager with a span count of one lays the reminders out as a single
            // column.
            remindersAdapter = new HotelInfoAdapter(this, this, reminders, layoutSizeMode);
            GridLayoutManager remindersLinearLayoutManager = new GridLayoutManager(this, 1);
            remindersLinearLayoutManager.setSmoothScrollbarEnabled(false);

            RecyclerView itemsRecyclerView = (RecyclerView) findViewById(R.id.self_protection_reminders_list);
            itemsRecyclerView.setNestedScrollingEnabled(false);
            itemsRecyclerView.setLayoutManager(remindersLinearLayoutManager);
            itemsRecyclerView.setAdapter(remindersAdapter);
        }
    }

    /**
     * Sets the alpha of the views that belong to one switch. Mode 1 covers the four item1 detail
     * rows and their four description texts. Modes 21 to 25 cover the title and row of checkbox2
     * number mode minus 20. Callers pass 1.0 for on and 0.4 for off. Any other mode changes
     * nothing, and an exception such as a missing view is logged instead of thrown.
     */
    public final void setItemAlpha(float alpha, int mode) {
        try {
            if (mode == 1) {
                RelativeLayout vw = (RelativeLayout) findViewById(R.id.self_protection_item_1_det_1);
                RelativeLayout vw1 = (RelativeLayout) findViewById(R.id.self_protection_item_1_det_2);
                RelativeLayout vw2 = (RelativeLayout) findViewById(R.id.self_protection_item_1_det_3);
                RelativeLayout vw3 = (RelativeLayout) findViewById(R.id.self_protection_item_1_det_4);
                vw.setAlpha(alpha);
                vw1.setAlpha(alpha);
                vw2.setAlpha(alpha);
                vw3.setAlpha(alpha);
                TextView vw4 = (TextView) findViewById(R.id.self_protection_item_1_det_title_1);
                TextView vw5 = (TextView) findViewById(R.id.self_protection_item_1_det_title_2);
                TextView vw6 = (TextView) findViewById(R.id.self_protection_item_1_det_title_3);
                TextView vw7 = (TextView) findViewById(R.id.self_protection_item_1_det_title_4);
                vw4.setAlpha(alpha);
                vw5.setAlpha(alpha);
                vw6.setAlpha(alpha);
                vw7.setAlpha(alpha);
            }
            if (mode == 21) {
                TextView vw = (TextView) findViewById(R.id.self_protection_checkbox_2_title_1);
                RelativeLayout vw1 = (RelativeLayout) findViewById(R.id.self_protection_checkbox_2_item_1);
                vw.setAlpha(alpha);
                vw1.setAlpha(alpha);
            }
            if (mode == 22) {
                TextView vw = (TextView) findViewById(R.id.self_protection_checkbox_2_title_2);
                RelativeLayout vw1 = (RelativeLayout) findViewById(R.id.self_protection_checkbox_2_item_2);
                vw.setAlpha(alpha);
                vw1.setAlpha(alpha);
            }
            if (mode == 23) {
                TextView vw = (TextView) findViewById(R.id.self_protection_checkbox_2_title_3);
                RelativeLayout vw1 = (RelativeLayout) findViewById(R.id.self_protection_checkbox_2_item_3);
                vw.setAlpha(alpha);
                vw1.setAlpha(alpha);
            }
            if (mode == 24) {
                TextView vw = (TextView) findViewById(R.id.self_protection_checkbox_2_title_4);
                RelativeLayout vw1 = (RelativeLayout) findViewById(R.id.self_protection_checkbox_2_item_4);
                vw.setAlpha(alpha);
                vw1.setAlpha(alpha);
            }
            if (mode == 25) {
                // The fifth row's title is the editable field that onStop saves, so it dims
                // together with its row.
                EditText vw = (EditText) findViewById(R.id.self_protection_item_2_img_title_1);
                RelativeLayout vw1 = (RelativeLayout) findViewById(R.id.self_protection_checkbox_2_item_5);
                vw.setAlpha(alpha);
                vw1.setAlpha(alpha);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
        }
    }

    // Asked only once: offers to open the first settings screen that resolves on this device
    public final void promptForHealthNotifications() {
        // The flag is written before any dialog is built, so the prompt is offered only once, even
        // if the user dismisses it.
        final boolean askedForHealthNotifications = ((SharedPreferences) PreferenceStore.instance.primary).getBoolean("is_asked_for_health_notifications", false);
        if (!askedForHealthNotifications) {
            ((SharedPreferences) PreferenceStore.instance.primary).edit().putBoolean("is_asked_for_health_notifications", true).apply();

            Intent applicationInfoIntent = null;
            // Takes the first intent in AGApplication.autoStartIntents, in list order, that
            // resolves to a default activity on this device; the loop stops at the first match.
            for (Intent appInfoIntent : AGApplication.autoStartIntents) {
                ResolveInfo ri = getPackageManager().resolveActivity(appInfoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (ri != null) {
                    applicationInfoIntent = appInfoIntent;
                    break;
                }
            }
            if (applicationInfoIntent != null) {
                int title   = R.string.hotel_info_alert_dialog_health_notifications_header;
                int message = R.string.hotel_info_alert_dialog_health_notifications_text;
                // When the matched intent's string form names StartupNormalAppListActivity, a
                // variant message is used; the title and buttons stay the same.
                if (applicationInfoIntent.toString().contains("StartupNormalAppListActivity"))
                    message = R.string.hotel_info_alert_dialog_health_notifications_text_maybe_not_work;

                DialogManagerHolder.instance.createThreeButtonDialog(this, title, message, R.string.alert_dialog_open_settings, android.R.string.no, new DialogClickListener4(5, this, applicationInfoIntent)).show();
            } else {
                // No intent resolved, so only an informational dialog with a single OK button is
                // shown.
                DialogManagerHolder.instance.createDialogFromResources(this, R.string.hotel_info_alert_dialog_health_notifications_header, R.string.hotel_info_alert_dialog_health_notifications_text_warning, R.string.alert_dialog_ok_button, new DialogButtonListener(25)).show();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the side services panel when its fragment view is visible. Only when
        // it is not does the activity go back, with a slide-out animation.
        FrameLayout fLayout = (FrameLayout) findViewById(R.id.side_fragment_panel);
        if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE && fLayout != null) {
            hideFragmentPanel();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // On the settings topic, each stop saves the trimmed fifth-row text under
        // "item2_det5_text" with param5 "settings", which the reminders screen reads as the fifth
        // checkbox2 title. An empty field is stored as an empty string.
        if (topic.equals("settings")) {
            try {
                EditText comp = (EditText) findViewById(R.id.self_protection_item_2_img_title_1);
                SelfProtectionData data = new SelfProtectionData();
                data.setId("item2_det5_text");
                data.setParam5("settings");
                data.setParam1(comp.getText().toString().trim());
                pushHistoryDb.insertOrUpdateSelfProtectionItem(data);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Records this page as the last one visited. The settings topic gets an id that carries
        // the topic; reminders and any other topic share the plain id.
        if (topic.equals("settings")) {
            PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoSelfProtectionActivity:topic:settings");
        } else {
            PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoSelfProtectionActivity");
        }
    }

    /**
     * Click handler that toggles one description text between GONE and VISIBLE. The clicked view
     * is matched by checking whether its toString() contains an id name, so the question icon and
     * the title of a detail both reach the same text. Renaming either id in the layout stops that
     * match.
     */
    public void showOrHideDesc(View view) {
        if ((view.toString().contains("questionIcon1_1")) || (view.toString().contains("item1_det1_title"))) {
            TextView txt = (TextView) findViewById(R.id.self_protection_item_1_det_title_1);
            if (txt.getVisibility() == View.GONE)
                txt.setVisibility(View.VISIBLE);
            else
                txt.setVisibility(View.GONE);
        }
        if ((view.toString().contains("questionIcon1_2")) || (view.toString().contains("item1_det2_title"))) {
            TextView txt = (TextView) findViewById(R.id.self_protection_item_1_det_title_2);
            if (txt.getVisibility() == View.GONE)
                txt.setVisibility(View.VISIBLE);
            else
                txt.setVisibility(View.GONE);
        }
        if ((view.toString().contains("questionIcon1_3")) || (view.toString().contains("item1_det3_title"))) {
            TextView txt = (TextView) findViewById(R.id.self_protection_item_1_det_title_3);
            if (txt.getVisibility() == View.GONE)
                txt.setVisibility(View.VISIBLE);
            else
                txt.setVisibility(View.GONE);
        }
        if ((view.toString().contains("questionIcon1_4")) || (view.toString().contains("item1_det4_title"))) {
            TextView txt = (TextView) findViewById(R.id.self_protection_item_1_det_title_4);
            if (txt.getVisibility() == View.GONE)
                txt.setVisibility(View.VISIBLE);
            else
                txt.setVisibility(View.GONE);
        }
        if ((view.toString().contains("questionIcon3_1")) || (view.toString().contains("item3_det1_title"))) {
            TextView txt = (TextView) findViewById(R.id.self_protection_item_3_det_title_1);
            if (txt.getVisibility() == View.GONE)
                txt.setVisibility(View.VISIBLE);
            else
                txt.setVisibility(View.GONE);
        }
        if ((view.toString().contains("questionIcon3_2")) || (view.toString().contains("item3_det2_title"))) {
            TextView txt = (TextView) findViewById(R.id.self_protection_item_3_det_title_2);
            if (txt.getVisibility() == View.GONE)
                txt.setVisibility(View.VISIBLE);
            else
                txt.setVisibility(View.GONE);
        }
    }

    /**
     * Opens HotelInfoIntroHealthActivity for this screen with isFromButtonClick set and a fixed
     * onboarding url. Passing 0, 0 to overridePendingTransition turns off the opening animation.
     */
    public void showHelp(View view) {
        Intent intent = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("activityClassName", ".hotels.HotelInfoSelfProtectionActivity");
        bundle.putBoolean("isFromButtonClick", true);

        String entryUrl = "https://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/";
        bundle.putString("url", entryUrl);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void onClickSet1(View view) {

        // Returns without doing anything when onCreate did not set up the settings views, as on
        // the reminders topic.
        if (pushHistoryDb == null || item1Image == null)
            return;

        try {
            SelfProtectionData item1Comp = new SelfProtectionData();
            item1Comp.setId("item1");
            item1Comp.setParam5("settings");
            // The change time goes into param3 using the same pattern the reminders list parses.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String outputText = outputFormat.format(new Date());
            item1Comp.setParam3(outputText);

            // Switching off is always allowed. Switching on requires a Bluetooth adapter that
            // exists and is enabled; otherwise the click returns without changing the icon,
            // activeItems or the database.
            if (activeItems.contains("item1")) {
                item1Image.setBackgroundResource(R.mipmap.notificationoff);
                activeItems.remove("item1");
                item1Comp.setParam1("off");
                setItemAlpha(0.4F, 1);
                pushHistoryDb.insertOrUpdateSelfProtectionItem(item1Comp);
            } else {
                final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return;

                item1Image.setBackgroundResource(R.mipmap.checked);
                activeItems.add("item1");
                item1Comp.setParam1("on");
                setItemAlpha(1.0F, 1);
                pushHistoryDb.insertOrUpdateSelfProtectionItem(item1Comp);
                // Only switching on can lead to the one-time notification prompt, and it runs
                // after the new state is stored.
                promptForHealthNotifications();
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
        }

    }

    /**
     * Shared toggle for the five checkbox2 switches, called with index 1 to 5. The index builds
     * both the stored id and the alpha mode: index 4 gives id "checkbox2_4" and mode 24. Unlike
     * item1, switching on here has no Bluetooth check.
     */
    public final void toggleCheckbox2(ImageView checkbox2Image, int index) {

        if (pushHistoryDb == null || checkbox2Image == null)
            return;

        try {
            SelfProtectionData checkbox2Comp = new SelfProtectionData();
            checkbox2Comp.setId("checkbox2_" + index);
            checkbox2Comp.setParam5("settings");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String outputText = outputFormat.format(new Date());
            checkbox2Comp.setParam3(outputText);

            // Presence in activeItems decides the direction: if the id is there, the click turns
            // the switch off.
            if (activeItems.contains("checkbox2_" + index)) {
                checkbox2Image.setBackgroundResource(R.mipmap.notificationoff);
                activeItems.remove("checkbox2_" + index);
                checkbox2Comp.setParam1("off");
                setItemAlpha(0.4F, index + 20);
                pushHistoryDb.insertOrUpdateSelfProtectionItem(checkbox2Comp);
            } else {
                checkbox2Image.setBackgroundResource(R.mipmap.checked);
                activeItems.add("checkbox2_" + index);
                checkbox2Comp.setParam1("on");
                setItemAlpha(1.0F, index + 20);
                pushHistoryDb.insertOrUpdateSelfProtectionItem(checkbox2Comp);
                promptForHealthNotifications();
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
        }
    }

    /**
     * Layout click handlers. Each one passes its own icon field and switch number, and these must
     * match the pairing onCreate uses.
     */
    public void onClickSet2_1(View view) {
        toggleCheckbox2(checkbox2Image1, 1);
    }

    public void onClickSet2_2(View view) {
        toggleCheckbox2(checkbox2Image2, 2);
    }

    public void onClickSet2_3(View view) {
        toggleCheckbox2(checkbox2Image3, 3);
    }

    public void onClickSet2_4(View view) {
        toggleCheckbox2(checkbox2Image4, 4);
    }

    public void onClickSet2_5(View view) {
        toggleCheckbox2(checkbox2Image5, 5);
    }

    /**
     * Calls deleteOldReminders with 0, then empties the list on screen and swaps the card for the
     * empty message. If the adapter or list was never built, as on the settings topic, the
     * activity is recreated instead so the screen reloads from the database.
     */
    public void clearReminders(View view) {
        pushHistoryDb.deleteOldReminders(0);
        if (remindersAdapter != null) {
            if ((this.reminders != null)) {
                this.reminders.clear();
                remindersAdapter.notifyDataSetChanged();
                TextView emptyText = (TextView) findViewById(R.id.self_protection_no_reminders_text);
                emptyText.setVisibility(View.VISIBLE);
                CardView cardView = (CardView) findViewById(R.id.self_protection_reminders_card_view);
                cardView.setVisibility(View.GONE);
            } else {
                this.recreate();
            }
        } else {
            this.recreate();
        }
    }

    /**
     * Handles only requestCode 15 and ignores resultCode, so any return with that code marks item1
     * on, stores the row and may show the notification prompt. Unlike onClickSet1, it does not
     * check Bluetooth first, and any exception is logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HotelInfoSelfProtectionActivity.requestCode) {
            try {
                SelfProtectionData item1Comp = new SelfProtectionData();
                item1Comp.setId("item1");
                item1Comp.setParam5("settings");
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String outputText = outputFormat.format(new Date());
                item1Comp.setParam3(outputText);

                item1Image.setBackgroundResource(R.mipmap.checked);
                activeItems.add("item1");
                item1Comp.setParam1("on");
                setItemAlpha(1.0F, 1);

                pushHistoryDb.insertOrUpdateSelfProtectionItem(item1Comp);
                promptForHealthNotifications();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
            }
        }
    }

}
