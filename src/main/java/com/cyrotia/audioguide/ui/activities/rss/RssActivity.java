package com.cyrotia.audioguide.ui.activities.rss;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;

import app.dispatch3.CallbackHolder;
import app.request.NodeRequestTask;
import app.rss.RssAdapter;
import app.rss.RssFetchTask;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A news feed: the "rssLink" extra is read in the background by RssFetchTask, CallbackHolder kind 9
 * fills items and shows them through RssAdapter, and a tap on an item (RssItemViewHolder) opens
 * its link. The "toolbarTitle" extra is the title.
 */
public class RssActivity extends AGActionBarActivity {

    // margin around each card in pixels, set from the display density
    public static int itemMargin;

    public RssActivity rssActivity;
    public DateFormat dateFormat;
    public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public Tuning gridConfig;
    public RssAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public View loadingLayout;
    // time of the last item tap, so that a double tap opens one page
    public long startedAt;
    public boolean useCustomTabs = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        rssActivity = this;
        dateFormat = android.text.format.DateFormat.getDateFormat(this);
        itemMargin = (int) (8 * getResources().getDisplayMetrics().density);
        gridConfig = new Tuning();
        gridConfig.count = 1;
        recyclerView = findViewById(R.id.rss_list);
        loadingLayout = findViewById(R.id.rss_loading);
        layoutManager = new LinearLayoutManager(this);
        Bundle extras = getIntent().getExtras();
        String title = extras != null ? extras.getString("toolbarTitle") : null;
        updateToolbarTitle(title != null ? title : "");
        useCustomTabs = bindCustomTabs();
        String link = extras != null ? extras.getString("rssLink") : null;
        if (link == null) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        new NodeRequestTask(new RssFetchTask(link, 0), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackHolder(this, 9));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindCustomTabs();
    }
}
