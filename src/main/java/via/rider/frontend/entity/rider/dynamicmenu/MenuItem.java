/*
 * Describes one entry of a server-driven menu: its type and label, the MenuActionData saying what
 * it opens, an icon URL and whether the icon may be tinted. Jackson fills it through the
 * constructor and writes it back with the same keys, so an instance round-trips unchanged.
 */
package via.rider.frontend.entity.rider.dynamicmenu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MenuItem implements Serializable {
    private final String mType;
    private final String mLabel;
    private final MenuActionData mActionData;
    /**
     * Read from icon_url; the field and getter names differ from the JSON key, so only the
     * annotation ties them together.
     */
    private final String mIconUrlToDownload;
    /**
     * A primitive boolean: if is_tintable is missing, Jackson passes false by default instead of
     * null.
     */
    private final boolean mTintable;

    @JsonCreator
    public MenuItem(@JsonProperty("type") String type,
                    @JsonProperty("label") String label,
                    @JsonProperty("action_data") MenuActionData actionData,
                    @JsonProperty("icon_url") String iconUrlToDownload,
                    @JsonProperty("is_tintable") boolean tintable) {
        mType = type;
        mLabel = label;
        mActionData = actionData;
        mIconUrlToDownload = iconUrlToDownload;
        mTintable = tintable;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("action_data")
    public MenuActionData getActionData() {
        return mActionData;
    }

    @JsonProperty("icon_url")
    public String getIconUrlToDownload() {
        return mIconUrlToDownload;
    }

    @JsonProperty("is_tintable")
    public boolean isTintable() {
        return mTintable;
    }
}
