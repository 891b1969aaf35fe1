/*
 * Stand-in for the speech engine SDK's engine modes; TXieService uses the mixed one alone.
 */
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
