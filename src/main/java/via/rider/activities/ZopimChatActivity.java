/*
 * Shows the chat log as plain text rows and rebuilds the whole list from the SDK data source each
 * time it changes. onCreate connects the send and rating buttons to that data source. It then
 * registers an observer, and both the observer's updates and the first snapshot go through
 * showChatItems. onDestroy removes the observer and posts the close event only when the activity
 * is finishing, so recreating the screen, as on rotation, keeps the session open.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.items.AgentMessage;
import com.zopim.android.sdk.model.items.ChatRating;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.model.items.VisitorMessage;

import java.util.ArrayList;
import java.util.TreeMap;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ChatClosedEvent;
import via.rider.infra.logging.ViaLogger;

/**
 * The support chat: the chat log (the messages held when it opens, then as it grows), a field to
 * send a message and buttons to rate the chat. The session settings (tags, department) come as
 * "CHAT_CONFIG". Closing the screen posts {@link ChatClosedEvent}, which ends the chat session.
 */
public class ZopimChatActivity extends BaseRiderActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(ZopimChatActivity.class);

    /**
     * One display string per chat item; showChatItems clears it and fills it again on every
     * change.
     */
    private ArrayAdapter<String> chatAdapter;
    private EditText messageInput;
    private ChatItemsObserver chatItemsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zopim_chat);

        ZopimChat.SessionConfig config = (ZopimChat.SessionConfig) getIntent().getSerializableExtra("CHAT_CONFIG");
        logger.debug("Chat: open with " + config);

        ListView chatList = findViewById(R.id.lvChat);
        chatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        chatList.setAdapter(chatAdapter);

        messageInput = findViewById(R.id.etChatMessage);
        findViewById(R.id.btnChatSend).setOnClickListener(this::onSendClicked);
        findViewById(R.id.btnChatRateGood).setOnClickListener(v -> ZopimChatApi.getDataSource().sendChatRating(ChatLog.Rating.GOOD));
        findViewById(R.id.btnChatRateBad).setOnClickListener(v -> ZopimChatApi.getDataSource().sendChatRating(ChatLog.Rating.BAD));

        // The callback passes the full item map, not the new items alone, so every update redraws
        // the list from the start.
        chatItemsObserver = new ChatItemsObserver(this) {
            @Override
            protected void updateChatItems(TreeMap<String, RowItem> chatItems) {
                showChatItems(chatItems);
            }
        };
        // Registered here and removed in onDestroy; the two calls must stay paired so the data
        // source does not keep calling a destroyed activity.
        ZopimChatApi.getDataSource().addChatLogObserver(chatItemsObserver);
        // the messages already held (an agent's message that came as a push) show at once
        showChatItems(ZopimChatApi.getDataSource().getChatItems());
    }

    /**
     * Rows follow the TreeMap's key order, and item types other than the three below are skipped.
     * For example, an agent named "Support" sending "Hi" becomes the row "Support: Hi". A rating
     * row shows the good-rating text only for GOOD and the bad-rating text for any other value.
     */
    private void showChatItems(TreeMap<String, RowItem> chatItems) {
        chatAdapter.clear();
        for (RowItem item : chatItems.values()) {
            if (item instanceof AgentMessage) {
                chatAdapter.add(((AgentMessage) item).getDisplayName() + ": " + ((AgentMessage) item).getMessage());
            } else if (item instanceof VisitorMessage) {
                chatAdapter.add(getString(R.string.chat_you) + ": " + ((VisitorMessage) item).getMessage());
            } else if (item instanceof ChatRating) {
                chatAdapter.add(getString(R.string.chat_you) + ": " + getString(ChatLog.Rating.GOOD.equals(((ChatRating) item).getRating())
                        ? R.string.chat_rate_good : R.string.chat_rate_bad));
            }
        }
    }

    /**
     * The text is trimmed first, so a message of only spaces is not sent and the field keeps its
     * text; the field is cleared only after a send.
     */
    private void onSendClicked(View view) {
        String message = messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            ZopimChatApi.getDataSource().sendMessage(message);
            messageInput.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        ZopimChatApi.getDataSource().deleteChatLogObserver(chatItemsObserver);
        if (isFinishing()) {
            ViaRiderApplication.getInstance().getEventBus().post(new ChatClosedEvent());
        }
        super.onDestroy();
    }
}
