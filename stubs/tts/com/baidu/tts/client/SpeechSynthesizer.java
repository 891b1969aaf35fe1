/*
 * Stand-in for the speech engine SDK's SpeechSynthesizer, which no registry serves. It holds only
 * the members TXieService calls. Its licence check (auth) always refuses, so the engine is never
 * initialised and speak() answers ERROR_NOT_INITIALISED; no sound is made.
 */
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final String SPEAKER_FEMALE = "0";
    public static final String SPEAKER_MALE = "1";
    public static final int ERROR_NOT_INITIALISED = -1;

    private static SpeechSynthesizer instance;
    private boolean initialised;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
    }

    /**
     * Ignores the key and value and returns 0 for any input, where the SDK applies the setting and
     * returns an error code for a bad parameter.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    /** The licence check: always refused. */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(false);
    }

    /**
     * Sets the ready flag and returns 0 without checking the mode or any model files, unlike the
     * SDK, whose initTts returns an error code when it fails.
     */
    public int initTts(TtsMode mode) {
        initialised = true;
        return 0;
    }

    public int speak(String text) {
        return initialised ? 0 : ERROR_NOT_INITIALISED;
    }

    public void release() {
        synchronized (SpeechSynthesizer.class) {
            initialised = false;
            if (instance == this) {
                instance = null;
            }
        }
    }
}
