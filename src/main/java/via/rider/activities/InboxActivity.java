/*
 * Shows the user's Leanplum inbox messages in a vertical list, with an empty-state view when there
 * are none. On creation it registers with the app event bus, clears the app badge and the launcher
 * badge count, posts an InboxCountChangeEvent, asks Leanplum for fresh content, then builds the
 * views and loads messages. After that, reloadMessages is the single path that refreshes the list.
 * It runs on each InboxCountChangeEvent while activityStartAllowed is set, after a message is
 * marked read, and after a confirmed delete. An impression analytics event records the unread and
 * total counts.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.adapters.InboxAdapter;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.util.InboxBadgeManager;
import via.rider.util.DialogUtils;

/**
 * Activity that uses a {@link RecyclerView}
 */
public class InboxActivity extends ToolbarActivity implements InboxAdapter.InboxItemListener {
  private static final ViaLogger logger = ViaLogger.getLogger(InboxActivity.class);

  private RecyclerView recyclerView;
  private InboxAdapter adapter;
  private RelativeLayout emptyView;
  private ImageView emptyImage;
  /**
   * Starts as an empty list so the adapter built in initViews gets a non-null list before the
   * first load.
   */
  private ArrayList<LeanplumInboxMessage> messages = new ArrayList<>();

  /**
   * The view of the activity (Layout file id)
   * @return Activity view(layout file id)
   */
  @Override
  public int getLayoutResId() {
    return R.layout.inbox_activity;
  }

  /**
   * The toolbar resource id
   * @return Activity toolbar resource id
   */
  @Override
  public int getToolbarResId() {
    return R.id.toolbar;
  }

  @Override
  protected int getHomeIconResource() {
    return R.drawable.ic_back_arrow;
  }

  @Override
  protected String getScreenName() {
    return "via.rider.repository.INBOX_TOOLBAR_TITLE";
  }

  /**
   * Loads the messages
   */
  private void reloadMessages() {
    messages.clear();
    // Pulls the current inbox from Leanplum on every call, so this list always mirrors the SDK's
    // state rather than keeping its own.
    List<LeanplumInboxMessage> loadedMessages = Leanplum.getInbox().allMessages();
    if (loadedMessages != null) {
      messages = (ArrayList<LeanplumInboxMessage>) loadedMessages;
      adapter.setMessages(messages);
    }

    // Chooses between the empty view and the list from the adapter's count rather than from the
    // loaded list, so a null load still yields a visibility decision.
    if(adapter.getItemCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void initViews() {
    emptyView = findViewById(R.id.rlEmptyInbox);
    emptyImage = findViewById(R.id.ivEmpty);
    emptyImage.setImageResource(ConfigManager.NotificationCenterConfig.getInboxEmptyIconResId());
    recyclerView = findViewById(R.id.inboxRecyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    // The activity is passed both as context and as the InboxItemListener, so the adapter's read,
    // remove and click callbacks return to the methods below.
    adapter = new InboxAdapter(this, messages, this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViaRiderApplication.getInstance().getEventBus().register(this);
    logger.debug("INBOX_CHECK_BADGE, Hide for starters, InboxActivity");
    InboxBadgeManager.clearBadge();
    ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
    ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangeEvent());
    logger.debug("INBOX_CHECK, start InboxActivity");
    Leanplum.forceContentUpdate();
    // initViews must run before reloadMessages, which dereferences adapter, emptyView and
    // recyclerView.
    initViews();
    reloadMessages();

    // Copied into a final local so the anonymous map initializer below can read it.
    final int unreadCount = InboxBadgeManager.getUnreadCount();

    AnalyticsLogger.logCustomProperty("notification_center_impression", MParticle.EventType.Navigation,
      new HashMap<String, String>() {{
        put("unread_notifications_ctr", String.valueOf(unreadCount));
        put("total_notifications_ctr", String.valueOf(Leanplum.getInbox().count()));
      }});
    logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_IMPRESSION = " + unreadCount);
  }

  @Override
  protected void onDestroy() {
    // Unregisters before super.onDestroy, pairing the register call in onCreate so the bus no
    // longer delivers events to a destroyed activity.
    ViaRiderApplication.getInstance().getEventBus().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onInboxCountChange(InboxCountChangeEvent event) {
    logger.debug("INBOX_CHECK, onInboxCountChange Inbox = " + InboxBadgeManager.getUnreadCount());
    if (activityStartAllowed) {
      reloadMessages();
    }
  }

  /**
   * For InboxAdapter.InboxItemListener
   * @param message current message
   */
  @Override
  public void onItemClick(LeanplumInboxMessage message) {
  }

  /**
   * For InboxAdapter.InboxItemListener
   * @param message current message
   */
  @Override
  public void onItemRead(LeanplumInboxMessage message) {
    message.read();
    // Reloads right after read() so the list reflects the message's new read state.
    reloadMessages();

    // Read after the message was marked read, so the logged unread count already excludes this
    // message.
    int unreadCount = InboxBadgeManager.getUnreadCount();
    logger.debug("INBOX_CHECK, onItemRead = " + unreadCount);

    AnalyticsLogger.logCustomProperty("notification_center_msg_tap", MParticle.EventType.Other,
      new HashMap<String, String>() {{
        put("message_title", message.getTitle());
      }});
  }

  /**
   * For InboxAdapter.InboxItemListener
   * @param message current message
   */
  @Override
  public void onItemRemove(LeanplumInboxMessage message) {
    // Removal happens only from the positive button; the negative button just logs, leaving the
    // message and the list untouched.
    DialogUtils.showDialog(
        this, null,
        getString(R.string.app_inbox_sure_want_to_delete),
        getString(R.string.yes),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            logger.debug("INBOX_CHECK, onItemRemove = YES");
            message.remove();
            reloadMessages();
          }
        },
        getString(R.string.no),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            logger.debug("INBOX_CHECK, onItemRemove = NO");
          }
        }, false);
  }
}
