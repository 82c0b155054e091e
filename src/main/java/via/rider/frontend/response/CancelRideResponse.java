/*
 * Carries only the uuid: Jackson calls the annotated constructor with the "uuid" value and nothing
 * else is stored here.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class CancelRideResponse extends BaseResponse {

    @JsonCreator
    public CancelRideResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
