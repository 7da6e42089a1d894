/*
 * Runnable with two roles chosen by kind. Kind 0 owns a TtsProgressListener and advances its
 * scheduler to the next queue entry. Kind 1 owns a Handler and refreshes progress views, reposting
 * itself every 250 ms.
 */
package guide.player;

import android.os.Handler;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public Object owner;

    public PlaybackTask() {
        kind = 1;
    }

    public PlaybackTask(TtsProgressListener ttsProgressListener) {
        kind = 0;
        this.owner = ttsProgressListener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> ((TtsProgressListener) owner).scheduler.playNext();
            default -> {
                try {
                    // The ticker ends itself: once media stops playing no repost happens, and
                    // MediaPlayerHolder.play posts it again.
                    if (MediaPlayerHolder.instance.isPlaying()) {
                        PlayerProgressDispatcher.getInstance().updateProgress();
                        ((Handler) this.owner).postDelayed(this, 250L);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
