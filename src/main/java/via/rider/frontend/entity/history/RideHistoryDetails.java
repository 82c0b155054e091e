/*
 * Holds the ride part of a history entry. Jackson builds it through the annotated constructor, and
 * the getters write it back under the same snake_case keys. It pulls together ids and times, two
 * address lists, driver and cost texts, and nested RideSupplier, PersonaType and
 * LiveSupportComponent values; LiveSupportComponent's toString text appears inside this class's
 * own. All fields are final, but nothing is copied, so the lists stay shared with whoever built
 * them.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideSupplier;

public class RideHistoryDetails implements Serializable {
    /**
     * Boxed Long, so a missing "ride_id" or "pickup_ts" stays null instead of becoming 0. The
     * timestamp's unit is not fixed here.
     */
    private final Long mRideId;
    private final Long mPickupTs;
    /**
     * Each address comes as a list of strings, kept in the order the JSON gives them. The list
     * itself may be null or empty.
     */
    private final List<String> mOriginAddress;
    private final List<String> mDestinationAddress;
    private final String mDriverName;
    /**
     * Primitive, so with Jackson's default settings a missing "passengers_count" reads as 0.
     */
    private final int mPassengersCount;
    private final String mRideCostStr;
    private final RideSupplier mRideSupplier;
    private final PersonaType mPersonaType;
    /**
     * Null when the ride has no "live_support_component" key; toString then prints null for it.
     */
    private final LiveSupportComponent mLiveSupportComponent;

    @JsonCreator
    public RideHistoryDetails(@JsonProperty("ride_id") Long rideId,
                              @JsonProperty("pickup_ts") Long pickupTs,
                              @JsonProperty("origin_address") List<String> originAddress,
                              @JsonProperty("destination_address") List<String> destinationAddress,
                              @JsonProperty("driver_name") String driverName,
                              @JsonProperty("passengers_count") int passengersCount,
                              @JsonProperty("ride_cost_str") String rideCostStr,
                              @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                              @JsonProperty("persona_type") PersonaType personaType,
                              @JsonProperty("live_support_component") LiveSupportComponent liveSupportComponent) {
        mRideId = rideId;
        mPickupTs = pickupTs;
        mOriginAddress = originAddress;
        mDestinationAddress = destinationAddress;
        mDriverName = driverName;
        mPassengersCount = passengersCount;
        mRideCostStr = rideCostStr;
        mRideSupplier = rideSupplier;
        mPersonaType = personaType;
        mLiveSupportComponent = liveSupportComponent;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("pickup_ts")
    public Long getPickupTs() {
        return mPickupTs;
    }

    /**
     * Returns the stored list itself, so a change made through it also changes this object despite
     * the final field.
     */
    @JsonProperty("origin_address")
    public List<String> getOriginAddress() {
        return mOriginAddress;
    }

    @JsonProperty("destination_address")
    public List<String> getDestinationAddress() {
        return mDestinationAddress;
    }

    @JsonProperty("driver_name")
    public String getDriverName() {
        return mDriverName;
    }

    @JsonProperty("passengers_count")
    public int getPassengersCount() {
        return mPassengersCount;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostStr() {
        return mRideCostStr;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return mPersonaType;
    }

    @JsonProperty("live_support_component")
    public LiveSupportComponent getLiveSupportComponent() {
        return mLiveSupportComponent;
    }

    /**
     * Every field by name and value, so two events with the same content give the same text.
     */
    @Override
    public String toString() {
        // Lists print through their own toString, so a two-element address shows as [a, b] inside
        // the braces.
        return "RideHistoryDetails{" + "rideId=" + mRideId + ", "
                + "pickupTs=" + mPickupTs + ", "
                + "originAddress=" + mOriginAddress + ", "
                + "destinationAddress=" + mDestinationAddress + ", "
                + "driverName=" + mDriverName + ", "
                + "passengersCount=" + mPassengersCount + ", "
                + "rideCostStr=" + mRideCostStr + ", "
                + "rideSupplier=" + mRideSupplier + ", "
                + "personaType=" + mPersonaType + ", "
                + "liveSupportComponent=" + mLiveSupportComponent + "}";
    }
}
