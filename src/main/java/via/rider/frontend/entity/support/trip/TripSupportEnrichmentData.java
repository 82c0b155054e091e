/*
 * Carries context about the rider and ride, namely city, ride and rider ids, rider e-mail and
 * phone, and a department, nested as enrichment_data inside TripActionParameters. All six values
 * are kept as strings exactly as received, with no parsing or checks.
 */
package via.rider.frontend.entity.support.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripSupportEnrichmentData implements Serializable {
    private final String mCityId;
    /**
     * A String here, while RideSummary holds ride_id as a Long; moving between them needs explicit
     * parsing.
     */
    private final String mRideId;
    private final String mRiderId;
    private final String mRiderEmail;
    private final String mRiderPhone;
    /**
     * Free text from the department key; null when absent.
     */
    private final String mDepartment;

    @JsonCreator
    public TripSupportEnrichmentData(@JsonProperty("city_id") String cityId,
                                     @JsonProperty("ride_id") String rideId,
                                     @JsonProperty("rider_id") String riderId,
                                     @JsonProperty("rider_email") String riderEmail,
                                     @JsonProperty("rider_phone") String riderPhone,
                                     @JsonProperty("department") String department) {
        mCityId = cityId;
        mRideId = rideId;
        mRiderId = riderId;
        mRiderEmail = riderEmail;
        mRiderPhone = riderPhone;
        mDepartment = department;
    }

    @JsonProperty("city_id")
    public String getCityId() {
        return mCityId;
    }

    @JsonProperty("ride_id")
    public String getRideId() {
        return mRideId;
    }

    @JsonProperty("rider_id")
    public String getRiderId() {
        return mRiderId;
    }

    @JsonProperty("rider_email")
    public String getRiderEmail() {
        return mRiderEmail;
    }

    @JsonProperty("rider_phone")
    public String getRiderPhone() {
        return mRiderPhone;
    }

    @JsonProperty("department")
    public String getDepartment() {
        return mDepartment;
    }
}
