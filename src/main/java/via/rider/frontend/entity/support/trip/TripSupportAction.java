/*
 * Describes one entry of the in-trip support list: a TripSupportActionType saying what it does, a
 * title, an icon, an optional emoji, and TripActionParameters with the phone number, chat key or
 * URL it uses. Jackson builds it through the constructor and writes it back with the same keys.
 */
package via.rider.frontend.entity.support.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.icons.trip.TripSupportActionIcon;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;

public class TripSupportAction implements Serializable {
    /**
     * Despite its name, this holds the action type read from action_id, for example OpenChat, not
     * a numeric id.
     */
    private final TripSupportActionType mActionId;
    private final String mItemTitle;
    /**
     * Read from the action key; null when absent, so check it before reading a phone number or
     * URL.
     */
    private final TripActionParameters mAction;
    private final TripSupportActionIcon mIcon;
    private final String mEmoji;

    @JsonCreator
    public TripSupportAction(@JsonProperty("action_id") TripSupportActionType actionId,
                             @JsonProperty("item_title") String itemTitle,
                             @JsonProperty("action") TripActionParameters action,
                             @JsonProperty("icon") TripSupportActionIcon icon,
                             @JsonProperty("emoji") String emoji) {
        mActionId = actionId;
        mItemTitle = itemTitle;
        mAction = action;
        mIcon = icon;
        mEmoji = emoji;
    }

    @JsonProperty("action_id")
    public TripSupportActionType getActionId() {
        return mActionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return mItemTitle;
    }

    @JsonProperty("action")
    public TripActionParameters getAction() {
        return mAction;
    }

    @JsonProperty("icon")
    public TripSupportActionIcon getIcon() {
        return mIcon;
    }

    @JsonProperty("emoji")
    public String getEmoji() {
        return mEmoji;
    }
}
