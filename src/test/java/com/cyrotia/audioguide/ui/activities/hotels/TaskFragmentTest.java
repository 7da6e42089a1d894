/*
 * Robolectric test of how TaskFragment reports a finished task to its activity. A host activity
 * records each result as "result@id" from the id-taking callbacks, or as "result@-" from the plain
 * ones. The run helper adds a fragment under a given tag, starts a task that returns its first
 * argument, and waits for the host to record something.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotel screens run their requests through a TaskFragment and tell the answers apart by the
 * fragment's tag: a tag of their own comes back with the result, a default "task_fragment..." tag
 * does not.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    /**
     * Public and static so Robolectric can create it. It implements both callback families so the
     * tests can tell which one was called.
     */
    public static class Host extends FragmentActivity implements AGAsyncTask.TaskCallbacks {
        final List<String> results = new ArrayList<>();

        @Override public void onPreExecute(String id) { }
        @Override public void onProgressUpdate(Object progress, String id) { }
        @Override public void onPostExecute(Object result, String id) { results.add(result + "@" + id); }
        @Override public void onCancelled(String id) { }
        @Override public void onPreExecute() { }
        @Override public void onProgressUpdate(Object progress) { }
        @Override public void onPostExecute(Object result) { results.add(result + "@-"); }
        @Override public void onCancelled() { }
    }

    static class Echo extends AGAsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // Returns its first argument unchanged, so "token" comes back as the result.
            return params[0];
        }
    }

    private static List<String> run(String tag) throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TaskFragment<Object, Void, Object> fragment = new TaskFragment<>();
        // commitNow attaches the fragment before startTask runs, so the result has a host to
        // reach.
        host.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitNow();
        fragment.startTask(new Echo(), "token");
        // Waits at most 3000 × 10 ms, which is 30 s. The sleep lets the background work finish,
        // and idle runs the callback posted to the main looper.
        for (int i = 0; i < 3000 && host.results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return host.results;
    }

    @Test
    public void ownTagComesBackWithTheResult() throws InterruptedException {
        // A tag of its own, "R_A", comes back as the id.
        assertEquals(List.of("token@R_A"), run("R_A"));
    }

    @Test
    public void defaultTagGivesTheResultAlone() throws InterruptedException {
        // The default tag is "task_fragment" followed by the task's canonical class name, and then
        // the result comes without an id.
        assertEquals(List.of("token@-"), run("task_fragment" + Echo.class.getCanonicalName()));
    }
}
