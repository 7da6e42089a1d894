/*
 * Builds the intro screen from screen metrics and layoutSizeMode, then starts its animations.
 * onCreate sizes the logo card, secondary banner, four icon columns and the first slogan, starts
 * fade, sweep and drop-in animations, and may open the chat screen. slideOutRight and slideOutLeft
 * attach slogan moves whose end goes to AnimationEndListener with the activity, the view and a
 * code of 0 or 1. onResume can offer notification settings, guarded by a preference flag. onStart
 * either opens a registered partner's start page or schedules PartnerLoadRunnable on a new
 * HandlerThread, and onStart and onStop toggle stopped.
 */
package com.cyrotia.audioguide.ui.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.card.MaterialCardView
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.services.FirebaseService
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity
import com.cyrotia.audioguide.workers.SubscribeWorkerBatch

import crashlog.FileLogger
import app.ui.dialog.DialogManagerHolder
import app.monitor.AppState
import app.prefs.PreferenceStore
import util.StringUtils

import java.util.Locale

/**
 * Animated intro screen: slogans, sliding icon rows and logo banners. It may also open
 * the chat or the start page of a newly registered partner.
 */
class AnimatedIntro2Activity : AGActionBarActivity() {

    /**
     * Set from displayMetrics.widthPixels in onCreate and 0 until then, so slideOutRight or
     * slideOutLeft called before onCreate would build moves of zero length.
     */
    var screenWidth: Int = 0
    /**
     * Index into germanSlogans or englishSlogans, which have three entries each, so only 0 to 2
     * are valid; onCreate shows entry 0 and leaves the index at 1.
     */
    var sloganIndex: Int = 0
    /**
     * Read from the launching intent's "pushedRoomId" extra; onCreate sets it back to null once
     * the chat screen has been started with it, so one activity instance uses it only once.
     */
    var pushedRoomId: String? = null

    @Volatile
    var stopped = false

    // Reference to this activity, set in onCreate
    lateinit var activity: AnimatedIntro2Activity

    /**
     * Handler on the HandlerThread that onStart creates when partner data is missing; each such
     * onStart replaces it with a handler on a new thread.
     */
    var delayHandler: Handler? = null

    val TAG = "AnimatedIntro2Activity"
    val englishSlogans = arrayOf<String?>(
        "CREATE YOUR OWN MULTIFUNCTIONAL APP",
        "WITHOUT ANY TECHNICAL KNOW-HOW",
        "WITHOUT SERVER/\nHOSTING PREPARATIONS"
    )

    val germanSlogans = arrayOf<String?>(
        "ERSTELLEN SIE IHRE EIGENE MULTIFUNKTIONALE APP",
        "OHNE TECHNISCHES KNOW-HOW",
        "OHNE SERVER/\nHOSTING-VORBEREITUNGEN"
    )
    @JvmField
    val language: String = Locale.getDefault().getLanguage()

    /**
     * Attaches a 500 ms accelerating move from the slogan's place to one screen width to the
     * right, beginning after a 4 s start offset, so the text stays still for about four seconds
     * before it leaves. With screenWidth 1080 the view travels 1080 px, which takes it fully off a
     * 1080 px screen. The animation is set on the view, not started with startAnimation, and its
     * end goes to AnimationEndListener with code 0.
     */
    fun slideOutRight(slogan: TextView) {
        val slogan2SlideOut =
            TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, screenWidth.toFloat(), Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f
            )

