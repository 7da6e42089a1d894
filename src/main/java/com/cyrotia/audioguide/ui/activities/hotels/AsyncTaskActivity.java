/*
 * Runs AGAsyncTask instances through a headless TaskFragment, which is looked up in the support
 * fragment manager by tag, added if missing, and then started with the task and its param. The
 * three entry points differ only in how they handle a commit made after the activity state is
 * saved. executeTask and executeTaskIfPossible catch IllegalStateException from commit and fall
 * back to executeTaskAllowingStateLoss. executeTaskIfPossible also swallows that exception from
 * startTask. Each call overwrites the shared taskFragment field with the fragment it used. All
 * callbacks are empty, and only the two onPostExecute overloads are not final, so subclasses can
 * react only to results.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public abstract class AsyncTaskActivity extends AGActionBarActivity implements AGAsyncTask.TaskCallbacks {
   public TaskFragment taskFragment;

   /**
    * A null tag is replaced by one built from the task's canonical class name, so repeated runs of
    * one task class share one fragment; for example, a class com.x.LoadTask gives
    * "task_fragmentcom.x.LoadTask".
    */
   public final void executeTask(AGAsyncTask task, Object param,String tag) {
      if (tag == null) {
         tag = "task_fragment" + task.getClass().getCanonicalName();
      }

      FragmentManager fragmentManager = getSupportFragmentManager();

      // Looking the fragment up by tag first keeps a single fragment per tag across calls, and
      // only a missing one is created and added.
      if ((taskFragment = (TaskFragment) fragmentManager.findFragmentByTag(tag)) == null) {
         taskFragment = new TaskFragment();

         try {
            fragmentManager.beginTransaction().add(taskFragment, tag).commit();
         } catch (IllegalStateException ex) {
            // The fallback repeats the lookup and adds with state loss allowed; the return keeps
            // the task from being started a second time here.
            executeTaskAllowingStateLoss(task, param, tag);
            return;
         }
      }

      taskFragment.startTask(task, param);
   }

   /**
    * Unlike executeTask, the tag is not defaulted here, so it reaches findFragmentByTag as given;
    * only the fallback path builds a default for null.
    */
   public final void executeTaskIfPossible(AGAsyncTask task, Object param, String tag) {
      FragmentManager fragmentManager = this.getSupportFragmentManager();

      if ((this.taskFragment = (TaskFragment)fragmentManager.findFragmentByTag(tag)) == null) {
         this.taskFragment = new TaskFragment();

         try {
            fragmentManager.beginTransaction().add(this.taskFragment, tag).commit();
         } catch (IllegalStateException ex) {
            executeTaskAllowingStateLoss(task, param, tag);
            return;
         }
      }

      try {
         taskFragment.startTask(task, param);
      } catch (IllegalStateException ex) {
         // state already saved; the task is skipped
      }

   }

   public final void executeTaskAllowingStateLoss(AGAsyncTask task, Object param, String tag) {
      if (tag == null) {
         tag = "task_fragment" + task.getClass().getCanonicalName();
      }

      FragmentManager fragmentManager = this.getSupportFragmentManager();

      if ((taskFragment = (TaskFragment)fragmentManager.findFragmentByTag(tag)) == null) {
         taskFragment = new TaskFragment();

         // commitAllowingStateLoss lets the fragment be added even after state is saved; the
         // addition can be lost if the activity is later restored from that state.
         fragmentManager.beginTransaction().add(taskFragment, tag).commitAllowingStateLoss();
      }

      taskFragment.startTask(task, param);
   }

   @Override
   public final void onPreExecute(String param) {
   }

   @Override
   public final void onProgressUpdate(Object progress,String param) {
   }

   @Override
   public void onPostExecute(Object result, String param) {
   }

   @Override
   public final void onCancelled(String param) {
   }

   @Override
   public final void onPreExecute() {
   }

   @Override
   public final void onProgressUpdate(Object progress) {
   }

   @Override
   public void onPostExecute(Object result) {
   }

   @Override
   public final void onCancelled() {
   }
}
