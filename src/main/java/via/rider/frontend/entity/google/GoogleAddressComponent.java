/*
 * Holds one part of a Google address: a long name, a short name and the type tags that say which
 * part it is. Jackson reads and writes all three under the same keys.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GoogleAddressComponent implements Serializable {
    private final String mLongName;
    private final String mShortName;
    /**
     * Stored as passed; getTypes hands back this same list, so a caller's change alters the
     * component.
     */
    private final List<String> mTypes;

    /**
     * Both names are Strings, so a positional swap compiles; any absent key gives null.
     */
    @JsonCreator
    public GoogleAddressComponent(@JsonProperty("long_name") String longName,
                                  @JsonProperty("short_name") String shortName,
                                  @JsonProperty("types") List<String> types) {
        mLongName = longName;
        mShortName = shortName;
        mTypes = types;
    }

    @JsonProperty("long_name")
    public String getLongName() {
        return mLongName;
    }

    @JsonProperty("short_name")
    public String getShortName() {
        return mShortName;
    }

    @JsonProperty("types")
    public List<String> getTypes() {
        return mTypes;
    }
}
