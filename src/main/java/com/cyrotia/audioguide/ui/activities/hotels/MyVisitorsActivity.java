/*
 * Lists the visitors stored by FootprintHelper in one of two modes chosen by the edit_mode_key
 * extra. Edit mode hides the register card and the bottom selection bar. Selection mode lets the
 * user check visitors, toggle all of them at once and register a visit. A result of request 111
 * with RESULT_OK saves a VisitInfo built from the checked visitors and the stored footprint QR
 * fields. The list adapter is rebuilt on resume and after select-all so rows reflect the stored
 * checked flags, and the services side panel is set up as on the other visit screens.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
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
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import app.hotels.adapters.VisitorsAdapter;
import app.monitor.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MyVisitorsActivity extends AGActionBarActivity implements IconProvider, TagClickListener
{
   public static final int defaultMode;
   /**
    * Returns a new list of the visitors whose checked flag is set, in FootprintHelper's order. The
    * list is empty when none are checked.
    */
   public static ArrayList getCheckedVisitors() {
      ArrayList list = new ArrayList();
      Iterator visitors = FootprintHelper.getVisitors().iterator();

      while(visitors.hasNext()) {
         Visitor visitor = (Visitor)visitors.next();
         if(visitor.isChecked()) {
            list.add(visitor);
         }
      }
      return list;
   }

   public final void saveVisit(ArrayList checkedVisitors) {
      // Partner, table and event are read from the parsed footprint QR, and the timestamp is the
      // current time in milliseconds.
      Map of = FootprintHelper.getFootprintFieldsFromQr(FootprintHelper.getFootprintQR());
      VisitInfo visitInfo = new VisitInfo(System.currentTimeMillis(), (String)of.get("partnerId"), checkedVisitors);
      visitInfo.setTable((String)of.get("tableId"));
      visitInfo.setEventName((String)of.get("eventName"));
      // The visit is stored locally first. Sending to the server is attempted only when network is
      // available, so an offline save still keeps the visit.
      FootprintHelper.addVisitInfo(visitInfo);
      if(AppState.isNetworkAvailable()) {
         FootprintHelper.sendVisitInfoToServer();
      }

      // The stored QR is cleared only after the visit has been added. Then the user is told and
      // the screen is closed.
      FootprintHelper.storeFootprintQR(null);
      showToast(getString(R.string.visit_registered));
      onBackPressed();
   }

   public final void updateSelectAllIcon() {
      Iterator allVisitors = FootprintHelper.getVisitors().iterator();
      boolean allChecked = true;

      // The loop stops at the first unchecked visitor. An empty list leaves allChecked true, so
      // the icon shows on. For example, [checked, unchecked] gives allChecked false and the off
      // icon.
      while(true) {
         if(allVisitors.hasNext()) {
            if(((Visitor)allVisitors.next()).isChecked()) {
               continue;
            }

            allChecked = false;
         }

         if(allChecked) {
            selectAllIcon.setBackgroundResource(R.drawable.selection_check_on);
            allSelected = true;
            return;
         }

         selectAllIcon.setBackgroundResource(R.drawable.selection_check_off);
         allSelected = false;
         return;
      }
   }

   @Override
   public final Drawable getIcon() {
      Drawable drawable;
      // The icon is returned only when loggedOut is set. An OutOfMemoryError while loading it
      // yields null instead of a crash.
      if(loggedOut) {
         try {
            drawable = getResources().getDrawable(R.drawable.my_visitors_toolbar_icon);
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
   public final void onTagClick(View view, String visitorId) {
      Intent intent = new Intent(this, VisitorEditActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("visitorId", visitorId);
      intent.putExtras(bundle);
      startActivity(intent);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request 111 finishing with RESULT_OK (-1) registers a visit, using the visitors
      // checked at that moment.
      if(requestCode == 111 && resultCode == -1) {
         this.saveVisit(getCheckedVisitors());
      }
   }

   @Override
   public final void onBackPressed() {
      FrameLayout frame = (FrameLayout)this.findViewById(R.id.hideable_fragment_container);
      if(sideFragment == null || sideFragment.getView() == null || sideFragment.getView().getVisibility() != View.VISIBLE || frame == null) {
         super.onBackPressed();
         this.overridePendingTransition(R.anim.visitors_enter, R.anim.visitors_exit);
      }
      else {
         hideFragmentPanel();
      }
   }

   public void onClickSelectDeselectAll(View view) {
      Iterator visitors;
      // The flag is flipped first. Then the new state is written to every visitor and each one is
      // persisted, so "select all" also affects visitors not shown on screen.
      if(allSelected) {
         selectAllIcon.setBackgroundResource(R.drawable.selection_check_off);
         allSelected = false;
      }
      else {
         selectAllIcon.setBackgroundResource(R.drawable.selection_check_on);
         allSelected = true;
      }

      boolean checked = allSelected;
      for(visitors = FootprintHelper.getVisitors().iterator(); visitors.hasNext(); ) {
         Visitor visitor = (Visitor)visitors.next();
         visitor.setChecked(checked);
         FootprintHelper.updateVisitor(visitor);
      }

      // A new adapter is set so every row redraws with the new checked state.
      visitorList.setAdapter(new VisitorsAdapter(this, FootprintHelper.getVisitors(), this, this, !editMode));
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      wasLoaded = false;
      setContentView(R.layout.activity_my_visitors);
      AGActionBarActivity.displayMetrics = this.getResources().getDisplayMetrics();
      Bundle b = this.getIntent().getExtras();
      if(b != null) {
         activityTitle = b.getString("activityTitle");
         lastNodeId = b.getString("nodeId");
         editMode = b.getBoolean("edit_mode_key");
      }

      visitorList = (RecyclerView)this.findViewById(R.id.visitorsListView);
      registerVisitLayout = (CardView)this.findViewById(R.id.cv_register_visit);
      editModeLayout = (RelativeLayout)this.findViewById(R.id.mv_bottom_layout);
      selectAllIcon = (ImageView)this.findViewById(R.id.mv_select_deselect_icon);
      fab = (FloatingActionButton)this.findViewById(R.id.fabAddVisitor);
      // The bottom select-all bar is shown only in selection mode.
      editModeLayout.setVisibility(editMode?View.GONE:View.VISIBLE);
      // Side panel setup matches MyFootprintActivity: it is added on first creation unless there
      // is no cache and no network, and looked up by tag "777" after recreation.
      if(savedInstanceState == null) {
         String filename = AppState.getStoragePath()+ File.separator + "servicesCache.json";
         File cache = new File(filename);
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
            CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
            sideFragment = servicesFragment;
            servicesFragment.parentActivity = this;
         }
         catch(Exception e) {

         }
      }
      // The title extra, if given, overrides the default visitors title.
      String o = activityTitle == null?this.getResources().getString(R.string.mf_visitors):activityTitle;
      this.updateToolbarTitle(o);
      registerVisitLayout.setVisibility(editMode?View.GONE:View.VISIBLE);
      registerVisitLayout.setOnClickListener(new VisitorsClickListener(this, 0));
      int i = this.getResources().getConfiguration().orientation;
      GridLayoutManager aa = new GridLayoutManager(this, 1);
      visitorList.setLayoutManager(aa);
      // The last argument is true in selection mode.
      VisitorsAdapter visitorsAdapter = new VisitorsAdapter(this, FootprintHelper.getVisitors(), this, this, !editMode);
      visitorList.setAdapter(visitorsAdapter);
      fab.setOnClickListener(new VisitorsClickListener(this, 1));
      // Syncs the select-all icon with the stored flags when the screen opens.
      updateSelectAllIcon();
   }

   @Override
   public final void onResume() {
      // The adapter is rebuilt from FootprintHelper on every resume, so visitor changes made while
      // the screen was hidden are shown.
      this.visitorList.setAdapter(new VisitorsAdapter(this, FootprintHelper.getVisitors(), this, this, !this.editMode));
      super.onResume();
   }

    public FloatingActionButton fab;
    public CardView registerVisitLayout;
    public RecyclerView visitorList;
    public RelativeLayout editModeLayout;
    public ImageView selectAllIcon;
    /**
     * Mirrors the select-all icon state. It is updated by updateSelectAllIcon and
     * onClickSelectDeselectAll.
     */
    public boolean allSelected = false;
    public boolean editMode;
    public String activityTitle = null;
   static {
      defaultMode = 0;
   }
}
