/*
 * Holds two texts read from JSON under "title" and "button_title". Jackson builds it through the
 * annotated constructor and writes it back through the annotated getters under the same keys.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveSupportComponent implements Serializable {
    private final String mTitle;
    private final String mButtonTitle;

    /**
     * Keys absent from the JSON reach this constructor as null, and nothing here checks them, so
     * either getter can return null.
     */
    @JsonCreator
    public LiveSupportComponent(@JsonProperty("title") String title,
                                @JsonProperty("button_title") String buttonTitle) {
        mTitle = title;
        mButtonTitle = buttonTitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("button_title")
    public String getButtonTitle() {
        return mButtonTitle;
    }

    /**
     * Every field by name and value, so two events with the same content give the same text.
     */
    @Override
    public String toString() {
        return "LiveSupportComponent{" + "title=" + mTitle + ", "
                + "buttonTitle=" + mButtonTitle + "}";
    }
}
