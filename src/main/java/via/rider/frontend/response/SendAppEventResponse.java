/*
 * Reply to sending an app event; only the uuid is read from the JSON and handed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class SendAppEventResponse extends BaseResponse {

    @JsonCreator
    public SendAppEventResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
