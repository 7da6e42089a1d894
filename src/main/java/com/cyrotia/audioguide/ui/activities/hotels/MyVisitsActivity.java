/*
 * Lists the recorded visits held by FootprintHelper in a single-column list through
 * TrackerVisitAdapter. The list is reloaded on each resume. The add button is wired through
 * ClickRouter with code 24. The services side panel and back handling follow the other visit
 * screens: it is added on first creation unless there is no cache and no network, and back hides
 * the panel when it is showing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.IconProvider;

import app.adapters.ClickRouter;
import app.hotels.adapters.TrackerVisitAdapter;
import app.monitor.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MyVisitsActivity extends AGActionBarActivity implements IconProvider
{
   public static final int defaultMode;
   /**
    * The adapter is kept so onResume can swap its items and notify it without building a new one.
    */
   public TrackerVisitAdapter visitAdapter;
   public FloatingActionButton addVisitButton;
   public RecyclerView visitList;
   /**
    * A snapshot copy of the visit map's values, in the map's iteration order.
    */
   public ArrayList visits;
   public String activityTitle = null;

   @Override
   public final Drawable getIcon() {
      Drawable drawable;
      // The icon is returned only when loggedOut is set. An OutOfMemoryError while loading it
      // gives null.
      if(loggedOut) {
         try {
            drawable = getResources().getDrawable(R.drawable.ic_action_person);
            return drawable;
         } catch (OutOfMemoryError exception) {
            drawable = null;
         }
      } else {
         drawable = null;
      }
      return drawable;
   }

   @Override
   public final void onBackPressed() {
      FrameLayout frame = (FrameLayout)this.findViewById(R.id.hideable_fragment_container);
      // The panel is treated as open only when the fragment, its view and the frame exist and the
      // view is VISIBLE. Otherwise this is a normal back with the visitors transition.
      if(sideFragment == null || sideFragment.getView() == null || sideFragment.getView().getVisibility() != View.VISIBLE || frame == null) {
         super.onBackPressed();
         this.overridePendingTransition(R.anim.visitors_enter, R.anim.visitors_exit);
      }
      else {
         hideFragmentPanel();
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      wasLoaded = false;
      setContentView(R.layout.activity_my_visits);
      AGActionBarActivity.displayMetrics = this.getResources().getDisplayMetrics();
      Bundle b = this.getIntent().getExtras();
      if(b != null) {
         activityTitle = b.getString("activityTitle");
         lastNodeId = b.getString("nodeId");
      }

      visitList = (RecyclerView)this.findViewById(R.id.visitorsListView);
      addVisitButton = (FloatingActionButton)this.findViewById(R.id.fabAddVisitor);
      // First creation may add a new panel fragment, while recreation reuses the one restored
      // under tag "777".
      if(savedInstanceState == null) {
         String filename = AppState.getStoragePath()+ File.separator + "servicesCache.json";
         File cache = new File(filename);

         // Services are disabled only when the cache is missing or empty and there is also no
         // network.
         if((!cache.exists() || cache.length() == 0) && !AppState.isNetworkAvailable()) {
            servicesEnabled = false;
         }
         else {
            CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
            sideFragment = servicesFragment;
            servicesFragment.parentActivity = this;
            servicesFragment.cacheFile = cache;

            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.hideable_fragment_container,
                    sideFragment, "777");
            ft.commit();
         }
      }
      else {
         try {
            // If no fragment was added earlier, the lookup returns null, sideFragment stays null
            // and the exception is swallowed.
            CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
            sideFragment = servicesFragment;
            servicesFragment.parentActivity = this;
         }
         catch(Exception e) {

         }
      }
      String o = activityTitle == null?this.getResources().getString(R.string.mf_visits):activityTitle;
      this.updateToolbarTitle(o);
      // The values are copied into a list, so later changes to the map do not reach the adapter
      // until onResume copies them again.
      Collection visitInfos = FootprintHelper.getVisitInfos().values();
      visits = new ArrayList(visitInfos);
      int i = this.getResources().getConfiguration().orientation;
      GridLayoutManager aa = new GridLayoutManager(this, 1);
      visitList.setLayoutManager(aa);
      ArrayList list = visits;
      TrackerVisitAdapter  tv = new TrackerVisitAdapter(1);
      tv.items = list;
      visitAdapter = tv;
      visitList.setAdapter(tv);
      addVisitButton.setOnClickListener(new ClickRouter(this, 24));
   }

   @Override
   public final void onResume() {
      // A fresh snapshot replaces the adapter's items on every resume, including the first one
      // right after onCreate, and notifyDataSetChanged redraws the list.
      this.visits = new ArrayList(FootprintHelper.getVisitInfos().values());
      this.visitAdapter.items = this.visits;
      this.visitAdapter.notifyDataSetChanged();
      super.onResume();
   }

   static {
      defaultMode = 0;
   }
}
