/*
 * VTM Map bound to a VtmMapView that merges update requests so that at most one frame task is
 * posted to the view at a time. updateMap posts the task or, if one is already pending, marks that
 * another render is wanted. doneFrame clears the pending flag and posts again when animating or
 * when such a request arrived. Setting frozen stops new posts and renders.
 */
package app.listeners;

import android.content.Context;
import android.view.WindowManager;

import app.tasks2.DispatchRunnable;

import com.cyrotia.audioguide.ui.components.VtmMapView;

import org.oscim.map.Map;

/** Map whose updates are throttled and posted to the VtmMapView. */
public final class ThrottledMap extends Map {
    public final VtmMapView mapView;

    /** Frame task posted to the view; also the lock for the update flags. */
    public final DispatchRunnable frameTask = new DispatchRunnable(this, 7);
    /**
     * These flags are guarded by the frameTask lock in updateMap and doneFrame.
     */
    public boolean updatePending, renderPending, frozen;

    public ThrottledMap(VtmMapView mapView) {
        this.mapView = mapView;
        final WindowManager windowManager = (WindowManager) this.mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int getScreenWidth() {
        return mapView.screenSize.x;
    }

    @Override
    public int getScreenHeight() {
        return mapView.screenSize.y;
    }

    @Override
    public int getHeight() {
        return mapView.getHeight();
    }

    @Override
    public int getWidth() {
        return mapView.getWidth();
    }

    @Override
    public void updateMap(boolean redraw) {
        synchronized (frameTask) {
            if (frozen) return;
            // For example, three calls before the frame runs post the task once and set
            // renderPending, so exactly one follow-up frame is posted after doneFrame.
            if (!updatePending) {
                updatePending = true;
                mapView.post(frameTask);
            } else renderPending = true;
        }
    }

    @Override
    public void updateMap() {
        updateMap(true);
    }

    /**
     * Public so that the frame task can run it.
     */
    @Override
    public void prepareFrame() {
        super.prepareFrame();
    }

    @Override
    public void beginFrame() {
    }

    @Override
    public void doneFrame(final boolean animate) {
        synchronized (frameTask) {
            updatePending = false;
            if (animate || renderPending) {
                renderPending = false;
                // render calls updateMap, which takes the same lock again. Java monitors are
                // reentrant, and updatePending was just cleared, so a new task is posted.
                render();
            }
        }
    }

    @Override
    public void render() {
        if (frozen) return; // do not render anymore once frozen
        updateMap(false);
    }

    @Override
    public boolean post(final Runnable runnable) {
        return this.mapView.post(runnable);
    }

    @Override
    public boolean postDelayed(final Runnable runnable, final long delay) {
        return this.mapView.postDelayed(runnable, delay);
    }
}
