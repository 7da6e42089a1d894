package balloon;

/**
 * Told the progress of an animation, from 0 to 1.
 */
public interface ProgressCallback {

    void onProgress(float fraction);
}
