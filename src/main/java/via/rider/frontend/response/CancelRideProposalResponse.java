/*
 * A reply with no payload beyond the uuid, which the Jackson creator reads from "uuid" and passes
 * to the superclass constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class CancelRideProposalResponse extends BaseResponse {

    @JsonCreator
    public CancelRideProposalResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
