/*
 * Receives item start and done events, completion and failure from UtteranceListener.
 */
package app.audio;

public interface SpeechCallback
{

    public void onItemStart(String itemId);

    public void onItemDone(String itemId);

    public void onFinished();

    public void onFailure();

}
