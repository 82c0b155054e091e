/*
 * Every public method funnels into the three-argument logCustomProperty. That method first writes
 * a debug line, then asks MParticle for its instance, and builds and logs an MPEvent only when an
 * instance exists. The overloads differ only in their defaults: they supply Other as the event
 * type, no attributes, or a one-entry attribute map. No state is kept between calls besides the
 * static logger.
 */
package via.rider.infra.analytics;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * Sends custom analytics events (with optional attributes) to mParticle. Before mParticle is
 * started the events are only logged.
 */
public final class AnalyticsLogger {

    private static final ViaLogger logger = ViaLogger.getLogger(AnalyticsLogger.class);

    private AnalyticsLogger() {
    }

    public static void logCustomEvent(String eventName) {
        logCustomProperty(eventName, MParticle.EventType.Other, null);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType) {
        logCustomProperty(eventName, eventType, null);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType, Map<String, String> attributes) {
        logCustomProperty(eventName, eventType, attributes);
    }

    /**
     * Sends the event with a single attribute.
     */
    public static void logCustomProperty(String eventName, String key, String value, MParticle.EventType eventType) {
        // A fresh HashMap on each call, so this key and value are never mixed with the attributes
        // of earlier events.
        Map<String, String> attributes = new HashMap<>();
        attributes.put(key, value);
        logCustomProperty(eventName, eventType, attributes);
    }

    /**
     * Sends the event with its attributes (null for none).
     */
    public static void logCustomProperty(String eventName, MParticle.EventType eventType, Map<String, String> attributes) {
        logger.debug("analytics event: " + eventName + " (" + eventType + ")" + (attributes != null ? " " + attributes : ""));
        MParticle mParticle = MParticle.getInstance();
        // A null instance means mParticle is not started; the event is dropped here, not queued
        // for later.
        if (mParticle == null) {
            logger.warning("mParticle is not started, event not sent: " + eventName);
            return;
        }
        // A null eventType falls back to Other, so for example logCustomEvent("x", null) still
        // sends an event of type Other.
        MPEvent.Builder builder = new MPEvent.Builder(eventName, eventType != null ? eventType : MParticle.EventType.Other);
        if (attributes != null) {
            builder.customAttributes(attributes);
        }
        // Attributes are attached only when a map was given; a null map sends the event with no
        // custom attributes.
        mParticle.logEvent(builder.build());
    }

    /**
     * Sends the event, of type Other, with one attribute.
     */
    public static void logCustomProperty(String eventName, String attributeName, String attributeValue) {
        logCustomProperty(eventName, attributeName, attributeValue, MParticle.EventType.Other);
    }
}
