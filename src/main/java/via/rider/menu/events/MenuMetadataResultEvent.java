/*
 * An analytics event of mParticle type Other named menu_metadata_result, whose only parameter is
 * the result string passed to the constructor.
 */
package via.rider.menu.events;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * This event represents the result of the menu metadata
 */
public class MenuMetadataResultEvent extends AnalyticsEvent {

    public MenuMetadataResultEvent(String result) {
        getParameters().put("result", result);
    }


    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_metadata_result";
    }
}
