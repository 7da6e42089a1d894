/*
 * Adapts VTM's MapRenderer to Android's GLSurfaceView.Renderer by forwarding each surface callback
 * to the matching MapRenderer method; the GL10 and EGLConfig arguments are not passed on.
 */
package app.listeners;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;

public final class MapGlRenderer extends MapRenderer implements GLSurfaceView.Renderer {

    public MapGlRenderer(final Map map) {
        super(map);
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig eglConfig) {
        onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // Width and height are the new surface size in pixels.
        onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        onDrawFrame();
    }
}
