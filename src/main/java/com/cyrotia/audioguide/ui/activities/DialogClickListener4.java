/*
 * Handles a dialog button press in one of several screens. action chooses the branch, owner is the
 * screen or listener that showed the dialog, and data is the value that branch needs. The branches
 * request audio permission, set the distance POI on the map, apply a bundle to the map, remove a
 * favourite route, delete a user comment, start a prepared intent, check a region location, or
 * open or install a companion app; any other action deletes a journal from a planning view. Each
 * branch casts owner and data to fixed types, so action must match what the creator passed in.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.model.PoiMapItem;
import app.hotels.listeners.ListItem;
import app.util.KeyUtil;
import app.sync.datatools.ObjWatchDatabase;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.mtg.model.misc.RegionLocation;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {

  /**
   * Screen or listener the branch acts on; its type depends on action.
   */
  public final Object owner;
  public final Object data;
  public final int action;

  public DialogClickListener4 (int num,
      Object owner,
      Object data)
  {
    this.action = num;
    this.owner = owner;
    this.data = data;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    
    switch (action) {
    
      case 0: {
    
        //request the audio recording permission
        
        String[] permissionList = new String[] {Manifest.permission.RECORD_AUDIO};

        // Kind 0 makes ActivityPermissionListener cast this object back and, once the permission
        // is granted, call handleMediaCapture on owner with data, so both must be
        // AGActionBarActivity instances.
        ActivityPermissionListener listener = new ActivityPermissionListener(this, 0);
        AGActionBarActivity activity = (AGActionBarActivity)owner;
        activity.requestPermissionsIfNeeded(permissionList, listener);
        
        return ;
      }
    
      case 1: {

        AppData.getInstance().setDistancePoi((PoiMapItem)data);

        FastMapActivity activity = (FastMapActivity)owner;

        activity.updateDistance();

        activity.refreshMap();
        // The favourites list is rebuilt only while it exists; with it closed, a distance change
        // just refreshes the map.
        if (activity.favoritesList != null) {
          activity.updateFavoritesList(activity.favoritesMode);
        }

        return ;
      }
    
      case 2: {

        FastMapActivity activity = (FastMapActivity)owner;

        activity.applyBundle((Bundle)data);

        return ;
      }
    
      case 3: {

        //removes the chosen favorite route
        RouteSelectionListener2 listener = (RouteSelectionListener2)owner;

        String routeId = (String)data;

        // The route is looked up by id twice: once to drop it from the screen's list and once to
        // delete it from the stored favourites. The list is then repopulated and the adapter
        // notified so the row disappears.
        listener.owner.favoriteRoutes.remove(FavoritesHelper.getFavoriteRoute(routeId));
        FavoritesHelper.removeFavoriteRoute(FavoritesHelper.getFavoriteRoute(routeId));

        dialog.dismiss();

        listener.owner.populateFavorites();
        listener.owner.favoritesAdapter.notifyDataSetChanged();

        return ;
      }

      case 4: {

        //delete current comment
        
        HotelInfoPOICommentsGridActivity activity = (HotelInfoPOICommentsGridActivity) owner;
        
        View view = (View) data;


        // Nothing happens when no user database instance exists.
        if (UserDb.getInstance(null) != null) {

          long poiId = 0;
          try {
            // The id is read from a sibling of the clicked view: the grandparent is scanned for
            // the first TextView whose toString mentions poiId.
            ViewGroup layout = (ViewGroup) view.getParent().getParent();
            TextView textView = null;
            for (int i = 0; i < layout.getChildCount(); ++i) {
              View v = layout.getChildAt(i);
              if (v instanceof TextView) {
                String v_str = v.toString();
                if (v_str.contains("poiId")) {
                  textView = (TextView) v;
                  break;
                }
              }
            }

            if (textView != null && textView.getText() != null) {
              String currentText = textView.getText().toString();
              // Text like "12-3" splits into two parts and yields 12, while "12-3-4" has three
              // parts and leaves poiId at 0. Text without a dash, like "45", is parsed whole. A
              // non-numeric value throws, and the catch turns that into a toast and an early
              // return.
              if (currentText.contains("-")) {
                String[] tokens = currentText.split("-");
                if (tokens.length == 2) {
                  poiId = Long.parseLong(tokens[0].trim());
                }
              } else {
                poiId = Long.parseLong(textView.getText().toString());
              }
            }
          }
          catch (Exception exception) {
            FileLogger.logErrorWithThrowable("HotelInfoPOICommentsGridActivity", "Exception!!!", exception);
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.entry_open_failed));
            return;
          }

          // The result must have three entries: index 0 holds the comment date in milliseconds and
          // index 2 the device id. Any other result ends in the failure toast below.
          String[] optionFileInfo = UserDb.getInstance(null).setCommentAsUserDeleted(poiId, activity.destinationId);


          if (optionFileInfo != null && optionFileInfo.length == 3) {

            if (optionFileInfo[0] != null && !optionFileInfo[0].isEmpty()) {
              String POIkey = util.StringUtils.buildKey(poiId, "");
              // The key goes into the temporary removed-POI set only once, so repeated deletes add
              // no duplicates.
              if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(POIkey)) {
                AppData.getInstance().getUserPOIsMinusTemporal().add(POIkey);
              }

              long commentDate = Long.parseLong(optionFileInfo[0]);

              // This applies only to comments dated today. The today-comments filter is dropped
              // when no comments remain for that date; otherwise only this POI key is removed from
              // the first filter entry's items.
              if (AppData.getInstance().getMapFilter() != null && HotelInfoPOICommentsGridActivity.isTodayDate(commentDate)) {
                ListItem filterItem = new ListItem(0);
                filterItem.commentKey = "userThisDayComments";
                if (AppData.getInstance().getMapFilter().contains(filterItem)) {
                  if (UserDb.getInstance(null).getCommentIdsByDate(commentDate).isEmpty()) {
                    AppData.getInstance().getMapFilter().remove(filterItem);
                  }
                  else {
                    ((ListItem) AppData.getInstance().getMapFilter().get(0)).items.remove(POIkey);
                  }
                }
              }



              if (optionFileInfo[2] != null) {     //deviceID
                boolean bCheck = false;
                // Comments are grouped under destinationId + "_" + date. If no comment from the
                // same device is still undeleted with a mime type, that day's documents for the
                // device are deleted too.
                List<Comment> filteredMedia = CommentDB.getInstance().getAllCommentsForHeader(activity.destinationId + "_" + commentDate);
                for (Comment comment : filteredMedia) {
                  if (comment.getDeviceId().equals(optionFileInfo[2]) && !comment.isDeletedByUser() && comment.getMimeType() != null) {
                    bCheck = true;
                    break;
                  }
                }
                if (!bCheck) {
                  UserDb.getInstance(null).deleteDayDocuments(commentDate, optionFileInfo[2], activity.destinationId);
                }
              }

              AGActionBarActivity.showToast(activity.getResources().getString(R.string.entries_deleted));
              AGActionBarActivity.mediaCaptureInProgress = false;
              // On success the screen returns to the POI grid with CLEAR_TOP, passing the date
              // along with the journal, destination, title and device values the grid was opened
              // with.
              Intent intent = new Intent(activity, HotelInfoPOIGridActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              Bundle extras = new Bundle();
              extras.putInt("deleteCommentPosition", 10000);
              extras.putLong("userPoiDate", commentDate);
              extras.putString("jurnal_year", activity.journalYear);
              extras.putString("journal_month", activity.journalMonth);
              extras.putString("destinationId", activity.destinationId);
              extras.putString("t1", activity.activityTitle);
              extras.putString("d1", activity.deviceId);

              intent.putExtras(extras);

              activity.startActivity(intent);
              activity.finish();
              return;
            }
          }
          // Reached when the delete result is missing, has the wrong length or has no date.
          AGActionBarActivity.showToast(activity.getResources().getString(R.string.entry_open_failed));
        }

        return ;
      }
      case 5: {

        //open the prepared intent
        
        try {
          // Cases 5 and 6 only start the Intent held in data; a failure to start is logged and
          // otherwise ignored.
          HotelInfoSelfProtectionActivity activity = (HotelInfoSelfProtectionActivity) owner;
          activity.startActivity((Intent)data);
        } catch (Exception e) {
          FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
        }

        return ;
      }
        
      case 6: {

        //open the prepared intent
        
        try {
          HotelInfoSelfProtectionPillsActivity activity = (HotelInfoSelfProtectionPillsActivity) owner;
          activity.startActivity((Intent)data);
        } catch (Exception e) {
          FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionPillsActivity", "Exception!!!", e);
        }

        return ;
      }

      case 7: {
        HotelInfoServicesActivity activity = (HotelInfoServicesActivity)owner;
        
        RegionLocation location = (RegionLocation)data;

        activity.checkLocation(location);

        return ;
      }

      case 8: {
        HotelInfoStartPageActivity activity = (HotelInfoStartPageActivity) owner;
        String s1 = (String) data;
        if (s1 != null) {
          // data is a package suffix, and a leading dot is added when it is absent, so "tours" and
          // ".tours" give the same name.
          String pkg_name = util.StringUtils.buildPackageName("com.cyrotia.audioguide", s1.startsWith(".") ? s1 : "." + s1);
          try {
            // getPackageInfo throws NameNotFoundException when the app is not installed, which
            // moves to the store branch. An installed app without a launch intent gets an error
            // toast.
            activity.getPackageManager().getPackageInfo(pkg_name, 0);
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg_name);
            if (intent != null) {
              activity.startActivity(intent);
            }
            else {
              AGActionBarActivity.showToast(activity.getResources().getString(R.string.rss_load_error));
            }
          } catch (PackageManager.NameNotFoundException e) {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            Uri marketLink = Uri.parse("market://details?id=" + pkg_name);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(marketLink);
            // If no app handles market links, the web store page is opened instead.
            if (intent.resolveActivity(pm) == null) {
              //if play store is not installed
              marketLink = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg_name);
            }
            intent = new Intent(Intent.ACTION_VIEW, marketLink);
            activity.startActivity(intent);
          }
        }
        return ;
      }

      default: {
        // Default branch: owner is a PlanningView and data is the Journal to delete.
        PlanningView view = (PlanningView)owner;
        ObjWatchDatabase database = ObjWatchDatabase.instance;
        Journal journal = (Journal)data;
        ObjWatchDatabase.logDebug("deleteLocalObject :" + journal);
        if (journal != null) {
          String[] args = new String[1];
          Class type = journal.getClass();
          String idAsStr = ObjBox.getIdAsStr(journal);
          // The objwatch row is found by a key built from the journal's class simple name and its
          // id. The row is updated with status 3 and stamp 0, and the journal is written back
          // through putObjectsByType.
          String key = KeyUtil.makeKey(type.getSimpleName(), idAsStr);
          String message = "deleteLocalObject ukey=" + key;
          args[0] = key;
          ObjWatchDatabase.logDebug(message);
          database.getWritableDatabase().execSQL("update objwatch set status=3, stamp=0 where ukey=?", args);
          database.putObjectsByType(ObjBox.typeByClass(journal.getClass()), new ArrayList<>(Arrays.asList(journal)));
        }
        ArrayList journals = view.journals;
        // The journal must be in view.journals, since its index is used directly. For example,
        // removing index 1 of five rows notifies the removal and then a change of the 3 rows from
        // index 1 to the end, so their positions rebind.
        int indexOf = journals.indexOf(journal);
        journals.remove(indexOf);
        RecyclerView.Adapter adapter = view.journalAdapter;
        adapter.notifyItemRemoved(indexOf);
        adapter.notifyItemRangeChanged(indexOf, journals.size() - indexOf);
        view.updateEmptyState();
        return ;
      }

    }

  }
}
