/*
 * Wraps an optional Radar SDK so callers can set a user id and track events without checking
 * whether the SDK exists. The constructor loads the implementation by reflection only when the
 * frameworks config enables Radar. It passes the key from resources, a JSON config from JsonHelper
 * and a logger adapter. If anything fails, radarSdk stays null, and setUserId and trackEvent then
 * do nothing.
 */
package via.rider.radar.bridge;

import android.app.Activity;
import android.content.Context;

import sdk.radar.client.api.contract.RadarLogger;
import sdk.radar.client.api.contract.RadarSdk;

import hannover.rider.R;

import org.json.JSONObject;

import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.radar.RadarLoggerAdapter;
import via.rider.util.JsonHelper;

public class RadarBridge {
    private static final ViaLogger logger = ViaLogger.getLogger(RadarBridge.class);

    private RadarSdk radarSdk;

    public RadarBridge(Context context) {
        if (!ConfigManager.FrameworksConfig.hasRadar()) {
            logger.debug("Radar SDK Disabled");
            return;
        }
        String key = context.getString(R.string.radar_pk);
        JSONObject config = JsonHelper.createJsonObject();
        RadarLogger radarLogger = new RadarLoggerAdapter(logger);
        try {
            // The SDK is optional and only present in some builds, so it is loaded by reflection
            Object instance = Class.forName("com.via.rider.sdk.radar.ViaRadarSdk")
                    .getConstructor(
                            String.class,
                            JSONObject.class,
                            RadarLogger.class,
                            Context.class
                    )
                    .newInstance(key, config, radarLogger, context);
            // If the loaded class does not implement RadarSdk, this cast throws, the general
            // Exception branch logs the error, and radarSdk stays null.
            this.radarSdk = (RadarSdk) instance;
            logger.debug("Radar SDK initialized");

        } catch (ClassNotFoundException e) {
            logger.debug("Radar SDK Not included in this build");
        } catch (Exception e) {
            logger.error("Could not initialize Radar SDK", e);
        }
    }

    /**
     * This method is a no-op whenever the constructor did not set radarSdk.
     */
    public void setUserId(String userId) {
        if (radarSdk == null) {
            return;
        }
        radarSdk.setUserId(userId);
    }

    public void trackEvent(Activity activity, String name, String metadata) {
        if (radarSdk == null) {
            return;
        }
        radarSdk.trackEvent(activity, name, metadata);
    }
}
