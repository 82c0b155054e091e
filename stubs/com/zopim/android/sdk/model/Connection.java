package com.zopim.android.sdk.model;

/**
 * Stand-in for Zopim Chat v1's Connection (the SDK is not served here): the state of the chat's
 * connection, as told to ConnectionObservers.
 */
public class Connection {

    public enum Status {
        CONNECTED,
        DISCONNECTED,
        CLOSED
    }

    private final Status status;

    public Connection(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Connection{" + status + "}";
    }
}
