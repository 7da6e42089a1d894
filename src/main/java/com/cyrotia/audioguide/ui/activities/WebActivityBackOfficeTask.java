/*
 * Runs the back-office partner check for WebActivityBackOffice2. Mode 0 waits on futures from a
 * two-thread pool and reports exactly one outcome through runOnUiThread: the error task for a
 * "Sorry" reply, this class in mode 1 to close the activity, or a WebBackOfficeRunnable with a
 * cached or freshly loaded partner. Mode 1 hides the loading layout, clears checkLoggedPartner and
 * finishes the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import loaders.PartnerLoadCallable;
import crashlog.FileLogger;
import app.prefs.PreferenceStore;
import app.dispatch.TaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class WebActivityBackOfficeTask implements Runnable {

    public final int mode;
    public final WebActivityBackOffice2 office;

    public WebActivityBackOfficeTask(WebActivityBackOffice2 office, int mode) {
        this.mode = mode;
        this.office = office;
    }

    @Override
    public final void run() {
        ExecutorService executorService = null;
        switch (this.mode) {
            case 0:
                WebActivityBackOffice2 backOffice = office;
                try {
                    // The partner load is submitted to the same pool, but both futures are awaited
                    // with get(), so the two calls run one after another.
                    executorService = Executors.newFixedThreadPool(2);
                    Future responseFuture = executorService.submit(new StringHolderCallable());
                    StringHolder response = (StringHolder) responseFuture.get();
                    // A reply starting with "Sorry" is handed unchanged to TaskRunnable mode 16 on
                    // the UI thread, and no further checks run.
                    if (response.value.startsWith("Sorry")) {
                        backOffice.self.runOnUiThread(new TaskRunnable(16,backOffice,response));
                        return;
                    }
                    // A cleared session, or a login partner id equal to lastPartnerId, closes the
                    // activity by posting this class with mode 1.
                    if ("session_clear".equals(response.value) ||
                            (backOffice.lastPartnerId != null &&
                            backOffice.lastPartnerId.equals(PreferenceStore.instance.getBackofficeLoginPartnerId()))) {
                        backOffice.self.runOnUiThread(new WebActivityBackOfficeTask(backOffice, 1));
                        return;
                    }
                    String text = PreferenceStore.instance.getBackofficeLoginPartnerId();
                    // A partner already in partnersData is shown straight from the cache with mode
                    // 0, and nothing is loaded.
                    if (backOffice.partnersData.containsKey(text)) {
                        backOffice.self.runOnUiThread(new WebBackOfficeRunnable(backOffice ,text ,0));
                        return;
                    }
                    // Partner not cached yet: load it in the background first
                    TextHolder textholder = (TextHolder)executorService.submit(new PartnerLoadCallable(backOffice , 1)).get();
                    backOffice.self.runOnUiThread(new WebBackOfficeRunnable(backOffice ,textholder.text,1));
                } catch (Exception | Error exception) {
                    FileLogger.logErrorWithThrowable("WebActivityBackOffice2","Exception!!!",exception) ;
                    backOffice.self.runOnUiThread(new WebBackOfficeRunnable(backOffice, "error", 1));
                } finally {
                    // The finally block also runs after the early returns, so the pool is shut
                    // down on every path out of mode 0.
                    if (executorService != null) {
                        executorService.shutdown();
                    }
                }
                return;
            default:
                // The closing mode touches views and calls finish, so it is meant to run through
                // runOnUiThread, as mode 0 posts it.
                office.loadingLayout.setVisibility(View.GONE);
                office.loadingLayout.invalidate();
                PreferenceStore.instance.putString("checkLoggedPartner",null);
                office.finish();
                return;
        }
    }
}
