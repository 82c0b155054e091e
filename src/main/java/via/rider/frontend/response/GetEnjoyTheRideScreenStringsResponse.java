/*
 * Carries no fields of its own; only the "uuid" key is read and passed to the superclass
 * constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class GetEnjoyTheRideScreenStringsResponse extends BaseResponse {

    @JsonCreator
    public GetEnjoyTheRideScreenStringsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
