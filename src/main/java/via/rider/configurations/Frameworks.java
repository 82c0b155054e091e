package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

/**
 * Third-party frameworks config.json can switch on for a build ("features.frameworks").
 */
public enum Frameworks {
    APPSFLYER,
    FIREBASE_MP_KIT,
    FORTER,
    LEANPLUM,
    LOKALISE,
    RADAR;

    /**
     * Names are matched without regard to case; an unknown name reads as null and switches
     * nothing on.
     */
    @JsonCreator
    public static Frameworks fromValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return valueOf(value.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
