/*
 * An empty JSON-creatable type with no fields; an instance carries no data.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class TripSupport implements Serializable {

    @JsonCreator
    public TripSupport() {
    }
}
