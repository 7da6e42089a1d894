/*
 * Forwards TextToSpeech progress to a SpeechCallback, reporting the stored utteranceId rather than
 * the engine's id. It signals completion when a finished id equals lastUtteranceId. Every callback
 * is skipped when callback is null.
 */
package app.audio;

import android.speech.tts.UtteranceProgressListener;

public final class UtteranceListener extends UtteranceProgressListener
{

    public SpeechCallback callback;
    public String utteranceId;
    public String lastUtteranceId;


    @Override
    public final void onDone(String id)
    {
        if(callback != null)
        {
            // An id may end in a marker of 14 '#' characters followed by a number; parseInt throws
            // if that suffix is not numeric.
            int loc = id.lastIndexOf("##############");
            if(loc >= 0)
            {
            	loc = loc + 14;
            	int idx = Integer.parseInt(id.substring(loc));
            }
            callback.onItemDone(this.utteranceId);
            // onFinished follows onItemDone only for the utterance whose id matches
            // lastUtteranceId.
            if(id.equals(lastUtteranceId))
            {
            	callback.onFinished();
            }
        }

    }

    @Override
    public final void onError(String id)
    {
        if(callback != null)
        {
            callback.onFailure();
        }

    }

    @Override
    public final void onStart(String id)
    {
        if(callback != null)
        {
        	int loc = id.lastIndexOf("##############");
            if(loc >= 0)
            {
            	loc = loc + 14;
            	int idx = Integer.parseInt(id.substring(loc));
            }
        	callback.onItemStart(this.utteranceId);
        }

    }

}
