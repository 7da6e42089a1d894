/*
 * One-shot global-layout callback that unregisters itself on its first layout pass and then runs
 * deferred work. Kind 0 zooms a VtmMapViewAdapter to fit a POI list, and kind 1 runs a
 * PostLayoutRunnable. The three Object fields are shared between the kinds and are cast back
 * according to kind.
 */
package app.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.cyrotia.audioguide.ui.activities.PoiItemClickListener;
import com.cyrotia.audioguide.ui.activities.chat.PostLayoutRunnable;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.util.ArrayList;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object /* ZoomChangeListener */ /* View */ view;
    public final Object owner;
    public final Object observer;

    public final int kind;

    public LayoutListener(VtmMapViewAdapter vtmMapViewAdapter, ArrayList pois, ZoomChangeListener zoomChangeListener) {
        this.kind = 0;
        this.owner = vtmMapViewAdapter;
        this.observer = pois;
        this.view = zoomChangeListener;
    }

    public LayoutListener(ViewTreeObserver viewTreeObserver, View view, PostLayoutRunnable postLayoutRunnable) {
        this.kind = 1;
        this.observer = viewTreeObserver;
        this.view = view;
        this.owner = postLayoutRunnable;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 0: {
                VtmMapViewAdapter owner = (VtmMapViewAdapter) this.owner;
                // Removal comes first so that later layout passes do not zoom the map again.
                owner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                owner.zoomToBounds((ArrayList) observer, (ZoomChangeListener) view);
            break;
            }
            default: {
                // The stored observer may no longer be alive, and removing a listener from a dead
                // ViewTreeObserver throws, so in that case the view's current observer is used
                // instead.
                final ViewTreeObserver observer = (ViewTreeObserver) this.observer;
                (observer.isAlive() ? observer : ((View) view).getViewTreeObserver()).removeOnGlobalLayoutListener(this);
                ((PostLayoutRunnable) owner).run();
            break;
            }
        }
    }
}
