/*
 * Edits one pill reminder record: an on/off toggle, a note, a set of reminder times picked from a
 * 24-slot clock face, and an optional camera photo. onCreate loads the record named by the
 * "pillId" extra or saved state into pillState, builds the angle-to-time maps, sizes the clock and
 * pins each slot to a circle with ConstraintLayout circle constraints. Each slot click adds or
 * removes its time in pillState.items and redraws the time cards. setPeriod switches the clock
 * between the 00:00–11:30 and 12:00–23:30 halves. savePillData packs pillState and the note into a
 * SelfProtectionData row written through PushHistoryDB. The camera flow saves first, so the photo
 * path can be attached to a stored id.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import crashlog.FileLogger;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class HotelInfoSelfProtectionPillEditActivity extends AGActionBarActivity {
  /**
   * Set to this in onCreate; used as the Context for FileProvider, Glide and resource lookups in
   * the camera result.
   */
  public HotelInfoSelfProtectionPillEditActivity hostActivity;
  public RelativeLayout photoContainer;
  public ImageView photoView;
  public ImageView toggleIcon;
  public EditText noteInput;
  /**
   * 1 makes clock angles map through firstPeriodTimes; any other value uses secondPeriodTimes.
   */
  public int selectedPeriod = 1;
  /**
   * Keys are clock angles in degrees, 0 to 345 in steps of 15, and each step is half an hour.
   * Angle 90 maps to "03:00" here and to "15:00" in secondPeriodTimes. Both maps are filled in
   * onCreate before any slot can be clicked.
   */
  public final HashMap<Integer, String> firstPeriodTimes = new HashMap<>();
  public final HashMap<Integer, String> secondPeriodTimes = new HashMap<>();
  /**
   * Holds "item1" while the reminder is switched on; onClickSet1 reads its presence as the toggle
   * state and mirrors it into pillState.expanded.
   */
  public final ArrayList<String> selectedItems = new ArrayList<>();
  /**
   * Cards per row in refreshTimeCards; onCreate raises it to 6, 8 or 10 depending on
   * layoutSizeMode and orientation before the first refresh.
   */
  public int timesPerRow = 4;
  /**
   * Id of the row written by savePillData. It is set for new rows, and for existing rows only when
   * savePillData gets a null view, which is how onActivityResult calls it.
   */
  public String savedPillId;
  public PillItem pillState;
  /**
   * Captured photos are written here as "<random>.jpg", and deletePhoto looks for files here by
   * name.
   */
  public final String photoCacheDir = AppState.getStoragePath() + File.separator + "RESTImageCache";
  /**
   * Base name of the pending camera capture, without ".jpg". It is kept in the saved instance
   * state, so the name survives if the activity is recreated while the camera app is in front.
   */
  public String photoFileName;

  public static final PushHistoryDB pillDb = PushHistoryDB.getInstance();

  /**
   * Picks a fresh random file name and turns the file into a content Uri through FileProvider,
   * with authority "<package>.fileprovider". The camera app is then asked to write the full image
   * to that Uri. Request code 5 is matched in onActivityResult, which then stores the path.
   * startPhoto creates the directory before calling this.
   */
  public final void launchCamera() {
    photoFileName = AppData.getInstance().getRandomString();
    File photoFile = new File(photoCacheDir + File.separator + photoFileName + ".jpg");
    Uri photoUri = FileProvider.getUriForFile(hostActivity, AGApplication.instance.getPackageName()
        + ".fileprovider", photoFile);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    startActivityForResult(intent, 5);
  }

  /**
   * Rebuilds the time chip rows from pillState.items. Every call clears all three rows first, so
   * repeated refreshes after each slot click never duplicate cards.
   */
  public final void refreshTimeCards() {
    TextView timesHeading = findViewById(R.id.textView56);
    LinearLayout topRow = findViewById(R.id.linearLayout);
    LinearLayout midRow = findViewById(R.id.linearLayout1);
    LinearLayout bottomRow = findViewById(R.id.linearLayout2);
    topRow.removeAllViews();
    midRow.removeAllViews();
    bottomRow.removeAllViews();
    // With no times, the heading and all three rows are hidden and nothing else is built.
    if (pillState.items.isEmpty()) {
      timesHeading.setVisibility(View.GONE);
      topRow.setVisibility(View.GONE);
      midRow.setVisibility(View.GONE);
      bottomRow.setVisibility(View.GONE);
      return;
    }
    timesHeading.setVisibility(View.VISIBLE);
    // String sort gives time order because every entry is zero-padded "HH:mm", so "03:00" sorts
    // before "12:30". The sort changes pillState.items in place, so the stored pipe-joined list is
    // also in time order.
    Collections.sort(pillState.items);
    int index = 0;
    for (String timeStr : pillState.items) {
      index++;
      final CardView timeCard = new CardView(this, null);
      timeCard.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      // Modes 0 and 1 take the else branch, with smaller cards: 4dp radius, 6dp margins and 16sp
      // text. Every other mode gets 8dp radius, 12dp margins and 20sp text.
      if (AGActionBarActivity.layoutSizeMode != 0 &&
          AGActionBarActivity.layoutSizeMode != 1) {
        timeCard.setRadius(8 * AGActionBarActivity.displayMetrics.density);
        timeCard.setCardBackgroundColor(getResources().getColor(R.color.ag_primary40));
        timeCard.setCardElevation(1f);
        // The params set just above are LinearLayout.LayoutParams, which extend
        // MarginLayoutParams, so this check passes and the margins apply.
        ViewGroup.LayoutParams lp = timeCard.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
          ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
          mlp.rightMargin = (int) (12 * AGActionBarActivity.displayMetrics.density);
          mlp.topMargin = (int) (12 * AGActionBarActivity.displayMetrics.density);
          timeCard.requestLayout();
        }
        TextView label = new TextView(this);
        label.setTextColor(getResources().getColor(R.color.ag_primary10));
        label.setTextSize(20);
        label.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        label.setText(timeStr);
        int px20 = (int) (20 * AGActionBarActivity.displayMetrics.density);
        int px10 = (int) (10 * AGActionBarActivity.displayMetrics.density);
        label.setPadding(px20, px10, px20, px10);
        label.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        timeCard.addView(label);
      } else {
        timeCard.setRadius(4 * AGActionBarActivity.displayMetrics.density);
        timeCard.setCardBackgroundColor(getResources().getColor(R.color.ag_primary40));
        timeCard.setCardElevation(1f);
        ViewGroup.LayoutParams lp = timeCard.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
          ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
          mlp.rightMargin = (int) (6 * AGActionBarActivity.displayMetrics.density);
          mlp.topMargin = (int) (6 * AGActionBarActivity.displayMetrics.density);
          timeCard.requestLayout();
        }
        TextView label = new TextView(this);
        label.setTextColor(getResources().getColor(R.color.ag_primary10));
        label.setTextSize(16);
        label.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        label.setText(timeStr);
        int px12 = (int) (12 * AGActionBarActivity.displayMetrics.density);
        int px6 = (int) (6 * AGActionBarActivity.displayMetrics.density);
        label.setPadding(px12, px6, px12, px6);
        label.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        timeCard.addView(label);
      }
      // Cards fill rows in order. With timesPerRow 4 and 14 times, cards 1 to 4 go on top, 5 to 8
      // in the middle and 9 to 14 at the bottom, which takes every card past the middle row.
      if (index <= timesPerRow) topRow.addView(timeCard);
      if (index > timesPerRow && index <= timesPerRow * 2) midRow.addView(timeCard);
      if (index > timesPerRow * 2) bottomRow.addView(timeCard);
    }
    // Row visibility follows the final card count. With timesPerRow 4 and 6 times, the top and
    // middle rows show and the bottom row is hidden.
    if (index <= timesPerRow) {
      topRow.setVisibility(View.VISIBLE);
      midRow.setVisibility(View.GONE);
      bottomRow.setVisibility(View.GONE);
    }
    if (index > timesPerRow && index <= timesPerRow * 2) {
      topRow.setVisibility(View.VISIBLE);
      midRow.setVisibility(View.VISIBLE);
      bottomRow.setVisibility(View.GONE);
    }
    if (index > timesPerRow * 2) {
      topRow.setVisibility(View.VISIBLE);
      midRow.setVisibility(View.VISIBLE);
      bottomRow.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns 1 on success and 0 if anything throws; the exception is logged. A record without an id
   * gets a new random id, written back into pillState. Later saves in this session then update the
   * same row instead of inserting another.
   */
  public final int savePillData(View saveButton) {
    try {
      SelfProtectionData pillData = new SelfProtectionData();
      // Get ID
      if (pillState.id != null) {
        pillData.setId(pillState.id);
        if (saveButton == null) {
          savedPillId = pillState.id;
        }
      } else {
        String newPillId = AppData.getInstance().getRandomString();
        pillData.setId(newPillId);
        pillState.id = newPillId;
        savedPillId = newPillId;
      }
      // Is active
      if (pillState.expanded) {
        pillData.setParam1("on");
      } else {
        pillData.setParam1("off");
      }
      // Pills description
      pillData.setParam2(noteInput.getText().toString());
      // Time
      String timesList = "";
      for (String t : pillState.items) {
        if (timesList.isEmpty()) {
          timesList = t;
        } else {
          timesList = timesList + "|" + t;
        }
      }
      pillData.setParam3(timesList);
      // Photo
      if (pillState.title != null) {
        pillData.setParam4(pillState.title);
      }
      // Record type
      pillData.setParam5("pillsetting");
      // Update DB
      pillDb.insertOrUpdateSelfProtectionItem(pillData);
    } catch (Exception e) {
      FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionPillEditActivity", "Exception!!!", e);
      return 0;
    }
    return 1;
  }

  /**
   * Switches the clock between the two half-day ranges. It relabels the four quarter labels with
   * the times at angles 270, 0, 90 and 180 of the chosen range, and swaps the alpha between the
   * two interval cards.
   */
  public final void setPeriod(int period) {
    selectedPeriod = period;
    CardView selectInterval1 = findViewById(R.id.selectInterval1);
    CardView selectInterval2 = findViewById(R.id.selectInterval2);

    TextView time1_B = findViewById(R.id.time1_B);
    TextView time2_B = findViewById(R.id.time2_B);
    TextView time3_B = findViewById(R.id.time3_B);
    TextView time4_B = findViewById(R.id.time4_B);

    if (period == 2) {
      time1_B.setText("21:00");
      time2_B.setText("12:00");
      time3_B.setText("15:00");
      time4_B.setText("18:00");

      selectInterval1.setAlpha(1f);
      selectInterval2.setAlpha(0.5f);
    } else {
      time1_B.setText("09:00");
      time2_B.setText("00:00");
      time3_B.setText("03:00");
      time4_B.setText("06:00");

      selectInterval1.setAlpha(0.5f);
      selectInterval2.setAlpha(1f);
    }
    // Rebuilds every tick for the chosen half: each slot is hidden, then shown if its mapped time
    // is stored. With items ["15:00"], period 2 ticks angle 90, while period 1 maps angle 90 to
    // "03:00" and ticks nothing. Views are looked up by the names time_0 to time_345 through
    // getIdentifier.
    for (int i = 0; i <= 345; i = i + 15) {
      int timeTickID = getResources().getIdentifier("time_" + i, "id", getPackageName());
      ImageView timeTickIC = findViewById(timeTickID);
      timeTickIC.setVisibility(View.GONE);
      String time = "";
      if (selectedPeriod == 1) {
        time = firstPeriodTimes.get(i);
      } else {
        time = secondPeriodTimes.get(i);
      }
      if (pillState.items.contains(time)) {
        timeTickIC.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Glide loads the file path center-cropped into photoView and the container is revealed. A
   * failure is logged, and the container keeps its current visibility.
   */
  public final void showPhoto(String absolutePath) {
    try {
      Glide.with(hostActivity).load(absolutePath).centerCrop().into(photoView);
      photoContainer.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionPillEditActivity", "Exception!!!", e);
    }
  }

  /**
   * Works only on a stored record: the row is read by pillState.id, and without a row nothing
   * happens. The file is found by taking the last path segment of param4 and looking for it in
   * photoCacheDir. Then the path is cleared in pillState and in the row, and the row is written
   * back, so a later savePillData does not restore it.
   */
  public void deletePhoto(View view) {
    SelfProtectionData data = pillState != null && pillState.id != null
        ? pillDb.getSelfProtectionData(pillState.id) : null;
    if (data != null) {
      if (data.getParam4() != null) {
        try {
          File photoFile = new File(photoCacheDir + File.separator
              + data.getParam4().split(File.separator)[data.getParam4().split(File.separator).length - 1]);
          if (photoFile.exists()) photoFile.delete();
          photoContainer.setVisibility(View.GONE);
        } catch (Exception e) {
          FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionPillEditActivity", "Exception!!!", e);
        }
      }
      pillState.title = null;
      data.setParam4(null);
      try {
        pillDb.insertOrUpdateSelfProtectionItem(data);
      } catch (Exception e) {
        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionPillEditActivity", "Exception!!!", e);
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The steps run in order: inflate and bind views, resolve the record id, load the record into
    // pillState, attach the services side fragment, fill the time maps, size the clock, draw the
    // time cards, place the slots and apply the period.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pill_item);
    hostActivity = this;
    RelativeLayout notificationContainer = findViewById(R.id.rL4);
    toggleIcon = findViewById(R.id.circle);
    photoContainer = findViewById(R.id.rL6);
    photoContainer.setVisibility(View.GONE);
    photoView = findViewById(R.id.photo);
    noteInput = findViewById(R.id.editTextTextPersonName123);
    String pillId = null;
    Bundle args = getIntent().getExtras();
    if (args != null) {
      pillId = args.getString("pillId", null);
    }
    // A saved id takes precedence over the intent extra. A record first created in this session,
    // such as by the camera save, then reopens as stored after recreation instead of as a blank
    // form.
    if (savedInstanceState != null) {
      pillId = savedInstanceState.getString("pillId", pillId);
      photoFileName = savedInstanceState.getString("photoFileName");
    }
    pillState = new PillItem();
    if (pillId != null) {
      SelfProtectionData pillData = pillDb.getSelfProtectionData(pillId);
      if (pillData != null) {
        // An "on" param1 restores all three pieces of toggle state, so the first onClickSet1
        // switches it off. Those pieces are expanded, the on icon and the "item1" marker.
        if (pillData.getParam1() != null && pillData.getParam1().equals("on")) {
          pillState.expanded = true;
          toggleIcon.setBackgroundResource(R.drawable.ic_circle_on);
          selectedItems.add("item1");
        } else {
          pillState.expanded = false;
        }
        pillState.id = pillId;
        if (pillData.getParam2() != null) {
          pillState.description = pillData.getParam2();
          noteInput.setText(pillState.description);
        }
        if (pillData.getParam3() != null && !pillData.getParam3().isEmpty()) {
          // String.split takes a regex, so the pipe is escaped to split literally on "|".
          String[] timesArray = pillData.getParam3().split("\\|");
          pillState.items = new ArrayList<>(Arrays.asList(timesArray));
        }
        if (pillData.getParam4() != null) {
          pillState.title = pillData.getParam4();
          showPhoto(pillData.getParam4());
        }
      }
    }
    // On first creation, the services fragment is added under tag "777" when the cache file has
    // content or the network is up. With no cache and no network, servicesEnabled is turned off
    // and no fragment is added. On recreation the fragment manager has already restored it, so it
    // is looked up by tag and pointed at this activity instead.
    if (savedInstanceState == null) {
      File servicesCache = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
      if (!servicesCache.exists() || servicesCache.length() == 0) {
        if (!AppState.isNetworkAvailable()) {
          servicesEnabled = false;
        } else {
          sideFragment = new CommonServicesListFragment();
          ((CommonServicesListFragment) sideFragment).parentActivity = this;
          ((CommonServicesListFragment) sideFragment).cacheFile = servicesCache;
          FragmentManager fm = getSupportFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();
          ft.add(R.id.sideFragment, sideFragment, "777");
          ft.commit();
        }
      } else {
        sideFragment = new CommonServicesListFragment();
        ((CommonServicesListFragment) sideFragment).parentActivity = this;
        ((CommonServicesListFragment) sideFragment).cacheFile = servicesCache;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.sideFragment, sideFragment, "777");
        ft.commit();
      }
    } else {
      try {
        sideFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
        ((CommonServicesListFragment) sideFragment).parentActivity = this;
      } catch (Exception ignored) {
      }
    }
    updateToolbarTitle(getResources().getString(R.string.self_protection_pills));
    // Angle i stands for i × 2 minutes into the half day: angle 195 is 390 minutes, which is
    // "06:30" here and "18:30" in the second map.
    firstPeriodTimes.put(0, "00:00");
    firstPeriodTimes.put(15, "00:30");
    firstPeriodTimes.put(30, "01:00");
    firstPeriodTimes.put(45, "01:30");
    firstPeriodTimes.put(60, "02:00");
    firstPeriodTimes.put(75, "02:30");
    firstPeriodTimes.put(90, "03:00");
    firstPeriodTimes.put(105, "03:30");
    firstPeriodTimes.put(120, "04:00");
    firstPeriodTimes.put(135, "04:30");
    firstPeriodTimes.put(150, "05:00");
    firstPeriodTimes.put(165, "05:30");
    firstPeriodTimes.put(180, "06:00");
    firstPeriodTimes.put(195, "06:30");
    firstPeriodTimes.put(210, "07:00");
    firstPeriodTimes.put(225, "07:30");
    firstPeriodTimes.put(240, "08:00");
    firstPeriodTimes.put(255, "08:30");
    firstPeriodTimes.put(270, "09:00");
    firstPeriodTimes.put(285, "09:30");
    firstPeriodTimes.put(300, "10:00");
    firstPeriodTimes.put(315, "10:30");
    firstPeriodTimes.put(330, "11:00");
    firstPeriodTimes.put(345, "11:30");
    secondPeriodTimes.put(0, "12:00");
    secondPeriodTimes.put(15, "12:30");
    secondPeriodTimes.put(30, "13:00");
    secondPeriodTimes.put(45, "13:30");
    secondPeriodTimes.put(60, "14:00");
    secondPeriodTimes.put(75, "14:30");
    secondPeriodTimes.put(90, "15:00");
    secondPeriodTimes.put(105, "15:30");
    secondPeriodTimes.put(120, "16:00");
    secondPeriodTimes.put(135, "16:30");
    secondPeriodTimes.put(150, "17:00");
    secondPeriodTimes.put(165, "17:30");
    secondPeriodTimes.put(180, "18:00");
    secondPeriodTimes.put(195, "18:30");
    secondPeriodTimes.put(210, "19:00");
    secondPeriodTimes.put(225, "19:30");
    secondPeriodTimes.put(240, "20:00");
    secondPeriodTimes.put(255, "20:30");
    secondPeriodTimes.put(270, "21:00");
    secondPeriodTimes.put(285, "21:30");
    secondPeriodTimes.put(300, "22:00");
    secondPeriodTimes.put(315, "22:30");
    secondPeriodTimes.put(330, "23:00");
    secondPeriodTimes.put(345, "23:30");
    float padding;
    // Screen width in dp; the clock radius is derived from it below.
    float screenWidthDp = AGActionBarActivity.displayMetrics.widthPixels / AGActionBarActivity.displayMetrics.density;
    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    // padding is a dp amount taken off the screen width before halving to get the radius. Mode 0
    // landscape uses 460, mode 1 uses 300 or 600 (landscape), mode 2 uses 400 or 900, and every
    // other case uses 120. The mode 1 and 2 blocks overwrite the value set here.
    if (AGActionBarActivity.layoutSizeMode == 0 && isLandscape) {
      timesPerRow = 8;
      CardView cardInputSection = findViewById(R.id.cardInputSection);
      LinearLayout.LayoutParams cardInputSectionLP = new LinearLayout.LayoutParams(
          (int) ((340) * AGActionBarActivity.displayMetrics.density),
          LinearLayout.LayoutParams.WRAP_CONTENT);
      cardInputSectionLP.gravity = Gravity.CENTER_HORIZONTAL;
      cardInputSectionLP.setMargins(0, 0, 0,
          (int) ((18) * AGActionBarActivity.displayMetrics.density));
      cardInputSection.setLayoutParams(cardInputSectionLP);
      CardView cardRemindTimes = findViewById(R.id.cardRemindTimes);
      cardRemindTimes.setLayoutParams(cardInputSectionLP);
      padding = 460;
    } else {
      padding = 120;
    }
    if (AGActionBarActivity.layoutSizeMode == 1) {
      timesPerRow = 6;
      notificationContainer.getLayoutParams().height = (int) ((100) * AGActionBarActivity.displayMetrics.density);
      if (isLandscape) {
        timesPerRow = 8;
        CardView cardInputSection = findViewById(R.id.cardInputSection);
        LinearLayout.LayoutParams cardInputSectionLP = new LinearLayout.LayoutParams(
            (int) ((340) * AGActionBarActivity.displayMetrics.density),
            LinearLayout.LayoutParams.WRAP_CONTENT);
        cardInputSectionLP.gravity = Gravity.CENTER_HORIZONTAL;
        cardInputSectionLP.setMargins(0, 0, 0,
            (int) ((18) * AGActionBarActivity.displayMetrics.density));
        cardInputSection.setLayoutParams(cardInputSectionLP);
        CardView cardRemindTimes = findViewById(R.id.cardRemindTimes);
        cardRemindTimes.setLayoutParams(cardInputSectionLP);
        padding = 600;
      } else {
        padding = 300;
      }
    }
    if (AGActionBarActivity.layoutSizeMode == 2) {
      timesPerRow = 6;
      if (isLandscape) {
        timesPerRow = 10;
        padding = 900;
      } else {
        padding = 400;
      }
      CardView cardInputSection = findViewById(R.id.cardInputSection);
      LinearLayout.LayoutParams cardInputSectionLP = new LinearLayout.LayoutParams(
          (int) ((440) * AGActionBarActivity.displayMetrics.density),
          LinearLayout.LayoutParams.WRAP_CONTENT);
      cardInputSectionLP.gravity = Gravity.CENTER_HORIZONTAL;
      cardInputSectionLP.setMargins(0, 0, 0,
          (int) ((24) * AGActionBarActivity.displayMetrics.density));
      cardInputSection.setLayoutParams(cardInputSectionLP);
      CardView cardRemindTimes = findViewById(R.id.cardRemindTimes);
      cardRemindTimes.setLayoutParams(cardInputSectionLP);
    }
    // Worked example for mode 0 portrait, 360dp wide, density 2. The radius is (360 − 120) / 2 =
    // 120dp, so x is 240px. childSize is (int)(240 / 4.7) = 51, and the center container is 480 −
    // 51 = 429px square.
    float parentWidth = screenWidthDp;
    float param = (parentWidth - padding) / 2.0f;
    refreshTimeCards();
    // selectedPeriod is not changed earlier in onCreate, so this holds its initial 1.
    int hours = this.selectedPeriod;
    float x = AGActionBarActivity.displayMetrics.density * param;
    int paddingPX = (int) x;
    int childSize = (int) (x / 4.7f);
    int containerSize = (int) (x * 2.0f) - childSize;
    ConstraintLayout mainContainer = findViewById(R.id.container1);
    ConstraintSet mainContainerCS = new ConstraintSet();
    mainContainerCS.clone(mainContainer);
    // Resize center container
    RelativeLayout centerContainer = findViewById(R.id.container);
    RelativeLayout.LayoutParams centerContainerParams = new RelativeLayout.LayoutParams(containerSize, containerSize);
    centerContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    centerContainer.setLayoutParams(centerContainerParams);
    // Create bullet drawable for timetable
    GradientDrawable bulletDrawable = new GradientDrawable();
    bulletDrawable.setColor(getResources().getColor(R.color.ag_primary50));
    bulletDrawable.setShape(GradientDrawable.OVAL);
    // The bullet is a fifth of the slot size, so it is 10px in the 51px example.
    int ovalBulletSize = childSize / 5;
    bulletDrawable.setSize(ovalBulletSize, ovalBulletSize);
    for (int i = 0; i <= 345; i = i + 15) {
      int timeElementID = getResources().getIdentifier("time_" + i + "_RL", "id", getPackageName());
      int timeLineImageViewID = getResources().getIdentifier("time_" + i + "_b", "id", getPackageName());
      int timeTickID = getResources().getIdentifier("time_" + i, "id", getPackageName());
      final RelativeLayout timeElement = findViewById(timeElementID);
      // The layout is edited in the cloned ConstraintSet and only takes effect through applyTo.
      ConstraintSet.Layout paramsTime = mainContainerCS.getConstraint(timeElement.getId()).layout;
      // Place the element on a circle around the center view
      paramsTime.circleConstraint = R.id.centerPoint;
      paramsTime.circleRadius = paddingPX;
      paramsTime.circleAngle = i;
      mainContainerCS.getConstraint(timeElement.getId()).layout.mWidth = childSize;
      mainContainerCS.getConstraint(timeElement.getId()).layout.mHeight = childSize;
      mainContainerCS.applyTo(mainContainer);
      mainContainer.setConstraintSet(null);
      mainContainer.requestLayout();
      final ImageView timeLineImageView = findViewById(timeLineImageViewID);
      final ImageView timeTickIC = findViewById(timeTickID);
      timeTickIC.setVisibility(View.GONE);
      final int angle = i;
      // The time is looked up with selectedPeriod at click time, so the same slot stands for
      // "03:00" or "15:00" depending on the current half. A time is added only if absent, which
      // keeps the list free of duplicates. Changes stay in memory until save.
      timeElement.setOnClickListener(v -> {
        timeTickIC.setVisibility(
            timeTickIC.getVisibility() == View.VISIBLE
            ? View.GONE : View.VISIBLE);
        String time = "";
        if (selectedPeriod == 1) {
          time = firstPeriodTimes.get(angle);
        } else {
          time = secondPeriodTimes.get(angle);
        }
        // Add time to collection
        if (timeTickIC.getVisibility() == View.VISIBLE) {
          if (!pillState.items.contains(time)) {
            pillState.items.add(time);
          }
        } else {
          if (pillState.items.contains(time)) {
            pillState.items.remove(time);
          }
        }
        refreshTimeCards();
      });
      if (("" + i).contains("5") && !("" + i).equals("150")) {
        timeLineImageView.setScaleType(ImageView.ScaleType.CENTER);
        timeLineImageView.setImageDrawable(bulletDrawable);
      } else {
        timeLineImageView.setScaleType(ImageView.ScaleType.CENTER);
        timeLineImageView.setImageDrawable(bulletDrawable);
      }
      // Quarter marks are bars bold1 thick and halfSize long; the padding centers each bar across
      // the slot and pushes it into the outer half. With childSize 51, bold1 is 8, halfSize 25 and
      // bold2 21. The top bar then gets 21px side padding and 25px bottom padding.
      int bold1 = childSize / 6;
      int halfSize = childSize / 2;
      int bold2 = halfSize - bold1 / 2;
      // Draw bolded marks at the four quarter positions of the timetable
      if (i == 0) {
        // Top
        GradientDrawable boldDraw1 = new GradientDrawable();
        boldDraw1.setColor(getResources().getColor(R.color.ag_primary50));
        boldDraw1.setShape(GradientDrawable.RECTANGLE);
        boldDraw1.setSize(bold1, halfSize);
        timeLineImageView.setPadding(bold2, 0, bold2, halfSize);
        timeLineImageView.setImageDrawable(boldDraw1);
      }
      if (i == 90) {
        // Right
        GradientDrawable boldDraw2 = new GradientDrawable();
        boldDraw2.setColor(getResources().getColor(R.color.ag_primary50));
        boldDraw2.setShape(GradientDrawable.RECTANGLE);
        boldDraw2.setSize(halfSize, bold1);
        timeLineImageView.setPadding(halfSize, bold2, 0, bold2);
        timeLineImageView.setImageDrawable(boldDraw2);
      }
      if (i == 180) {
        // Bottom
        GradientDrawable boldDraw3 = new GradientDrawable();
        boldDraw3.setColor(getResources().getColor(R.color.ag_primary50));
        boldDraw3.setShape(GradientDrawable.RECTANGLE);
        boldDraw3.setSize(bold1, halfSize);
        timeLineImageView.setPadding(bold2, halfSize, bold2, 0);
        timeLineImageView.setImageDrawable(boldDraw3);
      }
      if (i == 270) {
        // Left
        GradientDrawable boldDraw4 = new GradientDrawable();
        boldDraw4.setColor(getResources().getColor(R.color.ag_primary50));
        boldDraw4.setShape(GradientDrawable.RECTANGLE);
        boldDraw4.setSize(halfSize, bold1);
        timeLineImageView.setPadding(0, bold2, halfSize, bold2);
        timeLineImageView.setImageDrawable(boldDraw4);
      }
      String time;
      if (hours == 1) {
        time = firstPeriodTimes.get(i);
      } else {
        secondPeriodTimes.get(i);
        time = null;
      }
      // This sets the first ticks from the stored times; setPeriod below redoes every tick for the
      // same period and sets the labels.
      if (pillState.items.contains(time)) {
        timeTickIC.setVisibility(View.VISIBLE);
      }
    }
    setPeriod(hours);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("photoFileName", photoFileName);
    if (pillState != null) outState.putString("pillId", pillState.id);
  }

  @Override
  public final void onDestroy() {
    // Records the pills list screen, by class string, as the last page when this screen is
    // destroyed.
    super.onDestroy();
    PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoSelfProtectionPillsActivity");
  }

  /**
   * Layout click handlers for the two period cards; both just forward to setPeriod.
   */
  public void period1(View view) {
    setPeriod(1);
  }

  public void period2(View view) {
    setPeriod(2);
  }

  /**
   * Flips the reminder toggle in memory only: the "item1" marker, the icon and pillState.expanded
   * change together. The database is written only by save or the camera flow.
   */
  public void onClickSet1(View view) {
    boolean isPresent = false;
    try {
      isPresent = selectedItems.contains("item1");
      if (isPresent) {
        toggleIcon.setBackgroundResource(R.drawable.ic_circle_off);
        selectedItems.remove("item1");
        pillState.expanded = false;
      } else {
        pillState.expanded = true;
        toggleIcon.setBackgroundResource(R.drawable.ic_circle_on);
        selectedItems.add("item1");
      }
    } catch (Exception e) {
      FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionPillEditActivity", "Exception!!!", e);
    }
  }

  /**
   * At least one reminder time is required. Without one, a toast is shown and nothing is written;
   * the result of savePillData is not checked here.
   */
  public void save(View view) {
    if (pillState.items.isEmpty()) {
      AGActionBarActivity.showToast(getResources().getString(R.string.add_pill_minimum));
    } else {
      savePillData(view);
    }
  }

  /**
   * Without camera hardware only a toast is shown. Otherwise the cache directory is created first
   * so the capture has somewhere to go. If the permission is missing it is requested with code 4,
   * and the launch waits for onRequestPermissionsResult.
   */
  public void startPhoto(View view) {
    if (AppState.instance.hasCamera()) {
      AppUtils2.ensureDirectory(photoCacheDir);
      if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
        return;
      }
      launchCamera();
    } else {
      AGActionBarActivity.showToast(getResources().getString(R.string.camera_not_available));
    }
  }

  /**
   * Only code 4 is handled. An empty grantResults, which Android returns when the request is
   * interrupted, is treated like a denial.
   */
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 4) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        launchCamera();
      } else {
        AGActionBarActivity.showToast(getResources().getString(R.string.no_camera_permission));
      }
    }
  }

  /**
   * On a successful capture (code 5), the record is saved first with a null view, so savedPillId
   * is set even for an existing row. The row is then reread, its param4 set to the captured file
   * path, mirrored into pillState.title, written back and shown. Exceptions in that step are
   * swallowed. Other results that are not RESULT_CANCELED show the error toast.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    String pcd = photoCacheDir;
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 5 && resultCode == RESULT_OK) {
      if (savePillData(null) != 1) {
        AGActionBarActivity.showToast(hostActivity.getResources().getString(R.string.error_happened));
      } else {
        if (savedPillId != null) {
          try {
            PushHistoryDB db = PushHistoryDB.getInstance();
            SelfProtectionData pillData = db.getSelfProtectionData(savedPillId);
            pillData.setParam4(pcd + File.separator + photoFileName + ".jpg");
            pillState.title = pillData.getParam4();
            db.insertOrUpdateSelfProtectionItem(pillData);
            showPhoto(pcd + File.separator + photoFileName + ".jpg");
          } catch (Exception ignored) {
          }
        }
      }
    } else if (resultCode != RESULT_CANCELED) {
      AGActionBarActivity.showToast(getResources().getString(R.string.error_happened));
    }
  }

  /**
   * Back first closes the side services panel if its view is showing. Only otherwise does the
   * activity finish, with the custom transition animations.
   */
  @Override
  public final void onBackPressed() {
    FrameLayout rlFragmentContainer = findViewById(R.id.sideFragment);
    // If the fragment exists and is visible, close it
    if (sideFragment != null && sideFragment.getView() != null
        && sideFragment.getView().getVisibility() == View.VISIBLE
        && rlFragmentContainer != null) {
      hideFragmentPanel();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
  }
}
