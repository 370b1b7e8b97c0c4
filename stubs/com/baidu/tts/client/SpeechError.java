// Stand-in for the speech SDK's error report.
package com.baidu.tts.client;

public class SpeechError {
}
