/*
 * Holds onboarding layout and background settings bound from JSON through the Jackson creator
 * constructor. getLayoutId turns the configured layout name into a resource id at runtime, and
 * falls back to the bundled template when no name is given. Fields that need an "unset" state use
 * boxed types: header flags become true when absent, while the logo alpha is passed through as
 * null.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hannover.rider.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class OnboardingConfigs implements Serializable {

    private String layoutName;
    private boolean showOptionalSeparator;
    private float topSectionPercent;
    private boolean showCustomBackground;
    private final TemplatesConfigs.BackgroundType backgroundType;
    /**
     * Primitive percents come out as 0 when their key is absent, not null.
     */
    private final float backgroundGuidelinePercent;
    private final float bottomBackgroundGuidelinePercent;
    private final String backgroundStartColor;
    private final String backgroundEndColor;
    private final String backgroundBottomStartColor;
    private final String backgroundBottomEndColor;
    private final String bottomLogoTintColor;
    /**
     * Boxed so a missing key stays null; the getter returns it unchanged, so callers must supply
     * their own default.
     */
    private final Float bottomLogoAlpha;
    /**
     * Null means the key was absent; showHeader and showSubheader turn that into true.
     */
    private final Boolean showHeader;
    private final Boolean showSubheader;

    @JsonCreator
    public OnboardingConfigs(@JsonProperty("layout_name") String layoutName,
                       @JsonProperty("show_optional_separator") boolean showOptionalSeparator,
                       @JsonProperty("top_section_percent") float topSectionPercent,
                       @JsonProperty("show_custom_background") boolean showCustomBackground,
                       @JsonProperty("background_type") TemplatesConfigs.BackgroundType backgroundType,
                       @JsonProperty("background_guideline_percent") float backgroundGuidelinePercent,
                       @JsonProperty("bottom_background_guideline_percent") float bottomBackgroundGuidelinePercent,
                       @JsonProperty("background_start_color") String backgroundStartColor,
                       @JsonProperty("background_end_color") String backgroundEndColor,
                       @JsonProperty("background_bottom_start_color") String backgroundBottomStartColor,
                       @JsonProperty("background_bottom_end_color") String backgroundBottomEndColor,
                       @JsonProperty("bottom_logo_tint_color") String bottomLogoTintColor,
                       @JsonProperty("bottom_logo_alpha") Float bottomLogoAlpha,
                       @JsonProperty("show_onboarding_header") Boolean showHeader,
                       @JsonProperty("show_onboarding_subheader") Boolean showSubheader) {
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.topSectionPercent = topSectionPercent;
        this.showCustomBackground = showCustomBackground;
        this.backgroundType = backgroundType;
        this.backgroundGuidelinePercent = backgroundGuidelinePercent;
        this.bottomBackgroundGuidelinePercent = bottomBackgroundGuidelinePercent;
        this.backgroundStartColor = backgroundStartColor;
        this.backgroundEndColor = backgroundEndColor;
        this.backgroundBottomStartColor = backgroundBottomStartColor;
        this.backgroundBottomEndColor = backgroundBottomEndColor;
        this.bottomLogoTintColor = bottomLogoTintColor;
        this.bottomLogoAlpha = bottomLogoAlpha;
        this.showHeader = showHeader;
        this.showSubheader = showSubheader;
    }

    @JsonProperty("background_bottom_end_color")
    public String getBackgroundBottomEndColor() {
        return backgroundBottomEndColor;
    }

    @JsonProperty("background_bottom_start_color")
    public String getBackgroundBottomStartColor() {
        return backgroundBottomStartColor;
    }


    @JsonProperty("background_end_color")
    public String getBackgroundEndColor() {
        return backgroundEndColor;
    }

    @JsonProperty("background_guideline_percent")
    public float getBackgroundGuidelinePercent() {
        return backgroundGuidelinePercent;
    }

    @JsonProperty("background_start_color")
    public String getBackgroundStartColor() {
        return backgroundStartColor;
    }


    @JsonProperty("background_type")
    public TemplatesConfigs.BackgroundType getBackgroundType() {
        return backgroundType;
    }

    @JsonProperty("bottom_background_guideline_percent")
    public float getBottomBackgroundGuidelinePercent() {
        return bottomBackgroundGuidelinePercent;
    }

    @JsonProperty("bottom_logo_alpha")
    public Float getBottomLogoAlpha() {
        return bottomLogoAlpha;
    }

    @JsonProperty("bottom_logo_tint_color")
    public String getBottomLogoTintColor() {
        return bottomLogoTintColor;
    }

    /**
     * Empty or null name yields R.layout.onboarding_template_layout. A non-empty name is looked up
     * by name; Resources.getIdentifier returns 0 when nothing matches, so "no_such_layout" gives 0
     * rather than the template.
     */
    public int getLayoutId() {
        int resID;
        Resources resources = ViaRiderApplication.getInstance().getResources();
        if (!TextUtils.isEmpty(layoutName)) {
            // The lookup is confined to the "layout" type in the app's own package, so the name
            // must match a layout file name without extension.
            resID = resources.getIdentifier(layoutName, "layout",
                    ViaRiderApplication.getInstance().getPackageName());
        } else {
            resID = R.layout.onboarding_template_layout;
        }
        return resID;
    }

    @JsonProperty("top_section_percent")
    public float getTopSectionPercent() {
        return topSectionPercent;
    }

    @JsonProperty("show_custom_background")
    public boolean showCustomBackground() {
        return showCustomBackground;
    }

    @JsonProperty("show_onboarding_header")
    public boolean showHeader() {
        // Example: a JSON object without the key gives null and then true, and
        // "show_onboarding_header": false gives false. Writing the object back emits true for a
        // key that was originally absent.
        return showHeader != null ? showHeader : true;
    }

    @JsonProperty("show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }

    @JsonProperty("show_onboarding_subheader")
    public boolean showSubheader() {
        // Same defaulting as showHeader: a missing key gives true.
        return showSubheader != null ? showSubheader : true;
    }

}
