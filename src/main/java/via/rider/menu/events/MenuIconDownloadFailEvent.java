/*
 * An analytics event for a failed menu icon download, carrying the retry count and icon URL as
 * string parameters under the mParticle Other type.
 */
package via.rider.menu.events;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.AnalyticsEvent;

/**
 * This event represents the menu icons download failure
 */
public class MenuIconDownloadFailEvent extends AnalyticsEvent {

    public MenuIconDownloadFailEvent(int retryNum, String iconUrl) {
        HashMap<String, String> params = getParameters();
        // The retry number is stored as decimal text, so 2 becomes "2".
        params.put("retry_num", String.valueOf(retryNum));
        params.put("icon_url", iconUrl);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_icon_download_fail";
    }
}
