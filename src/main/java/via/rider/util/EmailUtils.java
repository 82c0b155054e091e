package via.rider.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.SecureRandom;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.receivers.MailIntentBroadcastReceiver;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideFeedbackRepository;
import via.statemachine.utils.ActionCallback;

/**
 * Mail to support (with the compressed app log attached through the app's FileProvider) and the
 * other ways out of the app: the mail app, the store page, other apps.
 */
public class EmailUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(EmailUtils.class);

    public static final String FILE_PROVIDER_AUTHORITY = "hannover.rider.fileprovider";

    private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int PASSWORD_LENGTH = 16;

    /**
     * Builds a mail to support about the rider's account and last ride, with the compressed log
     * attached, and hands the chooser intent to the callback on the main thread. The logs are
     * compressed off the main thread.
     */
    public static void composeSupportEmail(Optional<AuthCredentials> credentials, String email, Long rideId,
                                           ActionCallback<Intent> callback) {
        Context context = ViaRiderApplication.getInstance();
        StringBuilder body = new StringBuilder();
        if (credentials != null && credentials.isPresent() && credentials.get().getId() != null) {
            body.append(context.getString(R.string.support_email_user_id, String.valueOf(credentials.get().getId()))).append('\n');
        }
        if (rideId != null && rideId > 0) {
            body.append(context.getString(R.string.support_email_ride_id, String.valueOf(rideId))).append('\n');
        }
        body.append(context.getString(R.string.support_email_app_version, ContextHelper.getAppVersion(context))).append('\n');
        composeEmailWithLogs(email, body.toString(), callback);
    }

    /**
     * A mail to the given address (none: the rider picks one) with the given body and the
     * compressed log attached, offered through a chooser. MailIntentBroadcastReceiver revokes the
     * read grant on the log once the rider picked an app.
     */
    public static void composeEmailWithLogs(String email, String body, ActionCallback<Intent> callback) {
        Context context = ViaRiderApplication.getInstance();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String logPath = LogCompressor.compressLogs();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("message/rfc822");
            if (!TextUtils.isEmpty(email)) {
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            if (logPath != null && new File(logPath).exists()) {
                try {
                    Uri logUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(logPath));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, logUri);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IllegalArgumentException e) {
                    logger.error("composeEmailWithLogs: log is not under the file provider paths", e);
                }
            } else {
                logger.warning("composeEmailWithLogs: no compressed log to attach");
            }
            Intent picked = new Intent(context, MailIntentBroadcastReceiver.class);
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(context, 0, picked,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
            Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.send_email_chooser_title),
                    pendingIntent.getIntentSender());
            mainHandler.post(() -> callback.call(chooser));
        }).start();
    }

    /**
     * Opens the mail for the ride whose feedback is still waiting to be sent, then forgets it.
     */
    public static void handlePendingFeedback(Activity activity) {
        if (!isActivityAvailable(activity)) {
            return;
        }
        RideFeedbackRepository feedbackRepository = new RideFeedbackRepository(activity);
        Long rideId = feedbackRepository.getPendingFeedbackRideId();
        if (rideId == null) {
            return;
        }
        feedbackRepository.clearPendingFeedbackRideId();
        composeSupportEmail(new CredentialsRepository(activity).getCredentials(), null, rideId,
                intent -> startSafely(activity, intent));
    }

    /**
     * Opens a new mail to the address with the subject.
     */
    public static void composeEmail(Context context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        startSafely(context, intent);
    }

    /**
     * Opens the rider's mail app (inbox), e.g. to find a verification mail.
     */
    public static void openMailApp(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /**
     * Opens this app's page in the store (the web page when no store app is there).
     */
    public static void openStore(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Opens the app with the given package when it is installed; otherwise the url when there is
     * one, else the app's store page.
     */
    public static void openExternalApp(Context context, String packageName, String url) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startSafely(context, launchIntent);
                return;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSafely(context, viewIntent);
        } else if (!TextUtils.isEmpty(packageName)) {
            openStorePage(context, packageName);
        }
    }

    /**
     * Whether the activity can still show something (there, not finishing, not destroyed).
     */
    public static boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A random password for accounts whose rider sets none (e.g. sign-up by one-time code).
     */
    public static String generatePassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder(PASSWORD_LENGTH);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return password.toString();
    }

    private static void openStorePage(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketIntent.resolveActivity(context.getPackageManager()) == null) {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startSafely(context, marketIntent);
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("no app for " + intent.getAction(), e);
        }
    }
}
