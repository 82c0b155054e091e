/*
 * Pairs a driver's structured name with an image link. Both come straight from their JSON keys and
 * are null when absent.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.person.PersonName;

public class DriverInfo implements Serializable {
    private final PersonName mName;
    /**
     * Kept as a plain string; nothing here checks that it is a well-formed link before it is
     * loaded.
     */
    private final String mImageLink;

    @JsonCreator
    public DriverInfo(@JsonProperty("name") PersonName name,
                      @JsonProperty("image_link") String imageLink) {
        mName = name;
        mImageLink = imageLink;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return mName;
    }

    @JsonProperty("image_link")
    public String getImageLink() {
        return mImageLink;
    }
}