        slogan2SlideOut.setInterpolator(AccelerateInterpolator())
        slogan2SlideOut.setDuration(500)
        slogan2SlideOut.setStartOffset(4000)
        slogan.setAnimation(slogan2SlideOut)
        slogan2SlideOut.setAnimationListener(
            AnimationEndListener(
                this,
                slogan, 0
            )
        )
    }

    /**
     * The move runs from one screen width left of the slogan's place back to that place, so the
     * text enters from the left over 500 ms with no start offset. Its end goes to
     * AnimationEndListener with code 1, whereas slideOutRight passes 0.
     */
    fun slideOutLeft(slogan: TextView) {
        val slogan1SlideOutLeftAnim: Animation =
            TranslateAnimation(
                Animation.ABSOLUTE,
                -screenWidth.toFloat(),
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f
            )
        slogan1SlideOutLeftAnim.setInterpolator(AccelerateInterpolator())
        slogan1SlideOutLeftAnim.setDuration(500)
        slogan.setAnimation(slogan1SlideOutLeftAnim)
        slogan1SlideOutLeftAnim.setAnimationListener(AnimationEndListener(this, slogan, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before every findViewById below, or they return null.
        setContentView(R.layout.activity_animated_intro2)

        // Save reference to this
        activity = this

        // Clears the key that onStart reads, so the first onStart after this onCreate finds null
        // and returns early; only a later onStart, after the key has been stored again, can open a
        // partner start page.
        PreferenceStore.instance.putString("loadNewPartnerAfterRegister", null)

        // menuIconView is taken only when the layout has a register card; otherwise it keeps
        // whatever value it had.
        if (findViewById<MaterialCardView?>(R.id.register_CardView) != null) {
            menuIconView = findViewById<ImageView?>(R.id.menuImageView)
        }

        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are needed
        // for the status bar colour set below to be drawn.
        val window: Window = getWindow()
        window.setNavigationBarColor(Color.parseColor("#3ab7b9"))
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor))

        val intent = getIntent()
        val bundle = intent.getExtras()
        // Without extras, no room id is read and the back button keeps its layout visibility.
        if (bundle != null) {
            pushedRoomId = bundle.getString("pushedRoomId", null)
            if (bundle.getBoolean("showBackButton", false)) {
                val defineLL = findViewById<RelativeLayout>(R.id.defineLL)
                val btnBack = findViewById<MaterialCardView>(R.id.back_CardView)
                defineLL.setVisibility(View.VISIBLE)
                btnBack.setVisibility(View.VISIBLE)
            }
        }

        val rootView = findViewById<RelativeLayout>(R.id.rootView)

        // layoutSizeMode 0, the case marked mob below, uses the narrow background and any other
        // value uses the wide one; the same split drives every size computed below.
        if (layoutSizeMode == 0) {
            val res = getResources()
            rootView.setBackground(
                ResourcesCompat.getDrawable(
                    res,
                    R.drawable.a_b2b_banner3_background,
                    null
                )
            )
        } else {
            val res = getResources()
            rootView.setBackground(
                ResourcesCompat.getDrawable(
                    res,
                    R.drawable.a_b2b_banner3_background_wide,
                    null
                )
            )
        }

        val imageView0 = findViewById<ImageView>(R.id.imageView0)
        val imageView1 = findViewById<ImageView>(R.id.imageView1)
        val imageView2 = findViewById<ImageView>(R.id.imageView2)
        val imageView3 = findViewById<ImageView>(R.id.imageView3)

        val imageRow0 = findViewById<LinearLayout>(R.id.icons_row1_ll)
        val imageRow1 = findViewById<LinearLayout>(R.id.icons_row2_ll)
        val imageRow2 = findViewById<LinearLayout>(R.id.icons_row3_ll)
        val imageRow3 = findViewById<LinearLayout>(R.id.icons_row4_ll)


        val metrics = displayMetrics
        screenWidth = metrics.widthPixels
        // marginEnlargingFactor is reused below for the extra shrink of each column.
        var marginEnlargingFactor = if (layoutSizeMode > 0) 26.0f else 16.0f
        val marginValue = marginEnlargingFactor * metrics.density
        val iconMargins = marginValue.toInt()


        // Wide layouts fit four columns with five gaps, narrow ones three columns with three gaps.
        // Example at density 2.625 and width 1080: iconMargins = 16 * 2.625 = 42 and (1080 - 126)
        // / 3 = 318. At density 2 and width 1600: iconMargins = 52 and (1600 - 260) / 4 = 335.
        // Integer division drops the remainder.
        var iconRowWidth: Int
        if (layoutSizeMode > 0) {
            iconRowWidth = (screenWidth - iconMargins * 5) / 4
        } else {
            iconRowWidth = (screenWidth - iconMargins * 3) / 3
        }

        // Narrow layouts take a further 6 dp off each column and wide ones take nothing off; at
        // density 2.625 that is 15 px (15.75 truncated), so 318 becomes 303. marginValue2 also
        // sets how far the outer columns reach past the screen edges below.
        marginEnlargingFactor = if (layoutSizeMode > 0) 0f else 6f
        val marginValue2 = (marginEnlargingFactor * metrics.density).toInt()

        iconRowWidth -= marginValue2

        // Corner radius in pixels, shared by the logo card and the secondary banner.
        val borderRadius: Float
        if (layoutSizeMode > 0) {
            borderRadius = 40f
        } else { // mob
            borderRadius = 30f
        }

        val appLogoLL = findViewById<RelativeLayout>(R.id.LogoLL)
        val operatingLogoCV = findViewById<CardView>(R.id.operatingLogoCV)
        // The secondary banner gets the same listener type with index 1 instead of 0.
        operatingLogoCV.setOnClickListener(IntroLinkClickListener(this, 0))
        operatingLogoCV.setRadius(borderRadius)


        var logoRowWidth: Int
        // Narrow layouts leave 70 dp in total beside the logo row, and wide ones use the screen
        // width divided by 1.6: 1080 - 70 * 2.625 = 896.25 gives 896, and 1600 / 1.6 gives 1000.
        logoRowWidth = (screenWidth - 70 * metrics.density).toInt()
        if (layoutSizeMode > 0) {
            logoRowWidth = (screenWidth / 1.6f).toInt()
        }

        appLogoLL.getLayoutParams().width = logoRowWidth
        operatingLogoCV.getLayoutParams().width = logoRowWidth

        // The card height is one fifth of the row width, giving a 5:1 card; a width of 896 gives a
        // height of 179.
        val logoCardHeight = logoRowWidth
        operatingLogoCV.getLayoutParams().height = logoCardHeight / 5


        // borderPadding adds the logo card height and the two bottom margins set here. Narrow
        // example: 24 dp = 63 px at density 2.625, so 179 + 63 + 63 = 305.
        var borderPadding: Int
        if (layoutSizeMode == 0) {
            val logoCardViewParams = operatingLogoCV.getLayoutParams() as ViewGroup.MarginLayoutParams
            logoCardViewParams.bottomMargin = (24 * metrics.density).toInt()
            borderPadding = logoCardHeight / 5 + logoCardViewParams.bottomMargin

            val appLogoLLParams = appLogoLL.getLayoutParams() as ViewGroup.MarginLayoutParams
            appLogoLLParams.bottomMargin = (24 * metrics.density).toInt()
            borderPadding += appLogoLLParams.bottomMargin
        } else {
            // Set the bottom margin for the logo card
            val logoCardViewParams = operatingLogoCV.getLayoutParams() as ViewGroup.MarginLayoutParams
            logoCardViewParams.bottomMargin = (34 * metrics.density).toInt()
            borderPadding = logoCardHeight / 5 + logoCardViewParams.bottomMargin

            val appLogoLLParams = appLogoLL.getLayoutParams() as ViewGroup.MarginLayoutParams
            appLogoLLParams.bottomMargin = (80 * metrics.density).toInt()
            borderPadding += appLogoLLParams.bottomMargin
        }


        val centerLogoView = findViewById<ImageView>(R.id.operating_logo)
        // Animation for the logo "View"
        // Appears
        var alphaAnim: Animation = AlphaAnimation(0.1f, 1.0f)
        // The logo row fades from 10% to full opacity over 1.5 s, and fillAfter keeps the end
        // state.
        alphaAnim.setDuration(1500)
        alphaAnim.setFillAfter(true)
        appLogoLL.startAnimation(alphaAnim)
        // Translation
        var slideAnim =
            TranslateAnimation(
                Animation.ABSOLUTE,
                -logoRowWidth.toFloat(),
                Animation.ABSOLUTE,
                logoRowWidth.toFloat(),
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f
            )
        // The centre logo sweeps from one logo row width left of its place to one width right, 3 s
        // per sweep after a 2 s delay, restarting from the left with an infinite repeat count;
        // with 896 px it travels 1792 px per sweep.
        slideAnim.setInterpolator(LinearInterpolator())
        slideAnim.setDuration(3000)
        slideAnim.setStartOffset(2000)
        slideAnim.setRepeatMode(Animation.RESTART)
        slideAnim.setRepeatCount(Animation.INFINITE)
        centerLogoView.setAnimation(slideAnim)
        slideAnim.startNow()


        val secondaryBannerCV = findViewById<CardView>(R.id.secondaryBanner_CardView)
        secondaryBannerCV.setRadius(borderRadius)
        secondaryBannerCV.getLayoutParams().width = logoRowWidth
        // The secondary banner is 85% as tall as the logo card: 179 * 0.85 = 152.15 gives 152.
        secondaryBannerCV.getLayoutParams().height = (operatingLogoCV.getLayoutParams().height * 0.85f).toInt()
        secondaryBannerCV.setOnClickListener(IntroLinkClickListener(this, 1))


        // Adds one sixth of the logo row width, 896 / 6 = 149, bringing the narrow example to 454.
        borderPadding += logoRowWidth / 6

        imageRow0.getLayoutParams().width = iconRowWidth
        imageRow1.getLayoutParams().width = iconRowWidth
        imageRow2.getLayoutParams().width = iconRowWidth
        imageRow3.getLayoutParams().width = iconRowWidth


        // In narrow layouts the first and last columns get a negative outer margin of half a
        // column plus twice marginValue2, so they hang partly off screen: -303 / 2 + 30 = -121 px,
        // since Kotlin integer division truncates toward zero and -303 / 2 is -151. Wide layouts
        // keep all four columns inside, with iconMargins on each outer side.
        var lineParams: ViewGroup.MarginLayoutParams?
        if (layoutSizeMode == 0) {
            val leftMargin = -iconRowWidth / 2 + 2 * marginValue2
            lineParams = imageRow0.getLayoutParams() as ViewGroup.MarginLayoutParams
            lineParams.leftMargin = leftMargin
        } else {
            lineParams = imageRow0.getLayoutParams() as ViewGroup.MarginLayoutParams
            lineParams.leftMargin = iconMargins
        }

        // The inner columns get iconMargins as gaps in both modes, and the third column takes it
        // on both sides.
        lineParams = imageRow1.getLayoutParams() as ViewGroup.MarginLayoutParams
        lineParams.leftMargin = iconMargins

        lineParams = imageRow2.getLayoutParams() as ViewGroup.MarginLayoutParams
        lineParams.leftMargin = iconMargins
        lineParams.rightMargin = iconMargins

        if (layoutSizeMode == 0) {
            lineParams = imageRow3.getLayoutParams() as ViewGroup.MarginLayoutParams
            lineParams.rightMargin = -iconRowWidth / 2 + 2 * marginValue2
        } else {
            lineParams = imageRow3.getLayoutParams() as ViewGroup.MarginLayoutParams
            lineParams.rightMargin = iconMargins
        }


        // Column height estimate used for all four drop-ins: twice the column width times 2.061,
        // plus one margin. Example: 2 * 303 * 2.061 = 1248.97, truncated to 1248, plus 42 gives
        // 1290.
        val imageRowHeight = (2 * iconRowWidth * 2.061f).toInt() + iconMargins
        val screenHeight = metrics.heightPixels
        // offset is the column height, plus borderPadding twice and 5% of the screen height, minus
        // the screen height; a negative result moves the columns down instead of up. Example with
        // a 2200 px screen: 1290 - 2200 + 908 + 110 = 108.
        var offset = imageRowHeight - screenHeight
        offset += borderPadding * 2
        offset += (screenHeight * 0.05f).toInt()


        // Each column gets its own top margin, so the four columns start at staggered heights, all
        // raised by offset. Example: -(303 * 1.2 = 363.6, truncated to 363) - 108 = -471. The
        // drop-in starts imageRowHeight + topMargin = 1290 - 471 = 819 px above its final place
        // and eases out over 1 s. The margin is set on imageView0 while the animation runs on
        // imageRow0.
        var topMargin = -(iconRowWidth * 1.2f).toInt() - offset
        lineParams = imageView0.getLayoutParams() as ViewGroup.MarginLayoutParams
        lineParams.topMargin = topMargin
        var imgAnim0 = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -(imageRowHeight + topMargin).toFloat(), Animation.ABSOLUTE, 0f
        )
        imgAnim0.setInterpolator(DecelerateInterpolator())
        imgAnim0.setDuration(1000)
        imageRow0.setAnimation(imgAnim0)
        imgAnim0.startNow()

        // Second column: 6 dp down before the offset, so 15 - 108 = -93 at density 2.625, then a
        // 1.5 s drop from 1290 - 93 = 1197 px above.
        topMargin = (metrics.density * 6).toInt() - offset
        lineParams = imageView1.getLayoutParams() as ViewGroup.MarginLayoutParams
        lineParams.topMargin = topMargin
        var imgAnim1 = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -(imageRowHeight + topMargin).toFloat(), Animation.ABSOLUTE, 0f
        )
        imgAnim1.setInterpolator(DecelerateInterpolator())
        imgAnim1.setDuration(1500)
        imageRow1.setAnimation(imgAnim1)
        imgAnim1.startNow()

        // Third column: raised by half the column width times 2.061, so 303 * 2.061 * 0.5 = 312.24
        // truncates to 312, and -312 - 108 gives -420.
        topMargin = -(iconRowWidth * 2.061f * 0.5f).toInt() - offset
        lineParams = imageView2.getLayoutParams() as ViewGroup.MarginLayoutParams
        lineParams.topMargin = topMargin
        var imgAnim2 = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -(imageRowHeight + topMargin).toFloat(), Animation.ABSOLUTE, 0f
        )
        imgAnim2.setInterpolator(DecelerateInterpolator())
        imgAnim2.setDuration(1500)
        imageRow2.setAnimation(imgAnim2)
        imgAnim2.startNow()

        // Fourth column: raised by 28 dp, which is 73 px at density 2.625 (73.5 truncated), giving
        // -181 in the example.
        topMargin = -(28 * metrics.density).toInt() - offset
        lineParams = imageView3.getLayoutParams() as ViewGroup.MarginLayoutParams
        lineParams.topMargin = topMargin
        var imgAnim3 = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -(imageRowHeight + topMargin).toFloat(), Animation.ABSOLUTE, 0f
        )
        imgAnim3.setInterpolator(DecelerateInterpolator())
        imgAnim3.setDuration(1500)
        imageRow3.setAnimation(imgAnim3)
        imgAnim3.startNow()


        val sloganContainerLL = findViewById<RelativeLayout>(R.id.sloganContainerLL)
        val slogan1 = findViewById<TextView>(R.id.textView1)
        val slogan2 = findViewById<TextView>(R.id.textView2)

        // The slogan side padding equals the space beside the logo row, so the text lines up with
        // the logo: (1080 - 896) / 2 = 92 px on each side, which leaves maxWidth equal to
        // logoRowWidth.
        val marginValue4Slogans = (screenWidth - logoRowWidth) / 2

        slogan1.setPadding(marginValue4Slogans, 0, marginValue4Slogans, 0)
        slogan2.setPadding(marginValue4Slogans, 0, marginValue4Slogans, 0)

        // Only the exact code "de" picks the German texts; every other language shows English.
        if ("de" == language) {
            slogan1.setText(germanSlogans[sloganIndex])
        } else {
            slogan1.setText(englishSlogans[sloganIndex])
        }
        // After this step sloganIndex is 1, the next slogan to show.
        sloganIndex++

        val slogan1Text = slogan1.getText().toString()
        // Capitalize the slogan text
        val capitalizedText = slogan1Text.uppercase(Locale.getDefault())
        // uppercase with the default locale applies that locale's casing rules.
        slogan1.setText(capitalizedText)

        // Find the longest word of the slogan
        val longestWord = StringUtils.findLongestString(capitalizedText)
        // The maximum width for the TextView
        val maxWidth = screenWidth - 2 * marginValue4Slogans


        // Measure the width of the longest word using Paint
        val textPaint = TextPaint()
        // The paint gets the TextView's size in pixels, so the measured width can be compared with
        // maxWidth in pixels.
        textPaint.setTextSize(slogan1.getTextSize())
        val longestWordWidth = textPaint.measureText(longestWord)
        // Shrink the text so that the longest word fits
        if (longestWordWidth > maxWidth) {
            // Scales the size by the ratio of room to word width, then takes off 4 px of slack. At
            // 60 px, a 1000 px word with 896 px of room gives 60 * 896 / 1000 = 53.76, then 49.76
            // px. Only slogan1 is resized, and only for the first slogan text.
            var newTextSize = slogan1.getTextSize() * maxWidth / longestWordWidth
            // Reduce by a few pixels
            newTextSize -= 4f
            // Set the new size of the text
            slogan1.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize)
            slogan1.invalidate()
        }


        val imagesScrollView = findViewById<RelativeLayout>(R.id.imagesContainerRL)
        // Sets a ViewTreeObserver for the root layout to listen for layout changes
        val calculator = LayoutOffsetCalculator(
            imagesScrollView,
            appLogoLL,
            sloganContainerLL,
            rootView
        )
        // The listener is called on every global layout pass of rootView's tree until it is
        // removed, and it gets the calculator built from the images container, logo row, slogan
        // container and root.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            LayoutAdjustListener(rootView, calculator)
        )


        // Animation for the slogan.View
        // Appears
        alphaAnim = AlphaAnimation(0.1f, 1.0f)
        // The slogan container fades in over 2.5 s while slideOutRight holds slogan1 in place for
        // 4 s before it leaves.
        alphaAnim.setDuration(2500)
        alphaAnim.setFillAfter(true)
        sloganContainerLL.startAnimation(alphaAnim)
        // Slide out to the right
        slideOutRight(slogan1)


        // Network state is read once here and used by both chat branches below.
        val networkAvailable = AppState.isNetworkAvailable()
        val applicationContext = AGApplication.instance
        // Opens the chat when started from a chat push or while a chat room notification is shown
        if (isNotificationChannelEnabled(applicationContext, applicationContext.getString(R.string.chat_notification_channel_name)) &&
            PreferenceStore.instance.getHotelsWithActiveChatCount() > 0
        ) {
            // A pushed room id takes priority over the notification scan. When offline only a
            // toast is shown, and the id is not retried in this method.
            if (pushedRoomId != null) {
                if (networkAvailable) {
                    val openChatInfoActivityIntent = Intent(activity, ChatStartActivity::class.java)
                    // The below tells us that we need to open a certain chat room created for
                    // a corresponding hotel
                    openChatInfoActivityIntent.putExtra("pushedRoomId", pushedRoomId)
                    startActivity(openChatInfoActivityIntent)
                    pushedRoomId = null
                } else {
                    showToast(getString(R.string.no_network_connection))
                }
            } else {
                // Without a pushed id, the active notifications are searched for a chat room tag,
                // and the loop stops at the first tag with the prefix.
                var chatRoomClientNotificationFound = false
                val notificationManager =
                    AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if (notificationManager != null) {
                    // Any Throwable from reading active notifications is logged and leaves the
                    // flag false, so no chat screen opens.
                    try {
                        val statusBarNotifications =
                            notificationManager.getActiveNotifications()
                        if (statusBarNotifications != null) {
                            val numNotifications = statusBarNotifications.size
                            for (idx in 0..<numNotifications) {
                                val statusBarNotification =
                                    statusBarNotifications.get(idx)
                                if (statusBarNotification != null && statusBarNotification.tag != null) {
                                    // The first notification whose tag starts with
                                    // "cyrotia_chatRoom" is enough.
                                    if (statusBarNotification.tag.startsWith("cyrotia_chatRoom")) {
                                        chatRoomClientNotificationFound = true
                                        break
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        FileLogger.logErrorWithThrowable("FirebaseService", "Exception!!!", e)
                    }
                }
                // Online, the chat screen opens without a room id; offline, a toast is shown and
                // FirebaseService cancels notifications instead.
                if (chatRoomClientNotificationFound) {
                    if (networkAvailable) {
                        startActivity(Intent(activity, ChatStartActivity::class.java))
                    } else {
                        showToast(getString(R.string.no_network_connection))
                        FirebaseService.cancelNotifications(5551, "")
                    }
                }
            }
        }
    }


    // Offers the notification settings once, when the network is available
    override fun onResume() {
        super.onResume()

        // The flag is read from shared preferences, so this block runs only while it is false and
        // only on a resume with network.
        val networkPopupShown =
            (PreferenceStore.instance.preferences as SharedPreferences).getBoolean("is_network_popup_shown", false)
        if (!networkPopupShown) {
            if (AppState.isNetworkAvailable()) {
                // This is called before the owner check, so it also runs when the method returns
                // early just below.
                PreferenceStore.instance.markNetworkPopupShown()

                // With no push owners the method returns before any dialog; otherwise
                // SubscribeWorkerBatch is queued and the notification check follows.
                val mustBePushOwners = PreferenceStore.instance.getMustBePushOwners()
                if (!mustBePushOwners.isNullOrEmpty()) {
                    FirebaseService.enqueueWorker(SubscribeWorkerBatch::class.java)
                } else {
                    return
                }

                val context = AGApplication.instance
                val chatNotificationChannelName =
                    context.getString(R.string.chat_notification_channel_name)

                val permissionDesc = getString(R.string.notifications_permission_description)

                // Two cases show the same settings dialog: notifications allowed but the chat
                // channel at IMPORTANCE_NONE, or notifications not allowed at all. A missing
                // channel shows nothing.
                val permissionGranted = NotificationManagerCompat.from(this).areNotificationsEnabled()
                if (permissionGranted) {
                    // getNotificationChannel is called with the chat channel name string as the
                    // channel id.
                    val notificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    val notificationChannel =
                        notificationManager!!.getNotificationChannel(chatNotificationChannelName)
                    if (notificationChannel != null && notificationChannel.getImportance() == android.app.NotificationManager.IMPORTANCE_NONE) {
                        // Empty title, the permission text, a settings button wired to
                        // ActionClickListener with code 0, and a close button with no listener.
                        val changeNotificationSuggestionDialog =
                            DialogManagerHolder.instance.createTwoButtonDialog(
                                this, "", permissionDesc,
                                getString(R.string.settings), getString(R.string.close),
                                ActionClickListener(
                                    this,
                                    0
                                ), null, R.layout.ag_dialog
                            )
                        changeNotificationSuggestionDialog.show()
                    }
                } else {
                    val changeNotificationSuggestionDialog =
                        DialogManagerHolder.instance.createTwoButtonDialog(
                            this, "", permissionDesc,
                            getString(R.string.settings), getString(R.string.close),
                            ActionClickListener(
                                this,
                                0
                            ), null, R.layout.ag_dialog
                        )
                    changeNotificationSuggestionDialog.show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // setupBottomPanels runs on every start, before the partner check and its early returns.
        setupBottomPanels(null)
        stopped = false
        // Continues only when the stored key equals the back-office login partner id; a null key
        // or a different partner returns at once.
        val checkLoggedPartner =
            PreferenceStore.instance.getString2("loadNewPartnerAfterRegister")
        if (checkLoggedPartner == null || checkLoggedPartner != PreferenceStore.instance
                .getBackofficeLoginPartnerId()
        ) {
            return
        }
        val partnersData = PreferenceStore.instance.getStringMap("partnersData")
        if (partnersData.keys.contains(checkLoggedPartner)) {
            val dataFromServer = partnersData.get(checkLoggedPartner) as String?
            if (dataFromServer != null) {
                // Each partnersData value is a string of fields joined by "@@". split takes a
                // regex, but "@@" has no special characters, and dropLastWhile removes trailing
                // empty fields. Index 5 is the sixth field: "a@@b@@c@@d@@e@@D7" gives "D7", while
                // fewer than six fields gives null, and the method then returns with both keys
                // left set.
                val dataArray = dataFromServer.split("@@".toRegex()).dropLastWhile { it.isEmpty() }
                val dataArray2 = dataArray.toTypedArray<String?>()
                val destinationIdFromWebLink = dataArray2.getOrNull(5)
                if (destinationIdFromWebLink != null) {
                    val sendIntent = Intent(
                        this,
                        HotelInfoStartPageLoadPartnerActivity::class.java
                    )
                    val bundle = Bundle()
                    // heightOfWelcomeLL is passed as 0, along with the destination and partner
                    // ids.
                    bundle.putInt("heightOfWelcomeLL", 0)
                    bundle.putString(
                        "destinationIdFromWebLink",
                        destinationIdFromWebLink
                    )
                    bundle.putString(
                        "partnerIdFromWebLink",
                        checkLoggedPartner
                    )
                    sendIntent.putExtras(bundle)
                    startActivity(sendIntent)
                    // Both keys are cleared before finish, so a later onStart finds null and does
                    // not open the same partner again.
                    PreferenceStore.instance
                        .putString("loadNewPartnerAfterRegister", null)
                    PreferenceStore.instance
                        .putString("checkLoggedPartner", null)
                    finish()
                    return
                }
                return
            }
            return
        }
        // Reached only when partnersData has no entry for the partner. After a toast, a new
        // HandlerThread named from a fresh random string, also stored through setLastThreadName_3,
        // runs PartnerLoadRunnable 100 ms later with this activity, the thread and the partner id.
        // Each start that reaches this point creates another thread.
        showToast(getString(R.string.org_data_from_server_not_received))
        val threadName = AppData.getInstance().getRandomString()
        AppData.getInstance().setLastThreadName_3(threadName)
        val handlerThread =
            HandlerThread(threadName + "_getPartnersHistoryFromServer")
        handlerThread.start()
        delayHandler = Handler(handlerThread.getLooper())
        delayHandler!!.postDelayed(
            PartnerLoadRunnable(this, handlerThread, checkLoggedPartner),
            100
        )
    }

    override fun onStop() {
        super.onStop()
        // Sets stopped for any code that checks it after the activity leaves the screen.
        stopped = true
    }

    companion object {
        @JvmField
        val ZERO_VALUE = 0
    }
}
