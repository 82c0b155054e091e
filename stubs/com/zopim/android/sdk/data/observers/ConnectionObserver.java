package com.zopim.android.sdk.data.observers;

import android.os.Handler;
import android.os.Looper;

import com.zopim.android.sdk.model.Connection;

/**
 * Stand-in for Zopim Chat v1's ConnectionObserver (the SDK is not served here): told on the main
 * thread each time the chat's connection changes.
 */
public abstract class ConnectionObserver {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void update(Connection connection);

    /** Called by the chat's data source; hands the change to update on the main thread. */
    public final void onConnectionChanged(Connection connection) {
        mainHandler.post(() -> update(connection));
    }
}
