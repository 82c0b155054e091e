package via.rider.model;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.location.EnteredLocation;

/**
 * What a proposal request is made of: the origin and destination the rider entered, the number
 * of passengers, and the full addresses of both ends as they are sent with proposals.
 */
public class ProposalInfo {

    @Nullable
    private final EnteredLocation origin;
    @Nullable
    private final EnteredLocation destination;
    private final int passengers;
    private final String originProposalAddress;
    private final String destinationProposalAddress;

    public ProposalInfo(@Nullable EnteredLocation origin, @Nullable EnteredLocation destination, int passengers,
                        String originProposalAddress, String destinationProposalAddress) {
        this.origin = origin;
        this.destination = destination;
        this.passengers = passengers;
        this.originProposalAddress = originProposalAddress;
        this.destinationProposalAddress = destinationProposalAddress;
    }

    @Nullable
    public EnteredLocation getOrigin() {
        return origin;
    }

    @Nullable
    public EnteredLocation getDestination() {
        return destination;
    }

    public int getPassengers() {
        return passengers;
    }

    public String getOriginProposalAddress() {
        return originProposalAddress;
    }

    public String getDestinationProposalAddress() {
        return destinationProposalAddress;
    }
}
