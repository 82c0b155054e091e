/*
 * Describes one support action: an id, a title and subtitle, an icon URL and a SupportActionInfo
 * that says how the action is carried out. Jackson fills all five fields through the constructor
 * and writes them back under the same keys.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SupportAction implements Serializable {
    /**
     * A free string, unlike TripSupportAction, whose action_id is an enum; any value the server
     * sends is accepted.
     */
    private final String mActionId;
    private final String mTitle;
    private final String mSubtitle;
    /**
     * Nested object from action_info holding the ActionListType, its parameters and a URL.
     */
    private final SupportActionInfo mActionInfo;
    private final String mIconUrl;

    @JsonCreator
    public SupportAction(@JsonProperty("action_id") String actionId,
                         @JsonProperty("title") String title,
                         @JsonProperty("subtitle") String subtitle,
                         @JsonProperty("action_info") SupportActionInfo actionInfo,
                         @JsonProperty("icon_url") String iconUrl) {
        mActionId = actionId;
        mTitle = title;
        mSubtitle = subtitle;
        mActionInfo = actionInfo;
        mIconUrl = iconUrl;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonProperty("action_info")
    public SupportActionInfo getActionInfo() {
        return mActionInfo;
    }

    @JsonProperty("icon_url")
    public String getIconUrl() {
        return mIconUrl;
    }
}
