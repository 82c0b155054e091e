/*
 * Maps the tickets key of the server's answer to a list of Ticket objects, with the uuid handed to
 * BaseResponse.
 */
package via.rider.frontend.response.tickets;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.rider.ticket.Ticket;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The tickets the rider holds; null when the server sends none.
 */
public class GetTicketsResponse extends BaseResponse {

    /**
     * Kept exactly as Jackson built it; an empty JSON array gives an empty list, distinct from the
     * null for an absent key.
     */
    private final List<Ticket> mTickets;

    @JsonCreator
    public GetTicketsResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("tickets") List<Ticket> tickets) {
        super(uuid);
        mTickets = tickets;
    }

    @JsonProperty("tickets")
    public List<Ticket> getTickets() {
        return mTickets;
    }
}
