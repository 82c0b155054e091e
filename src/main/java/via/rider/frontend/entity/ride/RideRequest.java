/*
 * Immutable ride request to be written as JSON under snake_case keys, or read back through the
 * annotated constructor. It carries the rider, the entered origin and destination, the passenger
 * count, an optional pickup time, proposal origin and destination strings, and the extra-passenger
 * types. Values are stored exactly as passed; nothing is validated, defaulted or copied.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.rider.PlusOneType;

public class RideRequest implements Serializable {
    private final Long mRiderId;
    private final EnteredLocation mOrigin;
    private final EnteredLocation mDestination;
    /**
     * Primitive int. Under Jackson's default settings a missing "passengers" key gives 0, not an
     * error, so a count of 0 may simply mean the key was absent.
     */
    private final int mPassengers;
    /**
     * Boxed, so null is possible and means no time was set. Callers must check for null before
     * unboxing, or they get a NullPointerException.
     */
    private final Long mRequestedPickupTs;
    private final String mProposalOrigin;
    private final String mProposalDestination;
    private final List<PlusOneType> mPlusOneTypes;

    @JsonCreator
    public RideRequest(@JsonProperty("rider_id") Long riderId,
                       @JsonProperty("origin") EnteredLocation origin,
                       @JsonProperty("destination") EnteredLocation destination,
                       @JsonProperty("passengers") int passengers,
                       @JsonProperty("requested_pickup_ts") Long requestedPickupTs,
                       @JsonProperty("proposal_origin") String proposalOrigin,
                       @JsonProperty("proposal_destination") String proposalDestination,
                       @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes) {
        mRiderId = riderId;
        mOrigin = origin;
        mDestination = destination;
        mPassengers = passengers;
        mRequestedPickupTs = requestedPickupTs;
        mProposalOrigin = proposalOrigin;
        mProposalDestination = proposalDestination;
        // The caller's list is stored by reference and returned as is by the getter. Later changes
        // to that list show through, and null stays null.
        mPlusOneTypes = plusOneTypes;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return mRiderId;
    }

    @JsonProperty("origin")
    public EnteredLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public EnteredLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("passengers")
    public int getPassengers() {
        return mPassengers;
    }

    @JsonProperty("requested_pickup_ts")
    public Long getRequestedPickupTs() {
        return mRequestedPickupTs;
    }

    @JsonProperty("proposal_origin")
    public String getProposalOrigin() {
        return mProposalOrigin;
    }

    @JsonProperty("proposal_destination")
    public String getProposalDestination() {
        return mProposalDestination;
    }

    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneTypes() {
        return mPlusOneTypes;
    }
}
