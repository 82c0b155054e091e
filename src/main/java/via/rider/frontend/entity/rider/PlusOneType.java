/*
 * An immutable value that Jackson reads from an object with type, title and count keys and writes
 * back under the same keys; PlusOneInfo and PlusOneTypesInfo hold lists of it.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PlusOneType implements Serializable {
    private final String mType;
    private final String mTitle;
    /**
     * A primitive int, so with Jackson's default settings a missing or null count becomes 0 rather
     * than failing.
     */
    private final int mCount;

    @JsonCreator
    public PlusOneType(@JsonProperty("type") String type,
                       @JsonProperty("title") String title,
                       @JsonProperty("count") int count) {
        mType = type;
        mTitle = title;
        mCount = count;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("count")
    public int getCount() {
        return mCount;
    }
}
