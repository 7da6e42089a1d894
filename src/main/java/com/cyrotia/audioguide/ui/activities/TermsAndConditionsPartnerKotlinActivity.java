/*
 * Builds the partner terms screen with its title and bottom bar and the services side list turned
 * off. It then starts a dedicated HandlerThread and posts a TaskRunnable with index 15 to it, so
 * that work runs off the main thread. onDestroy quits that thread before the base teardown, which
 * drops any task still queued there.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.ResourceProvider;

import java.util.Random;

import app.dispatch.TaskRunnable;

public final class TermsAndConditionsPartnerKotlinActivity extends AGActionBarActivity {
    public static final int STABLE = 0;
    public FrameLayout container;
    public WebView webView;
    public RelativeLayout bottomBar;
    /**
     * Created in onCreate, quit in onDestroy, and null after that.
     */
    private HandlerThread handlerThread;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_terms_and_conditions_partner);
        this.container = (FrameLayout) this.findViewById(R.id.fragment_container);
        this.webView = (WebView) this.findViewById(R.id.webview);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.rl_bottom);
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.VISIBLE);
        }

        if (this.bottomBar != null) {
            this.bottomBar.invalidate();
        }

        if (this.container != null) {
            int sp2 = spacingPx * 2;
            this.container.setPadding(sp2, 0, sp2, 0);
        }

        this.servicesEnabled = false;
        this.showLeftPanel = true;
        this.showFooterPanel = true;
        String text = ResourceProvider.getStringForCurrentLocale(R.string.partner_terms_title);
        this.updateToolbarTitle(text);
        // random lowercase name for the background thread
        Random random = new Random();
        int count = 10;
        StringBuilder builder = new StringBuilder(count);

        for (int i = 0; i < count; ++i) {
            // nextFloat() is below 1, so the offset spans 0 to 25 and each character falls between
            // 'a' and 'z'; for example, 0.5 gives offset 13, the letter 'n'.
            builder.append((char) (random.nextFloat() * (float) ('z' - 'a' + 1) + 'a'));
        }
        text = builder.toString();
        HandlerThread thread = new HandlerThread(text);
        thread.start();
        this.handlerThread = thread;
        // getLooper() waits until the started thread has prepared its looper, so the handler is
        // bound to a ready queue.
        Looper looper = thread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new TaskRunnable(15, this, this));
    }

    @Override
    public void onDestroy() {
        // Clearing the field means a repeated onDestroy skips the quit.
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread = null;
        }
        super.onDestroy();
    }
}
