package sdk.radar.client.api.contract;

import android.app.Activity;

/**
 * What the app calls on the optional radar SDK it loads by reflection.
 */
public interface RadarSdk {

    void setUserId(String userId);

    void trackEvent(Activity activity, String name, String metadata);
}
