/*
 * An analytics event reporting the global WAV setting, with both flags stored as Yes or No under
 * the UserPreference event type.
 */
package via.rider.preferences.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.AnalyticsEvent;

/**
 * This event represents the state of the global WAV setting
 */
public class WavToggleEvent extends AnalyticsEvent {

    public WavToggleEvent(boolean newState, boolean isPromo) {
        HashMap<String, String> params = getParameters();
        // Each flag maps true to Yes and false to No, matching toYesNo.
        params.put("is_wav", newState ? "Yes" : "No");
        params.put("is_promo", isPromo ? "Yes" : "No");
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }

    @Override
    public String getName() {
        return "wav_toggle";
    }
}
