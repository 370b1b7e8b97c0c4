// Stand-in for the speech SDK's synthesizer, handing on to Android's TextToSpeech: setContext
// makes the engine, speak and stop go to it on the stream type that was set, and the other
// setters keep their values.
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Map;

/**
 * Speaks through Android's TextToSpeech, but unlike the speech SDK, the keys, mode and params such
 * as volume, speed and pitch are only kept and change nothing, and the listener is never called.
 */
public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "HIGH_SPEED_SYNTHESIZE_WIFI";

    private static SpeechSynthesizer sInstance;

    private final Map<String, String> params = new HashMap<>();
    private TextToSpeech tts;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private int streamType = AudioManager.STREAM_MUSIC;
    private TtsMode mode;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context.getApplicationContext(), null);
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        this.streamType = streamType;
        return 0;
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        return 0;
    }

    public int speak(String text) {
        Bundle extra = new Bundle();
        extra.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, extra, String.valueOf(++utterances));
    }

    public int stop() {
        return tts.stop();
    }
}
