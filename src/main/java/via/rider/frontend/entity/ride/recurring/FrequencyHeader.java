/*
 * Holds no data. The empty @JsonCreator constructor lets Jackson create an instance.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class FrequencyHeader implements Serializable {

    @JsonCreator
    public FrequencyHeader() {
    }
}
