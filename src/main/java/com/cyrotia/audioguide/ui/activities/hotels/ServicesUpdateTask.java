/*
 * Runs one step of the services screen's list refresh, chosen by mode: show the no-network row,
 * refresh the adapter and queue a follow-up, mark loading, or hide the loading layout. A refresh
 * step that finds no adapter or items marks loading instead.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class ServicesUpdateTask implements Runnable
{
  public final int mode;
  public final HotelInfoServicesActivity activity;

  public ServicesUpdateTask(HotelInfoServicesActivity passedActivity, int mode)
  {
    this.mode = mode;
    activity = passedActivity;
  }

  @Override
  public void run()
  {
    final HotelInfoServicesActivity myActivity;

    switch (mode)
    {
    case 0:
      myActivity = activity;
      HotelInfoServicesActivity.showNoNetworkItem(myActivity);
      break;
    case 1:
      myActivity = activity;

      // Mode 1 and the default also mark loading while the activity is stopped; mode 3 does not
      // check stopped.
      if (myActivity.itemAdapter == null || myActivity.stopped || myActivity.items == null)
      {
        myActivity.loading = true;
      }
      else
      {
        myActivity.itemAdapter.notifyDataSetChanged();
        myActivity.recyclerView.post(new ServicesRefreshTask(myActivity, 1));
      }

      break;
    case 2:
      activity.loading = true;
      break;
    case 3:
      myActivity = activity;

      if (myActivity.itemAdapter == null || myActivity.items == null)
      {
        myActivity.loading = true;
      }
      else
      {
        myActivity.itemAdapter.notifyDataSetChanged();
        // The mode 2 follow-up is posted to the recycler view's queue, so loading is set only
        // after this run has returned.
        myActivity.recyclerView.post(new ServicesUpdateTask(myActivity, 2));
      }

      break;
    case 4:
      activity.loadingLayout.setVisibility(View.GONE);
      break;
    default:
      myActivity = activity;

      if (myActivity.itemAdapter == null || myActivity.stopped || myActivity.items == null)
      {
        myActivity.loading = true;
      }
      else
      {
        myActivity.itemAdapter.notifyDataSetChanged();
        myActivity.recyclerView.post(new ServicesRefreshTask(myActivity, 0));
      }
    }
  }
}
