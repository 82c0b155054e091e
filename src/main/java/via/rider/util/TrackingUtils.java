package via.rider.util;

import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.TrackType;

import via.rider.infra.logging.ViaLogger;

/**
 * Reports the rider's actions to the fraud-check SDK (Forter).
 */
public class TrackingUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(TrackingUtils.class);

    /**
     * Reports an action of {@code type} named {@code value} (e.g. TAP "ADD_PAYMENT_METHOD").
     */
    public static void trackEvent(TrackType type, String value) {
        logger.debug("ForterSDK: track " + type + " " + value);
        ForterSDK.getInstance().trackAction(type, value);
    }
}
