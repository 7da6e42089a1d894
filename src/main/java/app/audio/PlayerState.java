package app.audio;

/**
 * Playback states of a player.
 **/
public enum PlayerState
{

    /**
     * AudioPlayer.isPlaying reports false in this state without querying the player.
     */
    Preparing, 
    Prepared,
    Playing,
    Seeking,
    Paused,
    Complete,
    Error
}
