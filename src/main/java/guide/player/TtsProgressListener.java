/*
 * Bridges TTS utterance callbacks to a PlaybackScheduler. A finished utterance posts a
 * PlaybackTask that runs playNext on the scheduler's Handler thread. Starts and errors are
 * ignored, so only completion moves the queue on.
 */
package guide.player;

import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final PlaybackScheduler scheduler;

    public TtsProgressListener(PlaybackScheduler playbackScheduler) {
        this.scheduler = playbackScheduler;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        this.scheduler.handler.post(new PlaybackTask(this));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
    }
}
