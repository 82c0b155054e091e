/*
 * Acknowledges posted ride data and has no fields of its own; Jackson builds it from the uuid key,
 * which is passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class PostRideDataResponse extends BaseResponse {

    @JsonCreator
    public PostRideDataResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
