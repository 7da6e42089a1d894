/*
 * Defers a permission request until run: the three texts and the flag pass unchanged into a
 * ChatSessionOpener, which is handed to requestPermissionsIfNeeded together with the RECORD_AUDIO
 * and CAMERA permission names.
 */
package com.cyrotia.audioguide.ui.activities;


/**
 * Asks for the audio and camera permissions, then opens the chat session.
 */
public final class PermissionRequestTask implements Runnable {
    
    public final String secondText;
    public final String thirdText;
    public final String firstText;
    public final AGActionBarActivity activity;
    /**
     * A boxed Boolean, so it may be null; it is passed on without being read here.
     */
    public final Boolean flag;
    
    public PermissionRequestTask(
            AGActionBarActivity activity,
            String firstText,
            String secondText,
            String thirdText,
            Boolean flag) {
        this.activity = activity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.flag = flag;
    }
    
    @Override
    public final void run() {
        activity.requestPermissionsIfNeeded(new String[] {
            "android.permission.RECORD_AUDIO", 
            "android.permission.CAMERA"
        }, new ChatSessionOpener(
            activity, 
            firstText, 
            secondText, 
            thirdText, 
            flag
        ));        
    }
}
