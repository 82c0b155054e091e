/*
 * Immutable vehicle details for a ride: id, two plate values, model, a second description, a photo
 * URL, a QR code string and the current location. Jackson fills every field from its snake_case
 * key through the annotated constructor, and each getter writes the same key back. Nothing is
 * derived, validated or defaulted, so any field may be null.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.location.UserVisibleLocation;

public class VanInfo implements Serializable {
    /**
     * Boxed Long, so null when "van_id" is missing. Unboxing it without a check throws.
     */
    private final Long mVanId;
    private final String mPlateNumber;
    /**
     * Stored apart from mPlateNumber. This class never derives one from the other, so each holds
     * only what arrived under its own key.
     */
    private final String mPlateNumberStr;
    private final String mVanModel;
    private final String mVanDescriptionSecond;
    /**
     * Kept as a plain string. Nothing here parses it as a URL or checks that it is present before
     * it is handed out.
     */
    private final String mPhotoUrl;
    /**
     * An opaque string stored exactly as received; this class neither encodes nor decodes it.
     */
    private final String mQrCode;
    private final UserVisibleLocation mCurrentLocation;

    @JsonCreator
    public VanInfo(@JsonProperty("van_id") Long vanId,
                   @JsonProperty("plate_number") String plateNumber,
                   @JsonProperty("plate_number_str") String plateNumberStr,
                   @JsonProperty("van_model") String vanModel,
                   @JsonProperty("van_description_second") String vanDescriptionSecond,
                   @JsonProperty("photo_url") String photoUrl,
                   @JsonProperty("qr_code") String qrCode,
                   @JsonProperty("current_location") UserVisibleLocation currentLocation) {
        mVanId = vanId;
        mPlateNumber = plateNumber;
        mPlateNumberStr = plateNumberStr;
        mVanModel = vanModel;
        mVanDescriptionSecond = vanDescriptionSecond;
        mPhotoUrl = photoUrl;
        mQrCode = qrCode;
        mCurrentLocation = currentLocation;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return mVanId;
    }

    @JsonProperty("plate_number")
    public String getPlateNumber() {
        return mPlateNumber;
    }

    @JsonProperty("plate_number_str")
    public String getPlateNumberStr() {
        return mPlateNumberStr;
    }

    @JsonProperty("van_model")
    public String getVanModel() {
        return mVanModel;
    }

    @JsonProperty("van_description_second")
    public String getVanDescriptionSecond() {
        return mVanDescriptionSecond;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @JsonProperty("qr_code")
    public String getQrCode() {
        return mQrCode;
    }

    @JsonProperty("current_location")
    public UserVisibleLocation getCurrentLocation() {
        return mCurrentLocation;
    }
}
