/*
 * Holds the values for one driver search as a fixed set: the constructor stores every argument in
 * a final field and each getter returns its field unchanged, so an instance never changes after
 * creation and needs no call order. Only the proposal is marked non-null; every other value may be
 * null and readers must check it. Because it is Serializable, Java serialization can write it out
 * as long as the objects it refers to are serializable too.
 */
package via.rider.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * What the searching-for-driver screen is started with once a proposal has been accepted (the
 * "start_searching_for_driver_activity" view action): the accepted proposal, the ride's origin,
 * destination and pickup time, the passengers, the ride type, and the payment method and profile
 * it is paid with.
 */
public class DriverSearchData implements Serializable {

    @NonNull
    private final RideProposal proposal;
    @Nullable
    private final LatLng origin;
    @Nullable
    private final LatLng destination;
    @Nullable
    private final Long pickupTime;
    /**
     * Boxed, so an absent count stays null instead of becoming zero.
     */
    @Nullable
    private final Integer passengerCount;
    @Nullable
    private final String rideType;
    @Nullable
    private final String paymentMethod;
    @Nullable
    private final String profile;
    /**
     * The constructor keeps the caller's list reference without copying it, so later changes to
     * that list show through getPlusOneTypes.
     */
    @Nullable
    private final List<PlusOneType> plusOneTypes;

    public DriverSearchData(@NonNull RideProposal proposal, @Nullable LatLng origin, @Nullable LatLng destination,
                            @Nullable Long pickupTime, @Nullable Integer passengerCount, @Nullable String rideType,
                            @Nullable String paymentMethod, @Nullable String profile, @Nullable List<PlusOneType> plusOneTypes) {
        // Nothing here checks the annotation, so a null proposal would be stored as given.
        this.proposal = proposal;
        this.origin = origin;
        this.destination = destination;
        this.pickupTime = pickupTime;
        this.passengerCount = passengerCount;
        this.rideType = rideType;
        this.paymentMethod = paymentMethod;
        this.profile = profile;
        this.plusOneTypes = plusOneTypes;
    }

    @NonNull
    public RideProposal getProposal() {
        return proposal;
    }

    @Nullable
    public LatLng getOrigin() {
        return origin;
    }

    @Nullable
    public LatLng getDestination() {
        return destination;
    }

    @Nullable
    public Long getPickupTime() {
        return pickupTime;
    }

    @Nullable
    public Integer getPassengerCount() {
        return passengerCount;
    }

    @Nullable
    public String getRideType() {
        return rideType;
    }

    @Nullable
    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Nullable
    public String getProfile() {
        return profile;
    }

    @Nullable
    public List<PlusOneType> getPlusOneTypes() {
        return plusOneTypes;
    }
}
