package com.zopim.android.sdk.data.observers;

import android.content.Context;
import android.os.Handler;

import com.zopim.android.sdk.model.items.RowItem;

import java.util.TreeMap;

/**
 * Stand-in for Zopim Chat v1's ChatItemsObserver (the SDK is not served here): told on the
 * context's main thread each time the chat log changes, with a copy of the whole log ordered by
 * arrival.
 */
public abstract class ChatItemsObserver {

    private final Handler mainHandler;

    public ChatItemsObserver(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
    }

    protected abstract void updateChatItems(TreeMap<String, RowItem> chatItems);

    /** Called by the chat's data source; hands the log to updateChatItems on the main thread. */
    public final void onChatItemsChanged(TreeMap<String, RowItem> chatItems) {
        mainHandler.post(() -> updateChatItems(chatItems));
    }
}
