/*
 * Splash screen settings bound from JSON. getLayoutId resolves the configured layout name to a
 * resource id, or uses the bundled splash template when the name is empty.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hannover.rider.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class SplashConfigs implements Serializable {

    private String layoutName;
    private boolean showOptionalSeparator;
    /**
     * Both flags are primitives, so absent keys read as false.
     */
    private boolean hasPulsingAnimation;

    @JsonCreator
    public SplashConfigs(@JsonProperty("layout_name") String layoutName,
                       @JsonProperty("show_optional_separator") boolean showOptionalSeparator,
                         @JsonProperty("has_pulsing_animation") boolean hasPulsingAnimation) {
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.hasPulsingAnimation = hasPulsingAnimation;
    }

    /**
     * Null or "" selects R.layout.splash_template_layout. An unknown name returns 0 from
     * getIdentifier instead of falling back to the template.
     */
    public int getLayoutId() {
        int resID;
        Resources resources = ViaRiderApplication.getInstance().getResources();
        if (!TextUtils.isEmpty(layoutName)) {
            resID = resources.getIdentifier(layoutName, "layout",
                    ViaRiderApplication.getInstance().getPackageName());
        } else {
            resID = R.layout.splash_template_layout;
        }
        return resID;
    }

    @JsonProperty("has_pulsing_animation")
    public boolean hasPulsingAnimation() {
        return hasPulsingAnimation;
    }

    @JsonProperty("show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }
}
