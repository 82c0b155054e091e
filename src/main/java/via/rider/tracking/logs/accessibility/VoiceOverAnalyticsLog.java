package via.rider.tracking.logs.accessibility;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * The app was started with a screen reader on.
 */
public class VoiceOverAnalyticsLog extends AnalyticsEvent {

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "voice_over_on";
    }
}
