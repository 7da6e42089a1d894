/*
 * Shows a services list screen by hosting a CommonServicesListFragment, which is given this
 * activity and a JSON cache file under the app storage path. After the fragment is added, a
 * DispatchRunnable in mode 7 is posted to run once after half a second.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import util.StringUtils;

import app.monitor.AppState;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.chat.DispatchRunnable;

import java.io.File;

public class AppServicesActivity extends AGActionBarActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        // Set before super.onCreate so the flag is already in place while the base onCreate runs.
        showFooterPanel = false;
        super.onCreate(bundle);
        setContentView(R.layout.app_services_activity);
        File file = new File(StringUtils.join(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
        CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
        this.sideFragment = servicesFragment;
        servicesFragment.parentActivity = this;
        servicesFragment.cacheFile = file;
        FragmentManager beginTransaction = getSupportFragmentManager();
        // The fragment goes into ag_services_container under the tag "777", which is the name to
        // look it up by later.
        StringUtils.newTransaction(beginTransaction, beginTransaction).add(R.id.ag_services_container, this.sideFragment, "777").commit();
        Handler handler = new Handler();
        // new Handler() binds to this thread's looper, which is the main one in onCreate. The
        // runnable therefore runs on the UI thread 500 ms later.
        handler.postDelayed(new DispatchRunnable(this, 7, handler, false), 500L);
    }
}
