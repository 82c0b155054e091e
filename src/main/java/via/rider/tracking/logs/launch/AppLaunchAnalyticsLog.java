package via.rider.tracking.logs.launch;

import android.content.Intent;

import com.mparticle.MParticle;

import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.tracking.AnalyticsEvent;

/**
 * The app was launched: whether the rider was logged in and how it was opened (from the launcher,
 * a link or a notification).
 */
public class AppLaunchAnalyticsLog extends AnalyticsEvent {

    public AppLaunchAnalyticsLog(boolean isAuthenticated, Intent intent) {
        parameters.put("is_authenticated", AnalyticsValueMapper.toYesNo(isAuthenticated));
        String source;
        if (intent != null && intent.getData() != null) {
            source = "deeplink";
        } else if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            source = "notification";
        } else {
            source = "launcher";
        }
        parameters.put("launch_source", source);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "app_launch";
    }
}
