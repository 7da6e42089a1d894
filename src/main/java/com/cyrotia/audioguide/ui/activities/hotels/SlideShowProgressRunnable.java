package com.cyrotia.audioguide.ui.activities.hotels;

public final class SlideShowProgressRunnable implements Runnable {
    public final int action;
    public final SlideShowCommentActivity activity;

    // Action 0 advances the slideshow when autoPlay is on; any other action updates the
    // video progress of the current page and re-posts itself while the video plays.
    public SlideShowProgressRunnable(SlideShowCommentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(action){
            case 0: {
                // With autoPlay off this run does nothing, and nothing is rescheduled here.
                if (this.activity.autoPlay)
                    this.activity.advanceSlideshow();

                break;
            }
            default:{
                // wasPlaying forces one update even if the video is not playing now; it is cleared
                // below so that only one pass is forced.
                if(this.activity.adapter.getCurrentPageView() != null && this.activity.adapter.getCurrentPageView().videoView != null
                        && (this.activity.wasPlaying || this.activity.adapter.getCurrentPageView().videoView.isPlaying())) {
                    // VideoView reports position and duration in milliseconds, so the seek bar
                    // runs in milliseconds too.
                    int currentPosition = this.activity.adapter.getCurrentPageView().videoView.getCurrentPosition();
                    int currentDuration = this.activity.adapter.getCurrentPageView().videoView.getDuration();

                    // Reset max if duration changed
                    if (this.activity.adapter.getCurrentPageView().seekBar.getMax() != currentDuration)
                        this.activity.adapter.getCurrentPageView().seekBar.setMax(currentDuration);

                    // Sync seek bar and time label to actual playback position
                    this.activity.adapter.getCurrentPageView().seekBar.setProgress(currentPosition);
                    this.activity.adapter.getCurrentPageView().timeText.setText(SlideShowCommentActivity.formatDuration( this.activity, Long.valueOf(currentPosition) ));

                    this.activity.wasPlaying = false;

                    // Mark the video as having played, then schedule the next position update
                    this.activity.isTransitioning = true;
                    this.activity.uiHandler.postDelayed( this.activity.hideControlsRunnable, 100);
                } else if (this.activity.autoPlay && this.activity.isTransitioning) {
                    // Video is no longer playing and autoPlay is on — advance to next slide
                    this.activity.isTransitioning = false;
                    this.activity.advanceSlideshow();
                }
            }
        }
    }
}
