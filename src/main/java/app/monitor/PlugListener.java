package app.monitor;

/**
 * Interface for DeviceStateReceiver events.
 */
public interface PlugListener
{
    /**
     * Called for a headset broadcast with state 0. Plugged is state 1.
     */
    void onHeadsetUnplugged();

    void onHeadsetPlugged();
}
