package via.rider.frontend.response.tickets;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class GetTicketsResponse extends BaseResponse {

    @JsonCreator
    public GetTicketsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
