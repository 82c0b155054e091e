package via.rider.menu.events;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * This event represents the result of a menu that loaded late, after the fallback menu
 */
public class MenuFallbackLateLoadingResultEvent extends AnalyticsEvent {

    /**
     * Stores the result under the "result" parameter exactly as given; nothing is checked or
     * normalised here.
     */
    public MenuFallbackLateLoadingResultEvent(String result) {
        getParameters().put("result", result);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_fallback_late_loading_result";
    }
}
