package com.zopim.android.sdk.prechat;

/**
 * Stand-in for Zopim Chat v1's EmailTranscript (the SDK is not served here): whether the rider is
 * offered the chat transcript by email.
 */
public enum EmailTranscript {
    PROMPT,
    DISABLED
}
