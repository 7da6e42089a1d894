/*
 * Debounces search input: the background step waits until clicks have paused, then stores the
 * trimmed text as the search word of the named node filter. With no search word, it stores the
 * text as the map-wide search filter instead. It then posts the result on the shared bus.
 */
package app.task;

import android.os.AsyncTask;
import android.text.Editable;

import app.trust.ClickGuard;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;

import java.util.HashMap;

public final class QuickSearchTask extends AsyncTask<Void,Void,String> {
    public ClickGuard timer;
    public String searchWord;
    public Editable text;

    public QuickSearchTask(ClickGuard interceptor, String searchWord, Editable charSequence) {
        this.timer = interceptor;
        this.searchWord = searchWord;
        this.text = charSequence;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final String doInBackground(Void[] params) {
        // Wait until no click has happened for 1.5 seconds
        while (System.currentTimeMillis() - this.timer.lastClickTime <= 1500) {
            // lastClickTime is re-read on every 300 ms pass, so a new click extends the wait; an
            // interrupt is swallowed and polling continues.
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignore) {
            }
        }
        if (this.searchWord != null && !this.searchWord.isEmpty()) {
            // The filter map and the entry for this word are created on first use, so the later
            // get never returns null.
            if (AppData.getInstance().getMapOfNodeFilters() == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap());
            }

            if (AppData.getInstance().getMapOfNodeFilters().get(this.searchWord) == null) {
                AppData.getInstance().getMapOfNodeFilters().put(this.searchWord, new FilterWrapper());
            }

            ((FilterWrapper) AppData.getInstance().getMapOfNodeFilters().get(this.searchWord)).setSearchWord(this.text.toString().trim());
        } else {
            AppData.getInstance().setMapSearchWordFilter(this.text.toString().trim());
        }
        return "Executed TaskHandleQuickClickOnSearchWord";
    }
    @Override
    public final void onProgressUpdate(Void[] values) {
    }
    @Override
    public final void onPostExecute(String result) {
        // Drops references so the finished task keeps no Editable or ClickGuard.
        this.searchWord = null;
        this.text = null;
        this.timer = null;
        EventBus.bus.post(new ResultEvent(result));
    }
}
