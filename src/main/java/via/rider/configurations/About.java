/*
 * An immutable set of About-screen flags plus a list of link types, bound from JSON through the
 * Jackson creator constructor. Each getter carries the same snake_case key as its constructor
 * parameter, so the object writes back under the keys it was read from. Nothing is computed; every
 * method returns a stored field.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import via.rider.managers.ConfigManager;

public class About implements Serializable {

    private final boolean showAdditionalLink;
    /**
     * Jackson by default passes null for an absent object key, so this list can be null and
     * callers must check before iterating.
     */
    private final ArrayList<ConfigManager.AboutConfig.AdditionalLinkType> additionalLinkType;
    private final boolean showReferFriendsInToolbar;
    private final boolean showTopAppLogo;
    private final boolean hidePlatformEmail;

    /**
     * Absent boolean keys arrive as false, because the parameters are primitives.
     */
    @JsonCreator
    public About(@JsonProperty("show_additional_link") boolean showAdditionalLink,
                 @JsonProperty("additional_link_type") ArrayList<ConfigManager.AboutConfig.AdditionalLinkType> additionalLinkType,
                 @JsonProperty("show_refer_friends_in_toolbar") boolean showReferFriendsInToolbar,
                 @JsonProperty("show_top_app_logo") boolean showTopAppLogo,
                 @JsonProperty("hide_platform_email") boolean hidePlatformEmail) {
        this.showAdditionalLink = showAdditionalLink;
        this.additionalLinkType = additionalLinkType;
        this.showReferFriendsInToolbar = showReferFriendsInToolbar;
        this.showTopAppLogo = showTopAppLogo;
        this.hidePlatformEmail = hidePlatformEmail;
    }

    @JsonProperty("additional_link_type")
    public ArrayList<ConfigManager.AboutConfig.AdditionalLinkType> getAdditionalLinkType() {
        // Returns the stored list itself, not a copy, so a caller that edits it changes this
        // object too.
        return additionalLinkType;
    }

    @JsonProperty("show_additional_link")
    public boolean showAdditionalLink() {
        return showAdditionalLink;
    }

    @JsonProperty("show_refer_friends_in_toolbar")
    public boolean showReferFriendsInToolbar() {
        return showReferFriendsInToolbar;
    }

    @JsonProperty("show_top_app_logo")
    public boolean showTopAppLogo() {
        return showTopAppLogo;
    }

    /**
     * Whether the support center hides its e-mail button. A missing key shows it.
     */
    @JsonProperty("hide_platform_email")
    public boolean hidePlatformEmail() {
        return hidePlatformEmail;
    }
}
