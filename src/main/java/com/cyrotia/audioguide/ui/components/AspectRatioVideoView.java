/*
 * Sets up a video surface view by filling the fields it inherits from VideoSurfaceView: both state
 * values start at 0, the holder and player start null, and one listener object of each kind is
 * built around this view. A SurfaceCallback is registered on the surface holder, which uses push
 * buffers, and the view asks for focus, including in touch mode.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import app.listeners.VideoSizeListener;
import app.listeners.VideoPreparedListener;
import app.listeners.VideoInfoListener;
import app.listeners.VideoErrorListener;
import app.listeners.VideoBufferingListener;
import app.listeners.SurfaceCallback;
import app.listeners.VideoSurfaceView;

import com.cyrotia.audioguide.ui.activities.hotels.MediaCompletionListener;

import java.util.Vector;

public class AspectRatioVideoView extends VideoSurfaceView
{

    public AspectRatioVideoView(Context ctx, AttributeSet attrs){
        super(ctx, attrs, 0);
        currentState = 0;
        targetState = 0;
        surfaceHolder = null;
        mediaPlayer = null;

        //initialize the callbacks
        sizeChangedListener = new VideoSizeListener(this);
        preparedListener = new VideoPreparedListener(this);
        completionListener = new MediaCompletionListener(this, 2);
        infoListener = new VideoInfoListener(this);
        errorListener = new VideoErrorListener(this);
        bufferingListener = new VideoBufferingListener(this);
        SurfaceCallback surface = new SurfaceCallback(this);

        videoWidth = 0;
        videoHeight = 0;

        getHolder().addCallback(surface);
        // Older Android versions needed push buffers for video surfaces; newer ones set the type
        // themselves and ignore this call.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mHostActivities = new Vector<>();

        // Both state values are set to 0 again after the holder callback and focus calls, so they
        // are 0 when the constructor returns.
        currentState = 0;
        targetState = 0;
    }

    //overscaling is not supported, the flag is ignored
    public void setOverscaleDisable(boolean disable) {
    }

}
