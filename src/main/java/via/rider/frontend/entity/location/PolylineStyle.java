/*
 * Describes how a polyline is drawn: a color string, a pattern string and a nested thickness, all
 * read from and written to JSON under the same keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PolylineStyle implements Serializable {
    private final String mColor;
    /**
     * Kept as a raw String rather than PolylinePattern, so any value the server sends survives
     * deserialization and a consumer has to map it itself.
     */
    private final String mPattern;
    private final PolylineThickness mThickness;

    @JsonCreator
    public PolylineStyle(@JsonProperty("color") String color,
                         @JsonProperty("pattern") String pattern,
                         @JsonProperty("thickness") PolylineThickness thickness) {
        mColor = color;
        mPattern = pattern;
        mThickness = thickness;
    }
    /**
     * Line patterns a style may name in "pattern"; anything else draws a solid line.
     */
    public enum PolylinePattern {
        SOLID,
        DOT,
        DASH
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    @JsonProperty("pattern")
    public String getPattern() {
        return mPattern;
    }

    @JsonProperty("thickness")
    public PolylineThickness getThickness() {
        return mThickness;
    }
}
