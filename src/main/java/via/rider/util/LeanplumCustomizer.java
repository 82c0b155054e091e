package via.rider.util;

import android.app.Notification;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.leanplum.LeanplumPushNotificationCustomizer;

import hannover.rider.R;

/**
 * Gives the marketing push notifications sent through Leanplum the app's notification icon and
 * lets them close when tapped.
 */
public class LeanplumCustomizer implements LeanplumPushNotificationCustomizer {

    @Override
    public void customize(NotificationCompat.Builder builder, Bundle notificationPayload) {
        builder.setSmallIcon(R.drawable.ic_via_logo_white)
                .setAutoCancel(true);
    }

    @Override
    public void customize(Notification.Builder builder, Bundle notificationPayload, @Nullable Notification.Style notificationStyle) {
        builder.setSmallIcon(R.drawable.ic_via_logo_white)
                .setAutoCancel(true);
    }
}
