package app.monitor;

/**
 * Interface for DeviceStateReceiver events.
 */
public interface ScreenListener
{
    /**
     * Called on ACTION_SCREEN_ON, and onScreenOff on ACTION_SCREEN_OFF.
     */
    void onScreenOn();

    void onScreenOff();
}
