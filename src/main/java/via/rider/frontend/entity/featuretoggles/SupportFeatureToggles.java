/*
 * Wraps the single show_additional_support_options flag; under Jackson's default settings an
 * absent key reads as false, so the extra options stay off.
 */
package via.rider.frontend.entity.featuretoggles;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SupportFeatureToggles implements Serializable {
    private final boolean mShowAdditionalSupportOptions;

    @JsonCreator
    public SupportFeatureToggles(@JsonProperty("show_additional_support_options") boolean showAdditionalSupportOptions) {
        mShowAdditionalSupportOptions = showAdditionalSupportOptions;
    }

    /**
     * The annotation is what lets Jackson write this method out, as its name lacks a get or is
     * prefix.
     */
    @JsonProperty("show_additional_support_options")
    public boolean showAdditionalSupportOptions() {
        return mShowAdditionalSupportOptions;
    }
}
