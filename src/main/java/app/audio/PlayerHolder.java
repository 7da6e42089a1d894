/*
 * Builds the single shared AudioPlayer when the class loads, with a Handler bound to the loading
 * thread's looper and a mode-0 progress poller.
 */
package app.audio;

import android.os.Handler;

import java.util.ArrayList;

public abstract class PlayerHolder {
	public static volatile AudioPlayer instance;
	static {
		AudioPlayer audioPlayer = new AudioPlayer();
		audioPlayer.handler = new Handler();
		audioPlayer.progressTask = new ProgressUpdater(audioPlayer, 0);
		new Handler();
		new ProgressUpdater(audioPlayer, 1);
		audioPlayer.pendingItems = new ArrayList<>();
		audioPlayer.listeners = new ArrayList<>();
		instance = audioPlayer;
	}
}
