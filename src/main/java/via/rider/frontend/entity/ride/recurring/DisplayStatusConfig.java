/*
 * Status display settings made of a type, a text and a color, all stored as plain strings. Jackson
 * fills them through the annotated constructor. Only the text can change after construction.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DisplayStatusConfig implements Serializable {
    private final String mType;
    /**
     * Not final, unlike mType and mColor, so setText can replace it.
     */
    private String mText;
    private final String mColor;

    @JsonCreator
    public DisplayStatusConfig(@JsonProperty("type") String type,
                               @JsonProperty("text") String text,
                               @JsonProperty("color") String color) {
        mType = type;
        mText = text;
        mColor = color;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    /**
     * Uses the same key as the constructor parameter. Parsing still fills the text through the
     * constructor, and this setter only overwrites it on an instance that already exists.
     */
    @JsonProperty("text")
    public void setText(String text) {
        mText = text;
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }
}
