// Stand-in for the speech SDK's engine modes; here every mode speaks through Android's
// TextToSpeech.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
