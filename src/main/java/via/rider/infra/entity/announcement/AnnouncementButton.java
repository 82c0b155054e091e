/*
 * Immutable button value. The creator and the getters use the same JSON keys, with "action_data"
 * in snake_case, so a button reads and writes back under one naming.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A button of an announcement: its label, its action and the data the action needs.
 */
public class AnnouncementButton implements Serializable {

    private final String label;
    /**
     * Jackson matches this against the enum constant's name, for example "OPEN_MAIL".
     */
    private final AnnouncementButtonAction action;
    /**
     * Null when the JSON has no "action_data", so callers check it before reading its ids.
     */
    private final AnnouncementButtonActionData actionData;

    @JsonCreator
    public AnnouncementButton(@JsonProperty("label") String label,
                              @JsonProperty("action") AnnouncementButtonAction action,
                              @JsonProperty("action_data") AnnouncementButtonActionData actionData) {
        this.label = label;
        this.action = action;
        this.actionData = actionData;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("action")
    public AnnouncementButtonAction getAction() {
        return action;
    }

    @JsonProperty("action_data")
    public AnnouncementButtonActionData getActionData() {
        return actionData;
    }
}
