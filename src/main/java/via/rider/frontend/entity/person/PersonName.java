/*
 * Holds first, last and full name strings exactly as received from JSON and writes them back under
 * the same keys.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PersonName implements Serializable {
    private final String mFirstName;
    private final String mLastName;
    private final String mFullName;

    @JsonCreator
    public PersonName(@JsonProperty("first_name") String firstName,
                      @JsonProperty("last_name") String lastName,
                      @JsonProperty("full_name") String fullName) {
        // The full name is stored separately and never built from the other two, so the three can
        // disagree or be null independently.
        mFirstName = firstName;
        mLastName = lastName;
        mFullName = fullName;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return mLastName;
    }

    @JsonProperty("full_name")
    public String getFullName() {
        return mFullName;
    }
}
