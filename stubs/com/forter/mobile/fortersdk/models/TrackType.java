package com.forter.mobile.fortersdk.models;

/**
 * Stand-in for the Forter fraud-check SDK's TrackType (the SDK is not served here): the kinds of
 * rider actions the app reports.
 */
public enum TrackType {
    APP_ACTIVE,
    TAP,
    SHARE
}
