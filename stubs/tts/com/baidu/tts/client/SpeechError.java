/*
 * Stand-in for the speech engine SDK's error type; TXieService only names it in onError.
 */
package com.baidu.tts.client;

public class SpeechError {
}
