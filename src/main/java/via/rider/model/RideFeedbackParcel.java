/*
 * Describes a finished ride for the rating form, and can be converted two ways. Jackson builds it
 * through the @JsonCreator constructor, using the JSON names given on the fields. Android moves it
 * between screens through writeToParcel and the Parcel constructor, which CREATOR calls. The two
 * paths share the same five final fields but encode the supplier differently.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The finished ride the rider is asked to rate: its id, the driver and van that drove it, the
 * message to show with the feedback form and the ride's supplier.
 */
public class RideFeedbackParcel implements Parcelable {

    /**
     * The JSON names match the field names, and the creator parameters use the same names, so
     * reading and writing JSON use one set of keys.
     */
    @JsonProperty("rideId")
    private final Long rideId;
    @JsonProperty("driverId")
    private final Long driverId;
    @JsonProperty("vanId")
    private final Long vanId;
    @JsonProperty("endRideFeedbackMessage")
    private final String endRideFeedbackMessage;
    @JsonProperty("rideSupplier")
    private final RideSupplier rideSupplier;

    @JsonCreator
    public RideFeedbackParcel(@JsonProperty("rideId") Long rideId,
                              @JsonProperty("driverId") Long driverId,
                              @JsonProperty("vanId") Long vanId,
                              @JsonProperty("endRideFeedbackMessage") String endRideFeedbackMessage,
                              @JsonProperty("rideSupplier") RideSupplier rideSupplier) {
        this.rideId = rideId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.endRideFeedbackMessage = endRideFeedbackMessage;
        this.rideSupplier = rideSupplier;
    }

    /**
     * readValue, rather than readLong, is used so that a null id written by writeValue comes back
     * as null instead of being lost.
     */
    protected RideFeedbackParcel(Parcel in) {
        rideId = (Long) in.readValue(Long.class.getClassLoader());
        driverId = (Long) in.readValue(Long.class.getClassLoader());
        vanId = (Long) in.readValue(Long.class.getClassLoader());
        endRideFeedbackMessage = in.readString();
        // The supplier was written as its enum constant name, or as a null string when it had
        // none.
        String supplier = in.readString();
        // A null name gives a null supplier. A name that is not one of RideSupplier's constants
        // makes valueOf throw IllegalArgumentException.
        rideSupplier = supplier != null ? RideSupplier.valueOf(supplier) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the constructor's read order: three Longs, then the message,
        // then the supplier name.
        dest.writeValue(rideId);
        dest.writeValue(driverId);
        dest.writeValue(vanId);
        dest.writeString(endRideFeedbackMessage);
        dest.writeString(rideSupplier != null ? rideSupplier.name() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RideFeedbackParcel> CREATOR = new Creator<RideFeedbackParcel>() {
        @Override
        public RideFeedbackParcel createFromParcel(Parcel in) {
            return new RideFeedbackParcel(in);
        }

        @Override
        public RideFeedbackParcel[] newArray(int size) {
            return new RideFeedbackParcel[size];
        }
    };

    public Long getRideId() {
        return rideId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public Long getVanId() {
        return vanId;
    }

    public String getEndRideFeedbackMessage() {
        return endRideFeedbackMessage;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
