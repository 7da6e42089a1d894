package com.cyrotia.audioguide.ui.activities.chat;

/**
 * Work to do once a view was laid out.
 */
public interface PostLayoutRunnable extends Runnable {
}
