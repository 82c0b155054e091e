package com.zopim.android.sdk.api;

import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.data.observers.ConnectionObserver;
import com.zopim.android.sdk.model.Connection;
import com.zopim.android.sdk.model.PushData;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.items.AgentMessage;
import com.zopim.android.sdk.model.items.ChatRating;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.model.items.VisitorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Stand-in for Zopim Chat v1's ZopimChatApi (the SDK is not served here). Its data source is the
 * chat kept in memory: the messages the chat is sent are added to its log, and its observers are
 * told of every change of the log and of the connection.
 */
public final class ZopimChatApi {

    private static final DataSource DATA_SOURCE = new DataSource();

    private ZopimChatApi() {
    }

    public static DataSource getDataSource() {
        return DATA_SOURCE;
    }

    /** A push message of the chat: an agent's message joins the log; other pushes change nothing. */
    public static void onMessageReceived(PushData pushData) {
        if (pushData.getType() == PushData.Type.MESSAGE) {
            DATA_SOURCE.addAgentMessage(pushData.getAuthor(), pushData.getMessage());
        }
    }

    /** The chat's connection and log, and who is told of their changes. */
    public static final class DataSource {

        private final List<ConnectionObserver> connectionObservers = new ArrayList<>();
        private final List<ChatItemsObserver> chatLogObservers = new ArrayList<>();
        private final TreeMap<String, RowItem> chatLog = new TreeMap<>();
        private Connection connection = new Connection(Connection.Status.DISCONNECTED);
        private int nextRow;

        DataSource() {
        }

        public synchronized void addConnectionObserver(ConnectionObserver observer) {
            if (!connectionObservers.contains(observer)) connectionObservers.add(observer);
        }

        public synchronized void deleteConnectionObserver(ConnectionObserver observer) {
            connectionObservers.remove(observer);
        }

        public synchronized void addChatLogObserver(ChatItemsObserver observer) {
            if (!chatLogObservers.contains(observer)) chatLogObservers.add(observer);
        }

        public synchronized void deleteChatLogObserver(ChatItemsObserver observer) {
            chatLogObservers.remove(observer);
        }

        /** The log held now, ordered by arrival (a copy, as the observers are handed). */
        public synchronized TreeMap<String, RowItem> getChatItems() {
            return new TreeMap<>(chatLog);
        }

        synchronized void connect() {
            if (connection.getStatus() == Connection.Status.CONNECTED) return;
            connection = new Connection(Connection.Status.CONNECTED);
            for (ConnectionObserver observer : new ArrayList<>(connectionObservers)) {
                observer.onConnectionChanged(connection);
            }
        }

        synchronized void addAgentMessage(String author, String message) {
            String id = nextId();
            addRow(new AgentMessage(id, System.currentTimeMillis(), author, message));
        }

        /** The rider's own message, as the chat screen sends it. */
        public synchronized void sendMessage(String message) {
            String id = nextId();
            addRow(new VisitorMessage(id, System.currentTimeMillis(), message));
        }

        /** The rider's rating of the chat, as the chat screen sends it. */
        public synchronized void sendChatRating(ChatLog.Rating rating) {
            String id = nextId();
            addRow(new ChatRating(id, System.currentTimeMillis(), rating));
        }

        // Zero-padded ids keep the TreeMap in arrival order.
        private String nextId() {
            return String.format(Locale.US, "%010d", nextRow++);
        }

        private void addRow(RowItem row) {
            chatLog.put(row.getId(), row);
            for (ChatItemsObserver observer : new ArrayList<>(chatLogObservers)) {
                observer.onChatItemsChanged(new TreeMap<>(chatLog));
            }
        }
    }
}
