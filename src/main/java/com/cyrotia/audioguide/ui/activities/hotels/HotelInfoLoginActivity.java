/*
 * Drives a sign-in screen that starts on a choice panel (terms checkbox plus email, Google,
 * Twitter and Facebook entries) and can switch to an email form that toggles between login and
 * registration. The button handlers validate the fields and copy what was typed into the pending
 * fields. They then clear canSubmit and pass an AuthForm to executeTask with an action tag.
 * onPostExecute gets the result with that tag, re-enables submission and maps error codes to
 * toasts. On success it stores profile and token data in HotelInfoPreferences, then opens the next
 * screen or finishes. The handlers keep three copies of the mode in step: the static registerMode,
 * AppData's register flag and the view visibilities set by applyRegisterMode.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.AuthForm;

import receivers.ActivityHelper;

import java.io.File;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;

public class HotelInfoLoginActivity extends AsyncTaskActivity {

    /**
     * Static, so it outlives the instance. It is mirrored in AppData's register mode and reset to
     * false in cancel and onDestroy (unless the screen is recreated for a configuration change).
     */
    public static boolean registerMode;
    /**
     * Each handler resets this to null. A successful login replaces the stored login with the
     * response email only while this is non-null.
     */
    public static String pendingLoginEmail;
    /**
     * These hold the values sent with the current request, taken before it starts, so that
     * onPostExecute can persist them after success.
     */
    public String pendingLogin;
    public String pendingFirstName;
    public String pendingLastName;
    public String pendingCompanyName;
    public String pendingProfileName;

    /**
     * The choice panel and the email form are alternatives: every handler that shows one of them
     * hides the other.
     */
    public LinearLayout choiceLayout, guideLoginLayout, passwordLayout, firstNameLayout, lastNameLayout, companyLayout, forgetPasswordLayout;
    public TextView titleText;
    public EditText firstNameField, lastNameField, loginField, passwordField, nickNameField, companyNameField;
    public CardView loginCard, registerCard;
    public TextView forgetPasswordText;

    public CheckBox termsCheckBox;

    //to prevent submit during other processing
    public boolean canSubmit = true;

    /**
     * This comes from the "callBackAfterLogin" extra. When true, a successful login only finishes,
     * returning to the calling screen instead of starting a new one.
     */
    public boolean returnAfterLogin;
    /**
     * True while the email form replaces the choice panel. It is saved as "isGuideFormToShow" so a
     * recreated screen reopens the form instead of the choice panel.
     */
    public boolean guideFormShown;

    public LinearLayout twitterLoginLayout;
    public LinearLayout facebookLoginLayout;
    public LinearLayout googleLoginLayout;

    /**
     * Returns false for a null view or empty text. Whitespace counts as text, so "  " passes.
     */
    public static boolean hasText(EditText editText) {
        if(editText == null) return false;
        String s = editText.getText().toString();
        return !s.isEmpty();
    }

    /**
     * Register mode shows the password, name and company rows and the register card, and hides the
     * login card and the forgot-password link. Login mode does the reverse. It updates only the
     * static flag, so callers that need AppData in step set that themselves.
     */
    public final void applyRegisterMode(boolean isRegister) {
        registerMode = isRegister;
        if(isRegister) {
            titleText.setText(this.getString(R.string.register_for_new_account));
            passwordLayout.setVisibility(View.VISIBLE);
            firstNameLayout.setVisibility(View.VISIBLE);
            lastNameLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.VISIBLE);
            loginCard.setVisibility(View.GONE);
            registerCard.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.GONE);
            forgetPasswordLayout.setVisibility(View.GONE);
            setTitleText(getResources().getString(R.string.register_user));
        } else {
            titleText.setText(this.getString(R.string.activity_login_title));
            passwordLayout.setVisibility(View.GONE);
            firstNameLayout.setVisibility(View.GONE);
            lastNameLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);
            loginCard.setVisibility(View.VISIBLE);
            registerCard.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            forgetPasswordLayout.setVisibility(View.VISIBLE);
            setTitleText(getResources().getString(R.string.app_title_login));
        }
    }

    /**
     * Returns to the choice panel in login mode. The choice title is set after applyRegisterMode
     * so that it replaces the login title that call just set.
     */
    public void cancel(View v) {
        AppData.getInstance().setRegisterMode(false);
        registerMode = false;
        guideFormShown = false;
        choiceLayout.setVisibility(View.VISIBLE);
        guideLoginLayout.setVisibility(View.GONE);
        applyRegisterMode(false);
        setTitleText(getResources().getString(R.string.activity_choice_title));
    }

    /**
     * Opens the email form in login mode, but only once the terms box is ticked. Otherwise the
     * panel stays and a toast explains why.
     */
    public void choiceGuideLogin(View v) {
        if(termsCheckBox.isChecked()) {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
            guideFormShown = true;
            choiceLayout.setVisibility(View.GONE);
            guideLoginLayout.setVisibility(View.VISIBLE);
            applyRegisterMode(false);
        } else {
            AGActionBarActivity.showToast(getString(R.string.terms_of_service_not_checked));
        }
    }

    /**
     * Same as choiceGuideLogin but opens the form in register mode, with AppData and the static
     * flag both set to true.
     */
    public void choiceGuideRegister(View v) {
        if(termsCheckBox.isChecked()) {
            AppData.getInstance().setRegisterMode(true);
            registerMode = true;
            guideFormShown = true;
            choiceLayout.setVisibility(View.GONE);
            guideLoginLayout.setVisibility(View.VISIBLE);
            applyRegisterMode(true);
        } else {
            AGActionBarActivity.showToast(getString(R.string.terms_of_service_not_checked));
        }
    }

    @Override
    public final void onBackPressed() {
        // A back press first closes the side services panel if it is showing. Only then is the
        // request guard checked.
        FrameLayout frameLayout = findViewById(R.id.left_drawer);
        if (sideFragment!=null && sideFragment.getView() !=null
                && sideFragment.getView() .getVisibility() == View.VISIBLE
                && frameLayout!=null) {
            hideFragmentPanel();
            return;
        }

        // Back is swallowed while a request is in flight, so the screen cannot close before
        // onPostExecute runs.
        if(!canSubmit) return;

        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            returnAfterLogin = bundle.getBoolean("callBackAfterLogin", false);
        }
        setContentView(R.layout.activity_hotel_info_login);
        TextView actionButton = findViewById(R.id.confirm_button);
        LinearLayout containerLayout = findViewById(R.id.login_container);
        choiceLayout = findViewById(R.id.choice_layout);
        guideLoginLayout = findViewById(R.id.guideLoginLayout);
        titleText = findViewById(R.id.title_text);
        passwordLayout = findViewById(R.id.password_layout);
        firstNameLayout = findViewById(R.id.firstname_layout);
        lastNameLayout = findViewById(R.id.lastname_layout);
        companyLayout = findViewById(R.id.company_layout);
        forgetPasswordLayout = findViewById(R.id.remember_password_layout);
        firstNameField = findViewById(R.id.edtFirstName);
        lastNameField = findViewById(R.id.edtLastName);
        loginField = findViewById(R.id.loginField);
        passwordField = findViewById(R.id.passwordField);
        nickNameField = findViewById(R.id.edtNickName);
        companyNameField = findViewById(R.id.companyNameField);
        loginCard = findViewById(R.id.card_view);
        registerCard = findViewById(R.id.register_card_view);
        forgetPasswordText = findViewById(R.id.remember_password_text);
        termsCheckBox = findViewById(R.id.termsCheckbox);

        twitterLoginLayout = findViewById(R.id.twitter_button);
        facebookLoginLayout = findViewById(R.id.fb_login_button);
        googleLoginLayout = findViewById(R.id.google_button);

        //Google login is shown only when no destination or one of these destinations is selected
        String id = PreferenceStore.instance.getDestinationIdOrEmpty();
        if(!id.isEmpty()
                && !id.equals("55defcf045cee850d7d91800")
                && !id.equals("550000ec0b75baa0b365dad9"))
        {
            googleLoginLayout.setVisibility(View.GONE);
        }

        LinearLayout socialLine1Layout = findViewById(R.id.social_line_1);
        LinearLayout socialLine2Layout = findViewById(R.id.social_line_2);

        //adjust button size
        boolean phoneLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape with layoutSizeMode 0, the link container is set to 1.1 times the screen
        // height and each social row and button to 1.0 times it. For example, a height of 720 px
        // gives 792 px and 720 px. Mode 1 widens only the container, and other modes keep the
        // layout widths.
        if(phoneLandscape) {
            LinearLayout w = findViewById(R.id.link_buttons);
            if(AGActionBarActivity.layoutSizeMode == 0) {
                w.getLayoutParams().width = (int)(1.1F * AGActionBarActivity.displayMetrics.heightPixels);
                facebookLoginLayout.getLayoutParams().width = (int)(1.0F * AGActionBarActivity.displayMetrics.heightPixels);
                socialLine1Layout.getLayoutParams().width = (int)(1.0F * AGActionBarActivity.displayMetrics.heightPixels);
                socialLine2Layout.getLayoutParams().width = (int)(1.0F * AGActionBarActivity.displayMetrics.heightPixels);
                googleLoginLayout.getLayoutParams().width = (int)(1.0F * AGActionBarActivity.displayMetrics.heightPixels);
                twitterLoginLayout.getLayoutParams().width = (int)(1.0F * AGActionBarActivity.displayMetrics.heightPixels);
            } else if(AGActionBarActivity.layoutSizeMode == 1) {
                w.getLayoutParams().width = (int)(1.1F * AGActionBarActivity.displayMetrics.heightPixels);
            }
        }

        // The login field is prefilled from preferences. On recreation the saved text below
        // replaces it.
        loginField.setText(HotelInfoPreferences.getLogin());

        guideFormShown = false;

        // On recreation the mode is read from AppData, which onSaveInstanceState wrote and
        // onDestroy leaves intact during a configuration change. On a fresh start a register flag
        // already set in AppData still opens the register form.
        if (savedInstanceState != null) {
            applyRegisterMode(AppData.getInstance().isRegisterMode());
            Bundle b = savedInstanceState;
            loginField.setText(b.getString("loginKey",""));
            guideFormShown = b.getBoolean("isGuideFormToShow",false);
        } else if (AppData.getInstance().isRegisterMode()) {
            applyRegisterMode(true);
        }

        if(savedInstanceState == null) {
            // The services side panel is attached only if its cache file has content or the
            // network can fetch it. Otherwise servicesEnabled is turned off.
            File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            if((cacheFile.exists() && cacheFile.length() != 0) //have some previous content
                    || AppState.isNetworkAvailable()) //have content info online
            {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = cacheFile;
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .add(R.id.left_drawer, sideFragment, "777")
                        .commit();
            } else {
                servicesEnabled = false;
            }
        } else {
            // After recreation the fragment manager has restored the panel under the same tag. It
            // is looked up again and pointed at this instance. If none was restored, the null
            // dereference is caught and sideFragment stays null, which onBackPressed handles.
            String serviceTag = "777";
            try {
                CommonServicesListFragment dummy = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag(serviceTag);
                sideFragment = dummy;
                dummy.parentActivity = this;
            } catch(Exception e) {
            }
        }

        // The toolbar title follows the static flag, which applyRegisterMode above may just have
        // changed.
        if(registerMode) {
            updateToolbarTitle(getResources().getString(R.string.register_user));
        } else {
            updateToolbarTitle(getResources().getString(R.string.activity_choice_title));
        }

        final TextView textViewToChange = findViewById(R.id.textAccountHeader);

        // The receiver registered here is unregistered in onDestroy, so these two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("custom-event-name"));

        // Choice-panel styling is applied only when the panel will be visible. Otherwise the email
        // form is shown straight away.
        if(!guideFormShown) {
            facebookLoginLayout.setBackgroundColor(Color.rgb(0, 191, 255));
            twitterLoginLayout.setBackgroundColor(Color.rgb(30, 144, 255));

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestProfile()
                    .build();

            googleLoginLayout.setBackgroundColor(Color.rgb(65, 105, 225));
            //shrink labels on narrow phone screens
            DisplayMetrics displayMetrics = AGActionBarActivity.displayMetrics;
            // The threshold is 360 dp converted to pixels. For example, at density 2.0 it is 720
            // px, so a phone 640 px wide gets 14 sp labels.
            int x480 = (int) (1.0f * 360 * displayMetrics.density);
            if (AGActionBarActivity.layoutSizeMode == 0 && displayMetrics.widthPixels < x480) {
                int smallSize = 14;
                TextView tvId;
                tvId = findViewById(R.id.link_label_1);
                tvId.setTextSize(smallSize);
                tvId = findViewById(R.id.link_label_2);
                tvId.setTextSize(smallSize);
                tvId = findViewById(R.id.link_label_3);
                tvId.setTextSize(smallSize);
                tvId = findViewById(R.id.twitter_action);
                tvId.setTextSize(smallSize);
                tvId = findViewById(R.id.google_action);
                tvId.setTextSize(smallSize);
                textViewToChange.setTextSize(smallSize);
                tvId = findViewById(R.id.login_choice_label);
                tvId.setTextSize(smallSize);
            }
        } else {
            choiceLayout.setVisibility(View.GONE);
            guideLoginLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onDestroy() {
        //unsubscribe from local broadcast events
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);

        super.onDestroy();
        // On a rotation the mode saved by onSaveInstanceState is kept for the new screen.
        if (!isChangingConfigurations()) {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
        }
        // Records this screen as the last page visited.
        PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoLoginActivity");
    }

    /**
     * Created with the instance, so it already exists when onCreate registers it.
     */
    public final ActivityHelper eventReceiver = new ActivityHelper(this, 4);

    public void onForgetPressed(View v) {
        Intent intent = new Intent(this, HotelInfoForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * The pending fields are cleared first, so a rejected attempt leaves no values from an earlier
     * one. The checks run in order: network, email filled, email format, password filled, password
     * length, terms.
     */
    public void onRegisterConfirmPressed(View v) {

        pendingLogin = null;
        pendingFirstName = null;
        pendingLastName = null;
        pendingCompanyName = null;
        pendingProfileName = null;
        pendingLoginEmail = null;

        if(!AppState.isNetworkAvailable()) {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
            return;
        }

        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if(!hasText(loginField)) {
            AGActionBarActivity.showToast(getString(R.string.login_email_not_filled));
            return;
        } else if(loginField!=null && !loginField.getText().toString().toLowerCase().matches(EMAIL_PATTERN) ) {
            AGActionBarActivity.showToast(getString(R.string.login_not_valid_email_type));
            return;
        }
        if(!hasText(passwordField)) {
            AGActionBarActivity.showToast(getString(R.string.password_not_filled));
            return;
        } else if(passwordField!=null && !passwordField.getText().toString().matches(".{3,}") ) {
            AGActionBarActivity.showToast(getString(R.string.password_too_short));
            return;
        }

        if(!termsCheckBox.isChecked()) {
            AGActionBarActivity.showToast(getString(R.string.terms_of_service_not_checked));
            return;
        }

        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String nickName = nickNameField.getText().toString();
        String companyName = companyNameField.getText().toString();

        // Stops a second request while one is in flight. onPostExecute sets canSubmit back to
        // true.
        if (!canSubmit) {
            return;
        }

        pendingFirstName = firstName;
        pendingLastName = lastName;
        pendingLogin = login;
        pendingCompanyName = companyName;
        pendingProfileName = nickName;

        AuthForm authForm = new AuthForm(login, password,firstName,lastName);
        authForm.setCompanyName(companyName);
        authForm.setNickName(nickName);

        canSubmit = false;
        // The "REGISTER" tag is what onPostExecute receives with this result.
        executeTask(new HotelRequestTask(4), authForm, "REGISTER");
    }

    /**
     * Login checks less than registration: no email format check and no terms check.
     */
    public void onLoginPressed(View v) {

        pendingLogin = null;
        pendingFirstName = null;
        pendingLastName = null;
        pendingLoginEmail = null;

        if(!AppState.isNetworkAvailable()) {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
            return;
        }

        if(!hasText(loginField)) {
            AGActionBarActivity.showToast(getString(R.string.login_failed));
            return;
        }
        if(!hasText(passwordField)) {
            AGActionBarActivity.showToast(getString(R.string.password_not_filled));
            return;
        }

        String login = loginField.getText().toString();
        pendingLogin = login;
        String pass = passwordField.getText().toString();

        if (!canSubmit) {
            return;
        }

        AuthForm authForm = new AuthForm(login, pass);

        canSubmit = false;
        executeTask(new HotelRequestTask(4), authForm, "LOGIN");
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Bundle b = savedInstanceState;
        // The mode is written into AppData rather than the bundle, and onCreate reads it back from
        // there.
        AppData.getInstance().setRegisterMode(registerMode);
        b.putString("loginKey", loginField.getText().toString());
        b.putBoolean("isGuideFormToShow", guideFormShown);
    }


    @Override
    public final void onStart() {
        super.onStart();

        // Each time the screen becomes visible these fields are refilled from preferences, which
        // replaces any unsaved edits in them.
        nickNameField.setText(HotelInfoPreferences.getProfileName());
        firstNameField.setText(HotelInfoPreferences.getFirstName());
        lastNameField.setText(HotelInfoPreferences.getLastName());
        companyNameField.setText(HotelInfoPreferences.getCompanyName());
    }

    @Override
    public final void onPostExecute(Object objectData, String actionTag) {

        ResponseHolder responseHolder = (ResponseHolder) objectData;

        // The profile refresh started after a success returns here without touching canSubmit or
        // the UI.
        if(actionTag.equals("PULL_USER_DATA")) {
            return;
        }

        canSubmit = true;

        if(responseHolder != null && responseHolder.getResponseCode()!=null
                && responseHolder.getResponseCode().isEmpty()) {
            AGActionBarActivity.showToast(getString(R.string.communication_unclear_problem));
            return;
        }

        if(responseHolder == null) {
            AGActionBarActivity.showToast(getString(R.string.connection_issues_with_server));
            return;
        }

        if(responseHolder.getResponseCode() != null) {
            if(responseHolder.getResponseCode().equals("500")) {
                AGActionBarActivity.showToast(getString(R.string.communication_unclear_problem));
                return;
            }

            if(registerMode) {
                AGActionBarActivity.showToast(getString(R.string.registration_fail_retry));
                return;
            } else {
                // A failed REGISTER_GOOGLE is retried as LOGIN_GOOGLE, using the pending values
                // and no password.
                if(actionTag.equals("REGISTER_GOOGLE")) {
                    //already registered via Google - try to login instead
                    AuthForm authForm = new AuthForm(pendingLogin, null, pendingFirstName, pendingLastName);
                    executeTask(new HotelRequestTask(3), authForm, "LOGIN_GOOGLE");
                    return;
                } else {
                    AGActionBarActivity.showToast(getString(R.string.bad_login_or_password));
                    return;
                }
            }
        }

        // A success still needs a response body, because every stored value below is read from it.
        if(responseHolder.getResponse() == null) {
            AGActionBarActivity.showToast(getString(R.string.communication_unclear_problem));
            return;
        }

        try {
            if(pendingLogin != null)
                HotelInfoPreferences.storeLogin(pendingLogin);

            // Registration stores only the values typed into the form. Login reads everything from
            // the TokenHolderDelayed response instead. If the response is another type, the cast
            // throws and the outer catch shows a toast.
            if(registerMode) {
                if(pendingFirstName != null)
                    HotelInfoPreferences.storeFirstName(pendingFirstName);
                if(pendingLastName != null)
                    HotelInfoPreferences.storeLastName(pendingLastName);
                if(pendingCompanyName != null)
                    HotelInfoPreferences.storeCompanyName(pendingCompanyName);
                if(pendingProfileName != null)
                    HotelInfoPreferences.storeProfileName(pendingProfileName);
            } else {
                String email_login = ((TokenHolderDelayed) responseHolder.getResponse()).getToken();
                // The previous token is copied to "token_for_chat" before the new one replaces it.
                // Both steps are skipped when the new token is null or empty.
                if(email_login != null && !email_login.isEmpty()) {
                    String tokenCurrent = HotelInfoPreferences.getToken();
                    if(!tokenCurrent.isEmpty())
                        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putString("token_for_chat", tokenCurrent).apply();
                    HotelInfoPreferences.storeToken(((TokenHolderDelayed) responseHolder.getResponse()).getToken());
                }

                // A non-empty user id is stored and used to start the message subscription worker.
                // A failure there is caught so the login still completes.
                String userId = ((TokenHolderDelayed) responseHolder.getResponse()).getUserId();
                if(userId != null && !userId.isEmpty())
                {
                    HotelInfoPreferences.storeUserId(userId);
                    try {
                        FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                    } catch(Exception e) {
                        e.toString();
                    }

                    ((SharedPreferences) PreferenceStore.instance.preferences).edit().putString("user_id_after_login", userId).apply();
                }

                //update sn_user flag from the server response
                HotelInfoPreferences.storeSnUser(((TokenHolderDelayed) responseHolder.getResponse()).getSnUser());
                // Each name field is stored only when non-null, so a null keeps the stored value
                // while an empty string overwrites it.
                if(((TokenHolderDelayed) responseHolder.getResponse()).getFirstName() != null)
                    HotelInfoPreferences.storeFirstName(((TokenHolderDelayed) responseHolder.getResponse()).getFirstName());

                if(((TokenHolderDelayed) responseHolder.getResponse()).getLastName() != null)
                    HotelInfoPreferences.storeLastName(((TokenHolderDelayed) responseHolder.getResponse()).getLastName());

                if(((TokenHolderDelayed) responseHolder.getResponse()).getProfileName() != null)
                    HotelInfoPreferences.storeProfileName(((TokenHolderDelayed) responseHolder.getResponse()).getProfileName());

                if(((TokenHolderDelayed) responseHolder.getResponse()).getCompanyName() != null)
                    HotelInfoPreferences.storeCompanyName(((TokenHolderDelayed) responseHolder.getResponse()).getCompanyName());

                String responseEmail = ((TokenHolderDelayed) responseHolder.getResponse()).getEmail();
                if(pendingLoginEmail != null && responseEmail != null) {
                    if(!responseEmail.isEmpty()) {
                        HotelInfoPreferences.storeLogin(responseEmail);
                    } else {
                        HotelInfoPreferences.storeLogin("email_not_available");
                    }
                }

                ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("show_info_after_login", true).apply();
            }

            UserDb.getInstance(null);

            // The registration message is shown in register mode or for REGISTER_GOOGLE, and the
            // login message otherwise.
            if(!registerMode && !actionTag.equals("REGISTER_GOOGLE"))
                AGActionBarActivity.showToast(getString(R.string.login_success));
            else //successful registration
                AGActionBarActivity.showToast(getString(R.string.registration_success));


            //pull user profile data from server again
            executeTask(new HotelRequestTask(5), new String(""), "PULL_USER_DATA");

            // Unless the caller asked for a return, the next screen is the start page when no
            // destination is set and the main screen otherwise. CLEAR_TOP removes screens above it
            // from the task.
            if(!returnAfterLogin) {
                String destinationId = PreferenceStore.instance.getDestinationId();
                Intent intent;
                if(destinationId == null) {
                    intent = new Intent(this, HotelInfoStartPageActivity.class);
                } else {
                    intent = new Intent(this, AGApplication.mainActivityClass);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // finish runs in both branches, so with returnAfterLogin the calling screen resumes.
            finish();

        } catch (Exception e) {
            // Any failure while storing leaves the screen open with submission re-enabled.
            FileLogger.logErrorWithThrowable("HotelInfoLoginActivity","Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.communication_unclear_problem));
        }
    }

    /**
     * The button is dimmed to half opacity as feedback. With a network, the mode is set to login.
     * Offline, the button is restored and a toast is shown.
     */
    public void tryToLoginViaGoogle(View v) {
        pendingLogin = null;
        pendingFirstName = null;
        pendingLastName = null;
        pendingLoginEmail = null;

        if(!termsCheckBox.isChecked()) {
            AGActionBarActivity.showToast(getString(R.string.terms_of_service_not_checked));
            return;
        }

        googleLoginLayout.setAlpha(0.5f);

        if(AppState.isNetworkAvailable()) {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
        } else {
            googleLoginLayout.setAlpha(1.0f);

            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
        }
    }

    /**
     * Follows the same steps as tryToLoginViaGoogle, applied to the Twitter button.
     */
    public void tryToLoginViaTW(View v) {
        pendingLogin = null;
        pendingFirstName = null;
        pendingLastName = null;
        pendingLoginEmail = null;

        if(!termsCheckBox.isChecked()) {
            AGActionBarActivity.showToast(getString(R.string.terms_of_service_not_checked));
            return;
        }

        twitterLoginLayout.setAlpha(0.5f);

        if(AppState.isNetworkAvailable()) {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
        } else {
            twitterLoginLayout.setAlpha(1.0f);

            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
        }
    }

    /**
     * After the terms check, this only dims the Facebook button.
     */
    public void tryToLoginViaFB(View v) {
        pendingLogin = null;
        pendingFirstName = null;
        pendingLastName = null;
        pendingLoginEmail = null;

        if(!termsCheckBox.isChecked()) {
            AGActionBarActivity.showToast(getString(R.string.terms_of_service_not_checked));
            return;
        }

        facebookLoginLayout.setAlpha(0.5f);
    }


}
