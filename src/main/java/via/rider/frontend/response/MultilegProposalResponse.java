/*
 * Describes a proposed trip made of several route legs. It holds two MultiLegHeader values, one
 * under etad_header and one under scheduled_header, plus the RouteLeg list, a CallToAction, titles
 * for the requested pickup and dropoff, a list of TripPrice entries and a disclaimer. Jackson
 * fills every field through the annotated constructor, and each getter repeats its key, so
 * serialization mirrors the input. Nothing here chooses between the two headers or checks the
 * legs, and every missing key arrives as null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.directions.CallToAction;
import via.rider.frontend.entity.directions.MultiLegHeader;
import via.rider.frontend.entity.directions.RouteLeg;
import via.rider.frontend.entity.directions.TripPrice;
import via.rider.infra.frontend.response.BaseResponse;

public class MultilegProposalResponse extends BaseResponse {
    /**
     * Both headers share the MultiLegHeader type and differ only by the JSON key they are read
     * from.
     */
    private final MultiLegHeader mEtadHeader;
    private final MultiLegHeader mScheduledHeader;
    private final List<RouteLeg> mLegs;
    private final CallToAction mCallToAction;
    private final String mRequestedPickupTitle;
    private final String mRequestedDropoffTitle;
    /**
     * trip_price is a list rather than one value, so a single proposal can carry several TripPrice
     * entries.
     */
    private final List<TripPrice> mTripPrice;
    private final String mDisclaimer;

    @JsonCreator
    public MultilegProposalResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("etad_header") MultiLegHeader etadHeader,
                                    @JsonProperty("scheduled_header") MultiLegHeader scheduledHeader,
                                    @JsonProperty("legs") List<RouteLeg> legs,
                                    @JsonProperty("call_to_action") CallToAction callToAction,
                                    @JsonProperty("requested_pickup_title") String requestedPickupTitle,
                                    @JsonProperty("requested_dropoff_title") String requestedDropoffTitle,
                                    @JsonProperty("trip_price") List<TripPrice> tripPrice,
                                    @JsonProperty("disclaimer") String disclaimer) {
        super(uuid);
        mEtadHeader = etadHeader;
        mScheduledHeader = scheduledHeader;
        mLegs = legs;
        mCallToAction = callToAction;
        mRequestedPickupTitle = requestedPickupTitle;
        mRequestedDropoffTitle = requestedDropoffTitle;
        mTripPrice = tripPrice;
        mDisclaimer = disclaimer;
    }

    @JsonProperty("etad_header")
    public MultiLegHeader getEtadHeader() {
        return mEtadHeader;
    }

    @JsonProperty("scheduled_header")
    public MultiLegHeader getScheduledHeader() {
        return mScheduledHeader;
    }

    /**
     * Returns the legs list as stored, in the order the JSON array gave them.
     */
    @JsonProperty("legs")
    public List<RouteLeg> getLegs() {
        return mLegs;
    }

    @JsonProperty("call_to_action")
    public CallToAction getCallToAction() {
        return mCallToAction;
    }

    @JsonProperty("requested_pickup_title")
    public String getRequestedPickupTitle() {
        return mRequestedPickupTitle;
    }

    @JsonProperty("requested_dropoff_title")
    public String getRequestedDropoffTitle() {
        return mRequestedDropoffTitle;
    }

    @JsonProperty("trip_price")
    public List<TripPrice> getTripPrice() {
        return mTripPrice;
    }

    @JsonProperty("disclaimer")
    public String getDisclaimer() {
        return mDisclaimer;
    }
}
