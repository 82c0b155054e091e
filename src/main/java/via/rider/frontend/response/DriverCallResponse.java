/*
 * Carries no data besides the uuid, which Jackson supplies from the "uuid" key through the
 * annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class DriverCallResponse extends BaseResponse {

    @JsonCreator
    public DriverCallResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
