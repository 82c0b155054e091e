/*
 * Receives Firebase push messages and sends each to one of two handlers: Leanplum messages, marked
 * by an "lp_message" key, or otherwise Zopim chat messages. For Leanplum, the JSON action under
 * "_lpx" is rewritten so that opening it launches the app with a flag saying it came from a push,
 * and the message then goes to the Leanplum base class. For chat, a non-empty account key is
 * required; a MESSAGE push first ensures the notification channel, then posts notification 128 and
 * logs an analytics property, and every chat push is forwarded to the chat SDK. New tokens are
 * saved in the credentials store and passed to Zopim chat when the account key is present.
 */
package via.rider.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;
import com.mparticle.MParticle;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.PushData;

import hannover.rider.R;

import java.util.Map;

import org.json.JSONObject;

import via.rider.ViaRiderApplication;
import via.rider.activities.DeeplinkingActivity;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.CredentialsRepository;

public class ViaFirebaseMessagingService extends LeanplumPushFirebaseMessagingService {

    private static final ViaLogger logger = ViaLogger.getLogger(ViaFirebaseMessagingService.class);

    /**
     * Built once per service instance from the application object; the chat handler reads the
     * account key from it on each message.
     */
    private CredentialsRepository credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());

    /**
     * Channels exist only from API 26; the channel is created only if none has this id, and the id
     * must match the one given to the notification builder.
     */
    private void createZopimNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("hannover.rider.zopim.chat.channel");
            if (notificationChannel == null) {
                logger.debug("MessagingService, create ZD notification channel");
                notificationChannel = new NotificationChannel("hannover.rider.zopim.chat.channel",
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * The extras tell DeeplinkingActivity to open the chat page and to treat the launch as coming
     * from a push notification.
     */
    private PendingIntent createChatPendingIntent() {
        Intent chatIntent = new Intent(this, DeeplinkingActivity.class)
                .putExtra("page", "zopim_chat_page")
                .putExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", true);

        return PendingIntent.getActivity(this, 0, chatIntent, 0);
    }

    /**
     * The channel is ensured before posting, because on API 26+ a notification aimed at a missing
     * channel is not shown.
     */
    private void showZopimChatNotification(PushData pushData) {
        logger.debug("MessagingService, show ZD notification");

        createZopimNotificationChannel();

        postChatNotification(pushData);
        logChatAgentMessageProperty();
    }

    private void handleZopimMessage(@Nullable RemoteMessage remoteMessage) {
        // A null message or an empty account key skips all chat handling and only logs an error.
        if (remoteMessage != null && !TextUtils.isEmpty(credentialsRepository.getZopimChatAccountKey())) {
            PushData pushData = PushData.getChatNotification(remoteMessage.getData());
            logger.debug("MessagingService: message received, type = " + pushData.getType().name());

            // Only MESSAGE pushes raise a visible notification; every other type is handled
            // silently.
            switch (pushData.getType()) {
                case MESSAGE:
                    showZopimChatNotification(pushData);
                    break;
                default:
                    break;
            }
            // Every chat push, whatever its type, reaches the chat SDK after the optional
            // notification.
            ZopimChatApi.onMessageReceived(pushData);
        } else {
            logger.error("MessagingService: unable to process ZD message, account key empty = " + TextUtils.isEmpty(credentialsRepository.getZopimChatAccountKey()));
        }
    }

    /**
     * Records "No" for rider_in_chat, since the agent's message arrived as a push notification.
     */
    private void logChatAgentMessageProperty() {
        AnalyticsLogger.logCustomProperty("live_support_chat_agent_message",
                "rider_in_chat",
                "No",
                MParticle.EventType.Other);
    }

    private void postChatNotification(PushData pushData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "hannover.rider.zopim.chat.channel")
                .setSmallIcon(R.drawable.ic_via_logo_white)
                .setContentTitle(pushData.getAuthor())
                .setContentText(pushData.getMessage())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setContentIntent(createChatPendingIntent());

        // The id is fixed at 128, so each new chat notification replaces the one already shown
        // rather than stacking.
        NotificationManagerCompat.from(this).notify(128, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.debug("MessagingService, message received ");
        // Boolean.FALSE is the fallback handed to resolveOrElse, so a message without the key goes
        // to the chat branch.
        boolean isLeanPlumMessage = (Boolean) ObjectUtils.resolveOrElse(() -> remoteMessage.getData().containsKey("lp_message"), Boolean.FALSE);
        if (isLeanPlumMessage) {
            logger.debug("MessagingService, LP message received");

            Map<String, String> data = remoteMessage.getData();
            if (data.containsKey("_lpx")) {
                String lpMessage = data.get("_lpx");
                if (lpMessage != null) {
                    try {
                        JSONObject lpObject = new JSONObject(lpMessage);
                        if (lpMessage.contains("Open URL")) {
                            String uri = lpObject.getString("URL");
                            uri = Uri.parse(uri).buildUpon()
                                    .appendQueryParameter("app_launch_from_push_notification", String.valueOf(true))
                                    .build().toString();
                            lpObject.put("URL", uri);
                            // Stores the rewritten JSON back under the same "_lpx" key in the data
                            // map.
                            data.put("_lpx", lpObject.toString());
                        } else if (lpObject.length() == 1) {
                            lpObject.put("__name__", "Open URL");
                            getString(R.string.string_app_scheme);
                            lpObject.put("URL", getString(R.string.string_app_scheme) + "://default?app_launch_from_push_notification=true");
                            data.put("_lpx", lpObject.toString());
                        }
                    } catch (Exception e) {
                        logger.error("Failed to parse message", e);
                    }
                }
            }

            // Runs for every Leanplum message, whether or not the payload was rewritten.
            super.onMessageReceived(remoteMessage);
        } else { // messages from ZD
            try {
                logger.debug("MessagingService, ZD message received");
                handleZopimMessage(remoteMessage);
            } catch (Throwable throwable) {
                logger.error("MessagingService, can't send message to ZD SDK", throwable);
                ViaRiderApplication.getInstance().getExceptionHandler().logException(throwable);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The base class is called first so Leanplum also receives the new token.
        super.onNewToken(token);

        logger.debug("MessagingService: new token received");

        CredentialsRepository credentialsRepository = new CredentialsRepository(getApplicationContext());
        // The token is saved even when the account key is empty, so it stays stored in the
        // credentials repository.
        credentialsRepository.setZopimChatPushToken(token);

        try {
            if (!TextUtils.isEmpty(credentialsRepository.getZopimChatAccountKey())) {
                ZopimChat.setPushToken(token);
            } else {
                logger.error("MessagingService: can not set token to ZD, account key is empty");
            }
        } catch (Throwable throwable) {
            logger.error("MessagingService: can't set new token", throwable);
            ViaRiderApplication.getInstance().getExceptionHandler().logException(throwable);
        }
    }
}
