package app.audio;

public abstract class PlayerStateSwitchMap {
    /**
     * Indexed by ordinal; states not listed stay 0, which a switch treats as no matching case.
     */
    public static final int[] $SwitchMap$player$PlayerState = new int[PlayerState.values().length];

    static {
        // A constant missing at runtime is simply left out of the map.
        try {
            $SwitchMap$player$PlayerState[PlayerState.Playing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$player$PlayerState[PlayerState.Paused.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$player$PlayerState[PlayerState.Seeking.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
