/*
 * Stand-in for the speech engine SDK's licence answer. The stand-in's auth() always refuses.
 */
package com.baidu.tts.answer.auth;

public class AuthInfo {
    private final boolean success;

    public AuthInfo(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
