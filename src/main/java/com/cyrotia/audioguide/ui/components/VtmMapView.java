/*
 * Sets up VTM's Android backends once per process, then builds a ThrottledMap bound to this view
 * and a MapRenderer over it. The GL renderer forwards surface creation, size changes and frames to
 * that MapRenderer and draws only on request, while size changes update the map's viewport.
 * Touches go first to a gesture detector backed by VTM's GestureHandler; anything it does not
 * consume is wrapped and fired to the map's input listeners.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.listeners.ThrottledMap;

import org.oscim.android.AndroidAssets;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.android.gl.AndroidGL;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.android.input.GestureHandler;
import org.oscim.backend.DateTime;
import org.oscim.backend.DateTimeAdapter;
import org.oscim.backend.GLAdapter;
import org.oscim.renderer.MapRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The vector map view: a GL surface whose frames VTM's MapRenderer draws for the map, which
 * posts its updates to this view. Touches go to the map's input listeners.
 */
public class VtmMapView extends GLSurfaceView {

    public static final Logger log = LoggerFactory.getLogger(VtmMapView.class);
    /**
     * Static so the graphics, assets, GL and date-time backends are set up only by the first map
     * view in the process.
     */
    private static boolean backendReady;

    public final Point screenSize = new Point();
    public final ThrottledMap map;
    public final MapRenderer renderer;
    private final AndroidMotionEvent motionEvent = new AndroidMotionEvent();
    /** Turns touches into the map's gestures (tap, long press...) that its layers handle. */
    private final GestureDetector gestureDetector;

    public VtmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The class lock keeps two views made at once from both running the setup.
        synchronized (VtmMapView.class) {
            if (!backendReady) {
                AndroidGraphics.init();
                AndroidAssets.init(context.getApplicationContext());
                GLAdapter.init(new AndroidGL());
                DateTimeAdapter.init(new DateTime());
                backendReady = true;
            }
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        map = new ThrottledMap(this);
        renderer = new MapRenderer(map);
        GestureHandler gestureHandler = new GestureHandler(map);
        gestureDetector = new GestureDetector(context, gestureHandler);
        gestureDetector.setOnDoubleTapListener(gestureHandler);
        // The layout editor has no GL context, so the renderer is set only at run time.
        if (!isInEditMode()) {
            setEGLContextClientVersion(2);
            setRenderer(new Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    renderer.onSurfaceCreated();
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    renderer.onSurfaceChanged(width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    renderer.onDrawFrame();
                }
            });
            // Frames are drawn only when a redraw is requested, not continuously.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
        map.clearMap();
        map.updateMap(false);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A zero width or height is not passed on as the viewport size.
        if (width > 0 && height > 0) {
            map.viewport().setViewSize(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view that is not clickable returns false, so the touch goes on to its parents.
        if (!isClickable()) {
            return false;
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // The single wrapper is reused for every event and recycled right after the map's
        // listeners have run.
        map.input.fire(null, motionEvent.wrap(event));
        motionEvent.recycle();
        return true;
    }
}
