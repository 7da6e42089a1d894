/*
 * Activity for a user's wifi access flow: login or register hand-off, identification, wifi network
 * and provider-agreement screens, plus a tools panel that loads, checks and saves files. onCreate
 * binds every panel and widget into fields, wires click listeners, registers a broadcast receiver,
 * and then either requests the stored user from the server through resultHandler or opens the
 * LOGIN screen. switchScreen records currentScreen and calls refreshView, which rebuilds dynamic
 * text and shows only the layout matching that screen. Agreement state moves from agreements
 * through refreshWifiAgreements into userActsByName, which the PROVIDERS screen reads to list what
 * is still unaccepted. Document picker results return through onActivityResult, which moves text
 * between the chosen document and the tool editors.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.model.Business;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import handlers.ClickHandler2;
import app.haptics.MultiTypeListener;
import receivers.ActivityHelper;
import responses.WifiResponse;
import app.prefs.PreferenceStore;
import app.sync.datatools.HttpJob;
import app.sync.datatools.HttpRequest;
import app.sync.datatools.ObjWatchDatabase;
import app.sync.datatools.SyncHelper;
import org.apache.commons.io.IOUtils;
import java.nio.charset.StandardCharsets;
import wifi.Agreement;
import wifi.BroadcastAction;
import debug.DebugFlags;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class WifiActivity extends AGActionBarActivity {

    public static final int NO_FLAGS = 0;

    /**
     * Log tag used by logDebug for every message from this activity.
     */
    private final static String LOG = "WFACTW";		// wifi activity
    /**
     * Byte-order-mark string, built lazily on the first insert-mode file load in onActivityResult
     * and reused after that.
     */
    public String utf8Bom = null;

    public UserIdentification userIdentification;
    public SPoi poi;
    public Business business;
    public Contact contact;
    public EditText idInput;
    public TextView titleView3;

    /**
     * The pattern uses hh, the 12-hour hour field, and has no AM/PM marker, so a morning and an
     * evening time with the same clock reading format the same.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_hhmmss");

    /**
     * Command codes for sync requests; onCreate passes GETUSER.id to SyncHelper.buildSyncTask
     * together with resultHandler, which is the job's result target.
     */
    public enum WifiCommand {
        GETUSER(1),
        GETIDOPTIONS(2),
        VALIDATESMS(3),
        CONFIRMSMS(4),
        GETHOTEL(5),
        GETWITICKET(6),
        STOREWIFIAGREE(7)
        ;

        public final int id;

        WifiCommand(int id) {
            this.id = id;
        }
    }

    public enum OptionsStep {
        OPTIONS,
        FILLUP,
        CONFIRM
    }


    /**
     * Receiver for the update broadcasts; receiverRegistered records whether it is currently
     * registered, so registerUpdateReceiver and onPause each act at most once per pairing.
     */
    public ActivityHelper updateReceiver = null;
    public boolean receiverRegistered = false;
    public Button idSubmitButton;
    public RecyclerView providersRecycler;
    public RecyclerView wifiNetsRecycler;
    /**
     * providersAdapter holds the WifiListAdapter bound to the tickets recycler, while
     * wifiListAdapter holds the PoiListAdapter bound to the wifi nets recycler.
     */
    public WifiListAdapter providersAdapter;
    public PoiListAdapter wifiListAdapter;
    public UserIdentification.ITYPE identificationType = null;

    /**
     * Text shown in userInfoView on the next refresh when no user is loaded; refreshView clears it
     * after showing it once.
     */
    public String pendingMessage = "";

    /**
     * When null or empty, refreshWifiAgreements leaves userActsByName empty and the PROVIDERS
     * screen adds no views to its panel.
     */
    public ArrayList<Agreement> agreements = null;
    /**
     * Maps an agreement name to the stored UserAct for it; a name present here counts as already
     * agreed on the PROVIDERS screen.
     */
    public final HashMap userActsByName = new HashMap<>();

    /**
     * Created in onCreate on the main looper and passed to the GETUSER sync job as the place its
     * result is sent.
     */
    public WifiMessageHandler resultHandler;


    /**
     * Registers updateReceiver for the TG_UPDATE_NETS and TG_CONNECT_EVENT action names. The flag
     * check turns a second call into a no-op, which matters because onCreate and the onResume that
     * follows it both call this.
     */
    public void registerUpdateReceiver() {
        if(receiverRegistered){
            return;
        }
        IntentFilter intentFilter = new IntentFilter(BroadcastAction.TG_UPDATE_NETS.name());
        intentFilter.addAction(BroadcastAction.TG_CONNECT_EVENT.name());
        registerReceiver(updateReceiver, intentFilter);
        receiverRegistered = true;
    }

    public static void logDebug(String message) {
        Log.d(LOG, message);
    }

    /**
     * Rebuilds userActsByName from the local database: it quotes each agreement name, selects the
     * ukey of every WIFI-type row in prm_UserAct whose name is in that list, loads those objects
     * by ukey and keys them by name. The map is cleared first, so names no longer found in the
     * database drop out of it.
     */
    public static void refreshWifiAgreements(WifiActivity activity) {
        logDebug("refreshWifiAgreements");
        HashMap map = activity.userActsByName;
        map.clear();

        ArrayList agreementList = activity.agreements;
        if (agreementList != null && agreementList.size() != 0) {
            ArrayList names = new ArrayList<>();
            for (Agreement agreement : activity.agreements) {
                names.add(agreement.getName());
            }

            ObjWatchDatabase database = ObjWatchDatabase.instance;
            UserAct.UATYPE uatype = UserAct.UATYPE.WIFI;
            ObjWatchDatabase.logDebug("getUserActs(");
            ArrayList userActs = null;
            // uatype is a fixed constant here, so this test comes down to the names list being
            // non-empty.
            if (uatype != null && names.size() != 0) {
                // Builds the SQL IN list: each name is wrapped in single quotes with inner quotes
                // doubled, so the names Cafe's Net and Park become 'Cafe''s Net','Park'.
                StringBuffer buffer = new StringBuffer();
                for (Object name : names) {
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    buffer.append("'" + ((String) name).replace("'", "''") + "'");
                }
                ObjWatchDatabase.logDebug("getUserActs = " + buffer);
                Cursor cursor = database.getReadableDatabase()
                        .rawQuery("SELECT ukey FROM prm_UserAct where uatype='" + uatype.name() + "' and name in ("
                        + buffer + ")", null);
                // With a null cursor userActs stays null and the map is left empty.
                if (cursor != null) {
                    ArrayList ukeys = new ArrayList<>();
                    ObjWatchDatabase.markQueryTime();
                    // Each matching row adds its ukey; the cursor is closed before the objects are
                    // loaded by ukey in a second step.
                    while (cursor.moveToNext()) {
                        ukeys.add(cursor.getString(cursor.getColumnIndexOrThrow("ukey")));
                    }
                    cursor.close();
                    ObjWatchDatabase.logDebug(">>> listUkeys: " + ukeys);
                    userActs = database.getObjectsByUkeys(ukeys);
                }
            }

            // Acts sharing a name overwrite one another in the map, so each name keeps the last
            // act loaded for it.
            if (userActs != null && userActs.size() != 0) {
                logDebug("refreshWifiAgreements userActs=" + userActs.size());
                for (Object userAct : userActs) {
                    UserAct act = (UserAct) userAct;
                    map.put(act.getName(), act);
                }
            }
        }
    }

    /**
     * Resets the wifi nets list: the PoiListAdapter's items become DebugFlags.wifiNets, and its
     * selection and status maps are cleared so no state from an earlier list carries over; then
     * the whole list is redrawn. Both maps must already exist, which onCreate ensures.
     */
    public static void refreshProviderList(WifiActivity activity){

        HashMap mapDestinationParams = new HashMap<>();
        String destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
        ObjWatchDatabase.instance.loadDestinationParams(destinationId, null, null, mapDestinationParams, null);

        PoiListAdapter adapter = activity.wifiListAdapter;
        adapter.items = DebugFlags.wifiNets;
        adapter.selectedById.clear();
        adapter.statusById.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Screen now shown; refreshView makes visible only the panel for this value. NONE and
     * GETTICKETS have no panel of their own, so they hide every screen panel.
     */
    public Screen currentScreen;

    public enum Screen {
        NONE,
        LOGIN,
        IDOPTIONS,
        IDFORM,
        GETTICKETS,
        TICKETS,
        USER,
        WIFINETS,
        PROVIDERS,
        TOOLS,
        OPTIONS;
    }

    public OptionsStep optionsStep = null;

    public TextView userInfoView;
    public TextView poiTitleView;
    public TextView wifiSummaryView;

    public LinearLayout wifiListLayout;
    public LinearLayout cityInfoLayout;
    public LinearLayout loginLayout;
    public LinearLayout idOptionsLayout;
    public LinearLayout idFormLayout;

    public LinearLayout ticketsLayout;

    public LinearLayout userLayout;
    public LinearLayout identificationsLayout;

    public LinearLayout wifiNetsLayout;

    public LinearLayout agreementLayout;

    public LinearLayout toolsLayout;
    public EditText fileNameInput;
    public EditText fileContentInput;
    public EditText regexpInput;
    public RadioButton regexpRadio;
    public RadioButton witestRadio;
    public TextView  toolResultView;

    public Button regexpRunButton;
    public Button fileSaveButton;
    public Button fileLoadButton;
    public Button fileCheckButton;
    public Button nextButton;
    public Button backButton;
    public Button cancelButton;
    public Button witestButton;
    public TextView resultView;

    public MultiTypeListener eventListener;
    public TextView ticketsStatusView;

    public LinearLayout optionsLayout;
    public TextView statusView;

    public enum ToolMode {
        REGEXP,
        WITEST
    }

    /**
     * Starting tool mode; refreshView uses it to decide which tool controls and radio states to
     * show.
     */
    public ToolMode toolMode = ToolMode.WITEST;

    /**
     * Message from the last format check, shown in resultView in WITEST mode; onActivityResult
     * resets it to null before each save.
     */
    public String toolError = null;


    public EditText chtIdInput;
	public EditText providerIdInput;

	public CheckBox inetCheckBox;
    public CheckBox firstOptionCheckBox;
    public CheckBox secondOptionCheckBox;
    public CheckBox thirdOptionCheckBox;
    public CheckBox fourthOptionCheckBox;


    /**
     * Call only after onCreate has bound the view fields, because refreshView dereferences all of
     * them.
     */
    public void switchScreen(Screen newScreen) {
        logDebug("switchAction : " + (newScreen == null ? "null" : newScreen.name()));
 

        currentScreen = newScreen;
        refreshView();

    }


    /**
     * Turns register mode off, opens HotelInfoLoginActivity and finishes this activity, so Back
     * from the login screen does not return here.
     */
    public void login(View view) {
        AppData.getInstance().setRegisterMode(false);

        Intent loginIntent = new Intent(WifiActivity.this, HotelInfoLoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Same hand-off as login, but with register mode turned on.
     */
    public void register(View view) {
        AppData.getInstance().setRegisterMode(true);

        Intent loginIntent = new Intent(WifiActivity.this, HotelInfoLoginActivity.class);
        startActivity(loginIntent);
        finish();
     }

    /**
     * Redraws the screen from current state: the user line, the wifi summary for the current
     * contact, then one visibility block per screen that shows its panel only when currentScreen
     * matches and hides it otherwise. The matching block also rebuilds that panel's dynamic
     * content.
     */
    public void refreshView(){
        logDebug("refresh()");

        // Without a user, the pending message is shown once and then cleared, so the next refresh
        // shows an empty line.
        if(DebugFlags.currentUser == null){
            userInfoView.setText(pendingMessage);
            pendingMessage = "";
        } else {
            // Example: a user with two identifications shows "User : <first> <last>, (2)"; a null
            // identification list shows "(null)" in place of the count.
            userInfoView.setText("User : " + DebugFlags.currentUser.getFirstName() + " " + DebugFlags.currentUser.getLastName() + ", ("
                    + (DebugFlags.currentUser.getIdentifications() == null ? "null" : DebugFlags.currentUser.getIdentifications().size()) + ")" );
        }

        wifiListLayout.removeAllViews();

        // The city info section needs a business, a contact and at least one wifi; otherwise the
        // whole section is hidden.
        if ((business != null) && (contact != null) && (contact.getWifis() != null)
                && (contact.getWifis().size() > 0)) {
            String wifiInfo = "";
            for (Wifi wifi : contact.getWifis()) {
                logDebug("wifi " + wifi.getName());

                wifiInfo += "Network : " + wifi.getName() + "\n";
                // The newline is appended only when confwifi is known; when it is null, " ? " is
                // followed directly by the INET part on the same line.
                wifiInfo += "WIFI : " + (wifi.getConfwifi() == null ? " ? " : wifi.getConfwifi().name() + "\n") ;

                wifiInfo += "INET : " ;

                // SELECT lists each connection after INET, NONE adds " direct", and any other type
                // adds nothing. Every network ends with "??" and the next one starts right after
                // it, so one network named Lobby with conftype NONE gives "Network : Lobby\nWIFI :
                // <confwifi name>\nINET :  direct??".
                if (wifi.getConftype() == Wifi.CONFTYPE.SELECT) {
                    if (wifi.getInetConns() != null && wifi.getInetConns().size() > 0) {
                        // each connection entry is appended to the text
                        Iterator iterator = wifi.getInetConns().iterator();
                        while (iterator.hasNext()) {
                            wifiInfo += " " + iterator.next();
                        }
                    } else {
                        wifiInfo += "";
                    }
                } else if (wifi.getConftype() == Wifi.CONFTYPE.NONE) {
                    wifiInfo += " direct";
                }

                wifiInfo += "??";
            }
            // The title is taken in English; without a poi it is blank.
            poiTitleView.setText(poi != null ? SPoi.getTitle( poi, Language.en) : "");

            wifiSummaryView.setText(wifiInfo);
            cityInfoLayout.setVisibility(View.VISIBLE);
        } else {
            cityInfoLayout.setVisibility(View.GONE);
        }

        if(currentScreen == Screen.LOGIN){
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
        if(currentScreen == Screen.IDOPTIONS){
            idOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            idOptionsLayout.setVisibility(View.GONE);
        }


        // idSubmitButton is shown here, and no other branch changes its visibility.
        if(currentScreen == Screen.IDFORM){
            idSubmitButton.setVisibility(View.VISIBLE);

            idFormLayout.setVisibility(View.VISIBLE);
        } else {
            idFormLayout.setVisibility(View.GONE);
        }

        if(currentScreen == Screen.TICKETS){

            // Stamps the tracing line with the current time on every refresh of this screen; the
            // task posted below only writes a log line.
            ticketsStatusView.setText("TTT : " + ( new Date().toString() ));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logDebug("refreshProviderList : dynamic wifi choose");
                }
            }, 1);

            ticketsLayout.setVisibility(View.VISIBLE);
        } else {
            ticketsLayout.setVisibility(View.GONE);
        }

        
        if(currentScreen == Screen.USER){
			// The list is cleared first so repeated refreshes do not duplicate rows; rows are
			// numbered from 1, for example "1: <itype> , <mobile>".
			identificationsLayout.removeAllViews();			
			if( DebugFlags.currentUser != null && DebugFlags.currentUser.getIdentifications() != null && DebugFlags.currentUser.getIdentifications().size() > 0){
				int cnt = 1;
				for( UserIdentification ui : DebugFlags.currentUser.getIdentifications()){
                    TextView itemTextView = new TextView(this);
                    itemTextView.setText( cnt + ": " + ui.getItype() + " , " + ui.getMobile() );
                    itemTextView.setTextColor( Color.BLACK );
                    identificationsLayout.addView(itemTextView);
                    cnt++;
                }
            }
			
            userLayout.setVisibility(View.VISIBLE);
        } else {
            userLayout.setVisibility(View.GONE);
        }

        if(currentScreen == Screen.WIFINETS){
            wifiNetsRecycler.removeAllViews();

            wifiNetsLayout.setVisibility(View.VISIBLE);

            // The panel is shown now, but the list is refilled by refreshProviderList in a task
            // posted with a 1 ms delay, so it runs on a later pass of this thread's looper after
            // refreshView has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logDebug("refreshProviderList : dynamic wifi choose");
                    refreshProviderList(WifiActivity.this);

                }
            }, 1);
        } else {
            wifiNetsLayout.setVisibility(View.GONE);
        }

        // The panel gets content only with a non-null agreement list, a loaded user and at least
        // one agreement; otherwise it is shown empty.
        if(currentScreen == Screen.PROVIDERS){
            logDebug("refreshProviders");
            agreementLayout.removeAllViews();

            if( agreements != null && DebugFlags.currentUser != null ) {
                if(agreements.size() > 0 ) {
                    ArrayList listNotAgree = new ArrayList();
                    // each agreement the user has not accepted becomes the WIFI user act that accepts it
                    for (Agreement agreement : agreements) {
                        // Matching is by name against userActsByName, so the result is only as
                        // current as the last refreshWifiAgreements call.
                        if (!userActsByName.containsKey(agreement.getName())) {
                            UserAct act = new UserAct();
                            // Each new act gets a random UUID as its id; here the acts are only
                            // collected in listNotAgree and handed to the accept-all button's
                            // listener.
                            act.setId(UUID.randomUUID().toString());
                            act.setUatype(UserAct.UATYPE.WIFI);
                            act.setName(agreement.getName());
                            listNotAgree.add(act);
                        }
                    }
                    logDebug("listNotAgree.size() = " + listNotAgree.size() );


                    // With anything left to accept, the panel shows the explanation and one
                    // accept-all button; with nothing left it shows a single button leading to the
                    // wifi list.
                    if( listNotAgree.size() > 0 ) {

                        final String desc = "To use our service in this city you should agree to all terms and conditions of the providers in the list";

                        TextView itemTextView = new TextView(this);
                        itemTextView.setLayoutParams( new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
                        itemTextView.setTextColor( Color.BLACK );
                        itemTextView.setText( desc );
                        agreementLayout.addView(itemTextView);

                        Button agreeAllButton = new Button(this);
                        agreeAllButton.setLayoutParams( new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
                        agreeAllButton.setTextColor( Color.BLACK );
                        agreeAllButton.setText("I read and accept all terms and coniditions");
                        agreeAllButton.setOnClickListener(new ClearItemsClickListener(this, listNotAgree));
                        agreementLayout.addView(agreeAllButton);
                    } else {
                        Button wifiListButton = new Button(this);
                        wifiListButton.setLayoutParams( new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
                        wifiListButton.setTextColor( Color.BLACK );
                        wifiListButton.setText("go to WIFI list");
                        wifiListButton.setOnClickListener(new WifiNetsClickListener(this));
                        agreementLayout.addView(wifiListButton);
                    }
                }
            }

            agreementLayout.setVisibility(View.VISIBLE);
        } else {
            agreementLayout.setVisibility(View.GONE);
        }
        
        // Both result views are cleared on each refresh; in WITEST mode the last format error, if
        // any, is shown again.
        if(currentScreen == Screen.TOOLS){
            toolResultView.setText("");
            resultView.setText("");
            // WITEST shows the regexp input and hides the run button, and REGEXP does the
            // opposite; the two radio buttons are set to match the mode.
            if( toolMode == ToolMode.WITEST) {
                if(toolError != null) {
                    resultView.setText(toolError);
                }
                witestRadio.setChecked(true);
                regexpRadio.setChecked(false);
                regexpInput.setVisibility(View.VISIBLE);
                regexpRunButton.setVisibility(View.GONE);
            } else if( toolMode == ToolMode.REGEXP) {
                witestRadio.setChecked(false);
                regexpRadio.setChecked(true);
                regexpInput.setVisibility(View.GONE);
                regexpRunButton.setVisibility(View.VISIBLE);
            }

            toolsLayout.setVisibility( View.VISIBLE);
        } else {
            toolsLayout.setVisibility( View.GONE);

        }

        // Cached ids fill the inputs only when present, so any text already in an input stays when
        // the cache has nothing for it.
        if(currentScreen == Screen.OPTIONS){

            String chtIdObject = (String) ObjWatchDatabase.instance.getCacheObject("OPTIONS_WIFI_CHTID", String.class);
            if( chtIdObject != null){
                chtIdInput.setText(chtIdObject);
            }

            String providerIdObject = (String) ObjWatchDatabase.instance.getCacheObject("OPTIONS_WIFI_PRVID", String.class);
            if( providerIdObject != null){
                providerIdInput.setText(providerIdObject);
            }

            // The inet checkbox mirrors DebugFlags.inetEnabled, and the first three option boxes
            // are set and shown only while it is on; the fourth option box is not changed here.
            inetCheckBox.setChecked(DebugFlags.inetEnabled);


            if(DebugFlags.inetEnabled){

                firstOptionCheckBox.setChecked(DebugFlags.firstOption);
                secondOptionCheckBox.setChecked(DebugFlags.secondOption);
                thirdOptionCheckBox.setChecked(DebugFlags.thirdOption);

                firstOptionCheckBox.setVisibility(View.VISIBLE);
                secondOptionCheckBox.setVisibility(View.VISIBLE);
                thirdOptionCheckBox.setVisibility(View.VISIBLE);
            } else {
                firstOptionCheckBox.setVisibility(View.GONE);
                secondOptionCheckBox.setVisibility(View.GONE);
                thirdOptionCheckBox.setVisibility(View.GONE);
            }


            optionsLayout.setVisibility( View.VISIBLE);
        } else {
            optionsLayout.setVisibility( View.GONE);

        }

    }





    /**
     * Handles document picker results, but only on RESULT_OK with non-null data. The request code
     * picks the action: 422 inserts the file text at the cursor, 421 replaces the editor text and
     * file name, 423 writes the editor text to the chosen document, and 424 does the same after
     * checking that the text parses as WifiResponse JSON. Any exception inside the try block is
     * printed and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        logDebug( "onActivityResult " + requestCode + " , " + resultCode);

        if (resultCode == Activity.RESULT_OK) {


                // The result data contains a URI for the document or directory that
                // the user selected.
                Uri uri = null;
                if (resultData != null) {
                    uri = resultData.getData();
                    logDebug( "Uri (" + requestCode + "): " + uri.toString() + " > " + uri.getPath());

                    // Perform operations on the document using its URI.
                    try {
                        if(requestCode == 422) {
                            // Reads the whole document as UTF-8; the finally block closes the
                            // stream even when reading fails.
                            InputStream in = getContentResolver().openInputStream(uri);
                            String fileContent;
                            try {
                                fileContent = IOUtils.toString(in, StandardCharsets.UTF_8);
                            } finally {
                                in.close();
                            }

                            Editable sourceText = fileContentInput.getText();
                            int cursorPos = fileContentInput.getSelectionStart();
                            // The marker is the U+FEFF character encoded as UTF-8 and decoded back
                            // with the platform default charset; it is built once and then cached
                            // in utf8Bom.
                            if( utf8Bom == null){
                                try {
                                    utf8Bom = new String("\uFEFF".getBytes("UTF-8"));
                                } catch (Exception e){

                                }
                            }
                            // replace removes every occurrence of the marker, not only the leading
                            // one; the result is then inserted at the selection start without
                            // replacing any existing text.
                            if(fileContent.startsWith(utf8Bom)) {
                                fileContent = fileContent.replace(utf8Bom, "");
                            }
                            sourceText.insert(cursorPos, fileContent);

                        } else if(requestCode == 421 ) {
                            InputStream in = getContentResolver().openInputStream(uri);
                            String fileContent;
                            try {
                                fileContent = IOUtils.toString(in, StandardCharsets.UTF_8);
                            } finally {
                                in.close();
                            }

                            fileContentInput.setText(fileContent);

                            String[] items = uri.getPath().split("/");
                            String fname = items[items.length - 1];

                            fileNameInput.setText(fname);

                        }else if(requestCode == 423 || requestCode == 424 ) {
                            String[] items = uri.getPath().split("/");
                            String fname = items[items.length - 1];
                            logDebug("file : " + fname);

                            String fileContent = fileContentInput.getText().toString();
                            toolError = null;
                            // Only 424 runs the format check; the file is written afterwards
                            // whether or not the check fails, and toolError carries the outcome to
                            // the TOOLS screen.
                            if(requestCode == 424) {
                                try {
                                    // a parse error or empty result is reported as a wrong format
                                    Object wifiResponse = new GsonBuilder().setPrettyPrinting().create().fromJson(fileContent, WifiResponse.class);
                                    if( wifiResponse == null) {
                                        regexpInput.getText().toString();
                                        // Throwing null raises a NullPointerException whose
                                        // getMessage is null, so the stored text becomes "Wrong
                                        // format null".
                                        throw null;
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                    toolError = "Wrong format " + e.getMessage();

                                }

                            }

                            if( fileContent != null) {
                                // Writes the editor text as UTF-8 to the picked document; the
                                // writer is flushed and closed before the underlying stream is
                                // closed.
                                OutputStream os = getContentResolver().openOutputStream(uri);
                                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
                                writer.write(fileContent);
                                writer.flush();
                                writer.close();
                                os.close();
                            }
                            // After writing, the name field shows the last path segment of the
                            // target document.
                            fileNameInput.setText(fname );

                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
         }

    }

     /**
      * Sets the layout, binds every panel and widget to its field and attaches the listeners. Each
      * WifiToolbarClickListener is built with its own integer code, and some instances are shared
      * by several views. It then creates resultHandler, registers updateReceiver and, when a
      * stored user id exists, sends a GETUSER sync request; otherwise it shows LOGIN.
      */
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_agreement);



        Button loginButton = (Button) findViewById(R.id.buttonWifiAgreemnetLogin);
        Button registerButton = (Button) findViewById(R.id.buttonWifiAgreemnetRegister);
        Button wifiButton = (Button) findViewById(R.id.buttonWifiAgreemnetWifi);
        Button confirmButton = (Button) findViewById(R.id.buttonWifiAgreemnetConfirm);
        Button toolsButton = (Button) findViewById(R.id.buttonWifiAgreemnetTools);

        // One shared TabClickListener instance receives clicks from all five tab buttons.
        TabClickListener tabClickListener = new TabClickListener(this);
        loginButton.setOnClickListener(tabClickListener);
        registerButton.setOnClickListener(tabClickListener);
        wifiButton.setOnClickListener(tabClickListener);
        confirmButton.setOnClickListener(tabClickListener);
        toolsButton.setOnClickListener(tabClickListener);

         userInfoView = (TextView) findViewById(R.id.textViewWifiAgreementUserInfo);
         cityInfoLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementCityInfo);
         poiTitleView = (TextView) findViewById(R.id.textWifiListPoiTitle);
         wifiSummaryView = (TextView) findViewById(R.id.textWifiListSummary);
         wifiListLayout = (LinearLayout) findViewById(R.id.layoutWifiList);

        loginLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementLogin);

        Button loginStartButton = (Button) findViewById(R.id.buttonWifiAgreemnetLoginStart);
        // The login and register start buttons get separate listeners, built with codes 7 and 8.
        loginStartButton.setOnClickListener(new WifiToolbarClickListener( this, 7));

        Button registerStartButton = (Button) findViewById(R.id.buttonWifiAgreemnetRegisterStart);
        registerStartButton.setOnClickListener(new WifiToolbarClickListener( this, 8));




        idOptionsLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementIdOptions);

        TextView smsOptionTextView = (TextView) findViewById(R.id.textViewWifiAgreementSmsOption);
        smsOptionTextView.setOnClickListener(new SmsClickListener(this));

        idFormLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementIdForm);
        titleView3 = (TextView) findViewById(R.id.textViewWifiAgreementTitle3);
        idInput = (EditText) findViewById(R.id.editTextWifiAgreementId);
        idSubmitButton = (Button) findViewById(R.id.buttonWifiAgreemenIdSubmit);
        idSubmitButton.setOnClickListener(new SmsSubmitClickListener(this));



        // The tickets adapter gets a fresh checkedById map and a back reference to this activity
        // before it is attached to providersRecycler.
        WifiListAdapter ticketsAdapter = new WifiListAdapter( );
        ticketsAdapter.checkedById = new HashMap<>();
        ticketsAdapter.activity = this;
        new WifiItemClickListener(ticketsAdapter, this);

        providersAdapter = ticketsAdapter;

         ticketsLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementTickets);
         ticketsStatusView = (TextView) findViewById(R.id.textViewWifiAgreementTicketsTracing);

         providersRecycler = (RecyclerView)findViewById(R.id.recyclerWifiAgreementTickets);

         providersRecycler.setLayoutManager(new LinearLayoutManager(this));
         providersRecycler.setAdapter(providersAdapter);


        userLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementUser);		
		identificationsLayout= (LinearLayout) findViewById(R.id.layoutWifiAgreementIdentifications);		
	

        wifiNetsLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementWifiNets);


        Button wifiNetsAgreeButton = (Button) findViewById(R.id.buttonWifiNetsAgree);
        wifiNetsAgreeButton.setOnClickListener( new WifiToolbarClickListener(this, 9 ));


        // The three id maps are created here because refreshProviderList later clears selectedById
        // and statusById without checking them for null.
        PoiListAdapter wifiNetAdapter = new PoiListAdapter();
        wifiNetAdapter.selectedById = new HashMap<>();
        wifiNetAdapter.statusById = new HashMap<>();
        wifiNetAdapter.extrasById = new HashMap<>();

        new ClickHandler2(8, wifiNetAdapter, this);


        wifiListAdapter = wifiNetAdapter;

        wifiNetsRecycler = (RecyclerView)findViewById(R.id.recyclerWifiNetsPanel);

        wifiNetsRecycler.setLayoutManager(new LinearLayoutManager(this));
        wifiNetsRecycler.setAdapter(wifiListAdapter);

        agreementLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementTerms);

        toolsLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementTools);



        ScrollView toolsForm = (ScrollView) findViewById(R.id.scrollViewTools);


        WifiToolClickListener toolClickListener = new WifiToolClickListener(this);
        regexpRadio = (RadioButton) findViewById(R.id.radioButtonWifiRegexpTool);
        regexpRadio.setOnClickListener( toolClickListener);

        witestRadio = (RadioButton) findViewById(R.id.radioButtonWifiWitestTool);
        witestRadio.setOnClickListener( toolClickListener);

        toolResultView = (TextView) findViewById(R.id.textViewWifiToolsResult);

        regexpInput = (EditText) findViewById(R.id.editTextWifiToolsRegexInput);
        fileContentInput = (EditText) findViewById(R.id.editTextWifiToolsFileContentInput);
        fileNameInput = (EditText) findViewById(R.id.editTextWifiToolsFileNameInput);

        regexpRunButton = (Button) findViewById(R.id.buttonWifiToolsRegexpRun);
        fileSaveButton = (Button) findViewById(R.id.buttonWifiToolsFileSave);
        fileLoadButton = (Button) findViewById(R.id.buttonWifiToolsFileOpen);
        fileCheckButton = (Button) findViewById(R.id.buttonWifiToolsFileCheck);
        witestButton = (Button) findViewById(R.id.buttonWifiToolsWitest);
        nextButton = (Button) findViewById(R.id.buttonWifiToolsNext);
        backButton = (Button) findViewById(R.id.buttonWifiToolsBack);
        cancelButton = (Button) findViewById(R.id.buttonWifiToolsCancel);

        resultView = (TextView) findViewById(R.id.viewWifiToolsResult);
        resultView.setMovementMethod(new ScrollingMovementMethod());

        eventListener = new MultiTypeListener(this, 17);

        statusView = (TextView) findViewById(R.id.textViewWifiAgreementStatus);


        regexpRunButton.setOnClickListener(new RegexRunClickListener(this));
        fileSaveButton.setOnClickListener( new WifiToolbarClickListener(this, 0 ));
        fileLoadButton.setOnClickListener( new WifiToolbarClickListener(this, 1 ));


        fileCheckButton.setOnClickListener( new WifiToolbarClickListener(this, 2 ));
        backButton.setOnClickListener(new WifiToolbarClickListener(this, 3 ));

        // The Witest and Next buttons share one listener instance built with code 4.
        WifiToolbarClickListener itemClickListener = new WifiToolbarClickListener(this, 4);
        witestButton.setOnClickListener(itemClickListener);
        nextButton.setOnClickListener(itemClickListener);
        cancelButton.setOnClickListener(new WifiToolsClickListener( this ) );

        optionsLayout = (LinearLayout) findViewById(R.id.layoutWifiAgreementOptions);

    	chtIdInput = (EditText) findViewById(R.id.editTextWifiOptionChtId);
        providerIdInput = (EditText) findViewById(R.id.editTextWifiOptionPrvId);

        inetCheckBox = (CheckBox) findViewById(R.id.checkBoxWifiInet);
        firstOptionCheckBox = (CheckBox) findViewById(R.id.checkBoxWifiNightLife);
        secondOptionCheckBox = (CheckBox) findViewById(R.id.checkBoxWifiOutdoor);
        thirdOptionCheckBox = (CheckBox) findViewById(R.id.checkBoxWifiSportEvent);
        fourthOptionCheckBox = (CheckBox) findViewById(R.id.checkBoxWifiCityTour);

        // All five checkboxes share one listener built with code 5; refreshView later sets their
        // checked states from DebugFlags.
        WifiToolbarClickListener checkClickListener = new WifiToolbarClickListener(this, 5);

        inetCheckBox.setOnClickListener( checkClickListener);
        firstOptionCheckBox.setOnClickListener( checkClickListener);
        secondOptionCheckBox.setOnClickListener( checkClickListener);
        thirdOptionCheckBox.setOnClickListener( checkClickListener);
        fourthOptionCheckBox.setOnClickListener( checkClickListener);


        Button optionsConfirmButton = (Button) findViewById(R.id.buttonWifiOptionsConfirm);
        optionsConfirmButton.setOnClickListener( new WifiToolbarClickListener(this, 6));


        // resultHandler is bound to the main looper and is created before the sync job that
        // targets it; updateReceiver is created just before it is registered.
        this.resultHandler = new WifiMessageHandler(this, Looper.getMainLooper());
        updateReceiver = new ActivityHelper(this, 1);
        registerUpdateReceiver();

        // A stored user id starts a server fetch; without one the LOGIN screen is shown right
        // away.
        String key = HotelInfoPreferences.getUserId();
        if (key != null) {
            // request the user from the server
            String destinationId = PreferenceStore.instance.getDestinationIdOrEmpty();
            // The first request body of the job is the ObjRq extended below; the added group asks
            // for USR objects filtered by type equal to "User".
            HttpJob job = SyncHelper.buildSyncTask(this.resultHandler, ObjRq.CMD.clone, WifiCommand.GETUSER.id, null, null, null, destinationId, false);
            ObjRq rq = (ObjRq) ((HttpRequest) job.getRequests().get(0)).body;
            
            ObjGr gr = new ObjGr();
            gr.setGroup(ObjGr.GROUP.USR);

            Rcond r = new Rcond();
            r.setName("type");
            r.setType(Rcond.OPERATIONS.eq);
            ArrayList values = new ArrayList<>();
            values.add("User");
            r.setValues( values );

            Rlist rlist = new Rlist();
            rlist.setFilter(r);
            gr.setRlist(rlist);

            // The group is attached before execute, so it is part of the request that is sent.
            rq.getGroups().add(gr);

            SyncHelper.execute(job);
        } else {

            switchScreen( Screen.LOGIN);

        }

    }


    /**
     * The home (up) item closes this activity; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home :
                finish();
                return true;
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * Unregisters only when the receiver is registered, since unregistering one that is not
     * registered throws IllegalArgumentException; the flag is then reset so onResume can register
     * it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(this.receiverRegistered == false){
            return;
        }

        unregisterReceiver(updateReceiver);
        receiverRegistered = false;
    }

    /**
     * Registers the receiver again after a pause; right after onCreate, the flag makes this call a
     * no-op.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerUpdateReceiver();
    }


	}
