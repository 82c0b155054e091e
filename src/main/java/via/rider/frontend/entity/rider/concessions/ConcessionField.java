/*
 * An immutable field description that Jackson reads: a server_key string and a min_length integer,
 * written back under the same keys.
 */
package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ConcessionField implements Serializable {
    private final String mServerKey;
    /**
     * A primitive int, so a missing min_length reads as 0 by default, and any length meets that
     * minimum.
     */
    private final int mMinLength;

    @JsonCreator
    public ConcessionField(@JsonProperty("server_key") String serverKey,
                           @JsonProperty("min_length") int minLength) {
        mServerKey = serverKey;
        mMinLength = minLength;
    }

    @JsonProperty("server_key")
    public String getServerKey() {
        return mServerKey;
    }

    @JsonProperty("min_length")
    public int getMinLength() {
        return mMinLength;
    }
}
