/*
 * Maps the templates section of the bundled JSON onto objects: Jackson builds CommonConfigs and
 * OnboardingConfigs from the common and onboarding keys and hands both to the root creator.
 * BackgroundType values are matched by the lowercase strings in their @JsonProperty annotations,
 * and CommonConfigs falls back to SOLID_COLOR when none is given. Colours stay strings and
 * proportions stay floats; nothing here parses or range-checks them.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The look of the welcome screens from config.json ("templates"): settings all of them share and
 * those of the onboarding page.
 */
public class TemplatesConfigs implements Serializable {

    /**
     * How a screen background is drawn from its colours or image.
     */
    public enum BackgroundType {
        /**
         * Jackson matches these strings, not the constant names, in both directions:
         * "two_solid_colors" reads as TWO_SOLID_COLORS and is written back the same way. With
         * default settings an unlisted string fails parsing instead of falling back.
         */
        @JsonProperty("solid_color")
        SOLID_COLOR,
        @JsonProperty("two_solid_colors")
        TWO_SOLID_COLORS,
        @JsonProperty("gradient")
        GRADIENT,
        @JsonProperty("image")
        IMAGE
    }

    /**
     * Null when the common key is missing; the getter returns it unchanged.
     */
    private final CommonConfigs commonConfigs;
    /**
     * Passed through as parsed; null if onboarding is absent.
     */
    private final OnboardingConfigs onboardingConfigs;

    @JsonCreator
    public TemplatesConfigs(@JsonProperty("common") CommonConfigs commonConfigs,
                            @JsonProperty("onboarding") OnboardingConfigs onboardingConfigs) {
        this.commonConfigs = commonConfigs;
        this.onboardingConfigs = onboardingConfigs;
    }

    @JsonProperty("common")
    public CommonConfigs getCommonConfigs() {
        return commonConfigs;
    }

    @JsonProperty("onboarding")
    public OnboardingConfigs getOnboardingConfigs() {
        return onboardingConfigs;
    }

    /**
     * Background, logos and images the welcome screens share.
     */
    public static class CommonConfigs implements Serializable {

        private final BackgroundType backgroundType;
        /**
         * Colours are kept as the strings in config.json and are not parsed or validated here;
         * either may be null.
         */
        private final String backgroundStartColor;
        private final String backgroundEndColor;
        /**
         * The percent and bias values are stored as given; nothing here checks whether they lie
         * between 0 and 1 or between 0 and 100.
         */
        private final float backgroundGuidelinePercent;
        private final float logoOfServiceHeightPercent;
        private final float separatorHeightPercent;
        private final boolean showAdditionalLogos;
        private final float additionalLogosHeightPercent;
        private final boolean moveAdditionalBottomLogos;
        private final float additionalBottomLogosBias;
        private final boolean showOptionalTopImage;
        private final boolean showOptionalBottomImage;

        /**
         * Float and boolean parameters are primitives, so an absent key gives 0f or false under
         * Jackson's default settings; a template without logo_of_service_height_percent therefore
         * reads 0f.
         */
        @JsonCreator
        public CommonConfigs(@JsonProperty("background_type") BackgroundType backgroundType,
                             @JsonProperty("background_start_color") String backgroundStartColor,
                             @JsonProperty("background_end_color") String backgroundEndColor,
                             @JsonProperty("background_guideline_percent") float backgroundGuidelinePercent,
                             @JsonProperty("logo_of_service_height_percent") float logoOfServiceHeightPercent,
                             @JsonProperty("separator_height_percent") float separatorHeightPercent,
                             @JsonProperty("show_additional_logos") boolean showAdditionalLogos,
                             @JsonProperty("additional_logos_height_percent") float additionalLogosHeightPercent,
                             @JsonProperty("move_additional_bottom_logos") boolean moveAdditionalBottomLogos,
                             @JsonProperty("additional_bottom_logos_bias") float additionalBottomLogosBias,
                             @JsonProperty("show_optional_top_image") boolean showOptionalTopImage,
                             @JsonProperty("show_optional_bottom_image") boolean showOptionalBottomImage) {
            // A missing or null background_type becomes SOLID_COLOR, so getBackgroundType never
            // returns null and callers can switch on it without a null check.
            this.backgroundType = backgroundType != null ? backgroundType : BackgroundType.SOLID_COLOR;
            this.backgroundStartColor = backgroundStartColor;
            this.backgroundEndColor = backgroundEndColor;
            this.backgroundGuidelinePercent = backgroundGuidelinePercent;
            this.logoOfServiceHeightPercent = logoOfServiceHeightPercent;
            this.separatorHeightPercent = separatorHeightPercent;
            this.showAdditionalLogos = showAdditionalLogos;
            this.additionalLogosHeightPercent = additionalLogosHeightPercent;
            this.moveAdditionalBottomLogos = moveAdditionalBottomLogos;
            this.additionalBottomLogosBias = additionalBottomLogosBias;
            this.showOptionalTopImage = showOptionalTopImage;
            this.showOptionalBottomImage = showOptionalBottomImage;
        }

        @JsonProperty("background_type")
        public BackgroundType getBackgroundType() {
            return backgroundType;
        }

        @JsonProperty("background_start_color")
        public String getBackgroundStartColor() {
            return backgroundStartColor;
        }

        @JsonProperty("background_end_color")
        public String getBackgroundEndColor() {
            return backgroundEndColor;
        }

        @JsonProperty("background_guideline_percent")
        public float getBackgroundGuidelinePercent() {
            return backgroundGuidelinePercent;
        }

        @JsonProperty("logo_of_service_height_percent")
        public float getLogoOfServiceHeightPercent() {
            return logoOfServiceHeightPercent;
        }

        @JsonProperty("separator_height_percent")
        public float getSeparatorHeightPercent() {
            return separatorHeightPercent;
        }

        @JsonProperty("show_additional_logos")
        public boolean showAdditionalLogos() {
            return showAdditionalLogos;
        }

        @JsonProperty("additional_logos_height_percent")
        public float getAdditionalLogosHeightPercent() {
            return additionalLogosHeightPercent;
        }

        @JsonProperty("move_additional_bottom_logos")
        public boolean moveAdditionalBottomLogos() {
            return moveAdditionalBottomLogos;
        }

        @JsonProperty("additional_bottom_logos_bias")
        public float getAdditionalBottomLogosBias() {
            return additionalBottomLogosBias;
        }

        @JsonProperty("show_optional_top_image")
        public boolean showOptionalTopImage() {
            return showOptionalTopImage;
        }

        @JsonProperty("show_optional_bottom_image")
        public boolean showOptionalBottomImage() {
            return showOptionalBottomImage;
        }
    }
}
