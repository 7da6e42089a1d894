/*
 * Wraps the platform TextToSpeech engine shared through TextNormalizer.ttsHelper. init creates or
 * recreates the engine, and onInit later records the outcome and dispatches event 21. speak and
 * speakWithListener send utterances at a volume derived from stored preferences; speak flushes the
 * engine queue, while speakWithListener appends to it. getLocale reports the active voice's
 * locale, or the engine language when no voice is available.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.emoji2.text.KindEvent;

import com.cyrotia.audioguide.AGApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.dispatch3.RouteController;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.util.LocaleUtils;
import crashlog.FileLogger;

/**
 * TTS helper that wraps the native TTS Engine
 * and performs essential functionality pertaining
 * to the `Text Player`
 *
 **/
public final class TtsHelper implements TextToSpeech.OnInitListener
{
    /**
     * Null until init runs, and again after a failed onInit; while it is null, the speak methods
     * do nothing and getLocale returns null.
     */
    public TextToSpeech engine;

    /**
     * Only ever set to true here, on successful initialization.
     */
    public static volatile boolean initialized = false;

    /**
     * Builds the KEY_PARAM_VOLUME string: "0" when muted, otherwise the same logarithmic curve
     * applied to audio_volume with a default of 100. For example, 90 gives 1 - log(10)/log(100) =
     * "0.5", and 100 gives "1.0" after clamping.
     */
    public static String getVolumeSetting() {
        String volume = "0";
        if (!((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("mute", false)) {
            double db = Math.log(100 - ((SharedPreferences) PreferenceStore.instance.preferences).getInt("audio_volume", 100)) / Math.log(100);
            float ttsVolume = (float) (1.0 - db);
            // full volume would yield infinity, outside the engine's 0..1 range
            if (ttsVolume > 1.0f) {
                ttsVolume = 1.0f;
            }
            volume = Float.toString(ttsVolume);
        }

        return volume;
    }

    public static void init(Context context) {
        TtsHelper ttsHelper = TextNormalizer.ttsHelper;

        // When the preferred engine package is installed, any existing engine is stopped and shut
        // down and then rebuilt for that package; otherwise an engine is created only if none
        // exists yet.
        if (AppState.isTtsInstalled()) {
            if (ttsHelper.engine != null) {
                ttsHelper.engine.stop();
            }
            if (null != ttsHelper.engine) {
                ttsHelper.engine.shutdown();
                ttsHelper.engine = null;
            }
            // The helper itself is the OnInitListener, so onInit runs asynchronously once this
            // engine finishes binding.
            ttsHelper.engine = new TextToSpeech(context, ttsHelper, "com.google.android.tts");
        } else if (null == ttsHelper.engine) {
            ttsHelper.engine = new TextToSpeech(context, ttsHelper);
        }

        // With no TTS engines installed, event 21 is dispatched right away rather than waiting for
        // onInit.
        if (ttsHelper.engine.getEngines().isEmpty()) {
            RouteController.getInstance().dispatch(new KindEvent(21));
        }


    }

    public final Locale getLocale()
    {
        if (engine == null)
        {
            return null;
        }
        try
        {
            // A null voice falls back to the engine language, and engines that throw on voice
            // calls are logged and fall back the same way.
            if(engine.getVoice() == null) {
                return engine.getLanguage();
            }
            return engine.getVoice().getLocale();
        }
        catch (Exception e)
        {

            FileLogger.logErrorWithThrowable("TTS Helper", "Current TTS Engine doesn't support Voices!!", e);
            return engine.getLanguage();
        }

    }

    /**
     * QUEUE_FLUSH drops any pending utterances. Because the progress listener is set on the engine
     * as a whole, it replaces the listener of earlier calls.
     */
    public final void speak(String text, UtteranceListener listener, String utteranceId)
    {

        if (engine != null)
        {
            // put all key value pair arguments in a hash map
            HashMap<String, String> ttsParams = new HashMap<String, String>();
            // Routed to the music stream, so speech follows the media volume.
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, getVolumeSetting());

            engine.setOnUtteranceProgressListener(listener);
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, ttsParams);

        }
    }

    public final void speakWithListener(String text, android.speech.tts.UtteranceProgressListener listener, String utteranceId)
    {

        if (engine != null)
        {
            // put all key value pair arguments in a hash map
            HashMap<String, String> ttsParams = new HashMap<String, String>();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, getVolumeSetting());

            engine.setOnUtteranceProgressListener(listener);
            // QUEUE_ADD appends behind utterances already queued, unlike speak.
            engine.speak(text, TextToSpeech.QUEUE_ADD, ttsParams);

        }
    }

	@Override
    public final void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS)
        {
            initialized = true;
            String packageName = AGApplication.instance.getPackageName();
            String productFlavor = "";

            if (packageName != null && !packageName.isEmpty())
            {
                String[] split = packageName.split(".");
                // Sets the flavor to "hotels" only when the package name ends with that word, and
                // to empty otherwise.
                productFlavor = packageName.endsWith("hotels") ? "hotels" : "";
            }

            Locale defaultLocale = AGApplication.instance.getResources().getConfiguration().locale;
            Locale destinationLocale = null;

            // A stored destination_language, resolved through LocaleUtils, replaces the device
            // configuration locale.
            String defaultDestinationLang = ((SharedPreferences) PreferenceStore.instance.preferences).getString("destination_language", null);
            Objects.toString(defaultLocale);
            if (defaultDestinationLang != null)
            {
                destinationLocale = LocaleUtils.getLocaleForLanguage2(defaultDestinationLang);
                defaultLocale = destinationLocale;
            }

            Objects.toString(defaultLocale);

            if(defaultLocale == null) {
                HashMap languages = LocaleUtils.languageMap;
            }


            // Event 21 is dispatched on success and on failure alike, so receivers learn that
            // initialization has ended either way.
            RouteController.getInstance().dispatch(new KindEvent(21));
            return;
        }
        else
        {
            FileLogger.logError("TTS Helper", "TTS Initilization Failed");
            // Dropping the engine turns later speak calls into no-ops and makes getLocale return
            // null.
            engine = null;
            RouteController.getInstance().dispatch(new KindEvent(21));

        }


    }


}
