package com.cyrotia.audioguide.ui.activities.rss;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import app.dispatch3.CallbackHolder;
import app.rss.RssAdapter;
import app.rss.RssFetchTask;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The items of the feed named by the extra "rssLink", one card each, under the title "toolbarTitle" when given. RssFetchTask (kind 0) reads the
 * feed off the main thread and CallbackHolder kind 9 fills the list, or shows the error; a card
 * opens its link through RssItemViewHolder.
 */
public class RssActivity extends AGActionBarActivity {

    /** Card margin in px; the first row gets twice as much on top. */
    public static int itemMargin;

    /** The context the item dates are formatted with. */
    public Context rssActivity;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RssAdapter adapter;
    public View loadingLayout;
    public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /** One column; ratio is the card width. */
    public Tuning gridConfig;
    public DateFormat dateFormat;
    /** Time of the last opened item, for the one-second tap guard. */
    public long startedAt;
    public boolean useCustomTabs = true;
    private Disposable fetch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        rssActivity = this;
        if (getIntent().getStringExtra("toolbarTitle") != null) {
            updateToolbarTitle(getIntent().getStringExtra("toolbarTitle"));
        }
        dateFormat = android.text.format.DateFormat.getDateFormat(this);
        itemMargin = spacingPx;
        gridConfig = new Tuning();
        gridConfig.count = 1;
        gridConfig.ratio = getResources().getDisplayMetrics().widthPixels - 2 * itemMargin;
        recyclerView = findViewById(R.id.rss_list);
        layoutManager = new LinearLayoutManager(this);
        loadingLayout = findViewById(R.id.rss_loading);
        bindCustomTabs();
        CallbackHolder callback = new CallbackHolder(this, 9);
        fetch = Observable.fromCallable((Callable<Object>) new RssFetchTask(getIntent().getStringExtra("rssLink"), 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onNext, callback::onError);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fetch.dispose();
        unbindCustomTabs();
    }
}
