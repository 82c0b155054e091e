/*
 * Holds one leg of a multi-leg route as the server sends it: the leg's type and current flag,
 * instruction and description texts, pickup and dropoff titles with their times, the transit
 * line's name, colour and icon url, the service name and a price string. Jackson fills every field
 * through the single constructor and writes the same keys back through the getters, so reading and
 * writing use one set of names. The instance is immutable; a changed leg means a new object.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RouteLeg implements Serializable {
    private final String mType;
    /**
     * Primitive, so a leg without is_current reads as false under Jackson's default settings
     * rather than null.
     */
    private final boolean mCurrent;
    private final String mLegInstructions;
    private final String mLegSecInstructions;
    private final String mLegDescription;
    private final String mDestinationTitle;
    private final String mFinalDestination;
    private final String mPickupTitle;
    /**
     * Pickup and dropoff times are nested TimeAndZone objects, null when their keys are absent.
     */
    private final TimeAndZone mPickupTime;
    private final String mPickupDescription;
    private final String mDropoffTitle;
    private final TimeAndZone mDropoffTime;
    private final String mLineName;
    /**
     * The colour is kept as the raw string; nothing here parses or validates it.
     */
    private final String mLineColor;
    private final String mLineIconUrl;
    private final String mServiceName;
    /**
     * The price stays text, so this class does no arithmetic or currency formatting.
     */
    private final String mPriceStr;

    /**
     * Seventeen parameters, fifteen of them Strings, must be passed in this exact order by Java
     * callers; a swap between two Strings compiles and misplaces data without any error. Jackson
     * matches by key, so JSON order does not matter.
     */
    @JsonCreator
    public RouteLeg(@JsonProperty("type") String type,
                    @JsonProperty("is_current") boolean current,
                    @JsonProperty("leg_instructions") String legInstructions,
                    @JsonProperty("leg_sec_instructions") String legSecInstructions,
                    @JsonProperty("leg_description") String legDescription,
                    @JsonProperty("destination_title") String destinationTitle,
                    @JsonProperty("final_destination") String finalDestination,
                    @JsonProperty("pickup_title") String pickupTitle,
                    @JsonProperty("pickup_time") TimeAndZone pickupTime,
                    @JsonProperty("pickup_description") String pickupDescription,
                    @JsonProperty("dropoff_title") String dropoffTitle,
                    @JsonProperty("dropoff_time") TimeAndZone dropoffTime,
                    @JsonProperty("line_name") String lineName,
                    @JsonProperty("line_color") String lineColor,
                    @JsonProperty("line_icon_url") String lineIconUrl,
                    @JsonProperty("service_name") String serviceName,
                    @JsonProperty("price_str") String priceStr) {
        mType = type;
        mCurrent = current;
        mLegInstructions = legInstructions;
        mLegSecInstructions = legSecInstructions;
        mLegDescription = legDescription;
        mDestinationTitle = destinationTitle;
        mFinalDestination = finalDestination;
        mPickupTitle = pickupTitle;
        mPickupTime = pickupTime;
        mPickupDescription = pickupDescription;
        mDropoffTitle = dropoffTitle;
        mDropoffTime = dropoffTime;
        mLineName = lineName;
        mLineColor = lineColor;
        mLineIconUrl = lineIconUrl;
        mServiceName = serviceName;
        mPriceStr = priceStr;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    /**
     * The explicit key keeps the JSON name is_current; without it Jackson would derive "current"
     * from the method name isCurrent.
     */
    @JsonProperty("is_current")
    public boolean isCurrent() {
        return mCurrent;
    }

    @JsonProperty("leg_instructions")
    public String getLegInstructions() {
        return mLegInstructions;
    }

    @JsonProperty("leg_sec_instructions")
    public String getLegSecInstructions() {
        return mLegSecInstructions;
    }

    @JsonProperty("leg_description")
    public String getLegDescription() {
        return mLegDescription;
    }

    @JsonProperty("destination_title")
    public String getDestinationTitle() {
        return mDestinationTitle;
    }

    @JsonProperty("final_destination")
    public String getFinalDestination() {
        return mFinalDestination;
    }

    @JsonProperty("pickup_title")
    public String getPickupTitle() {
        return mPickupTitle;
    }

    @JsonProperty("pickup_time")
    public TimeAndZone getPickupTime() {
        return mPickupTime;
    }

    @JsonProperty("pickup_description")
    public String getPickupDescription() {
        return mPickupDescription;
    }

    @JsonProperty("dropoff_title")
    public String getDropoffTitle() {
        return mDropoffTitle;
    }

    @JsonProperty("dropoff_time")
    public TimeAndZone getDropoffTime() {
        return mDropoffTime;
    }

    @JsonProperty("line_name")
    public String getLineName() {
        return mLineName;
    }

    @JsonProperty("line_color")
    public String getLineColor() {
        return mLineColor;
    }

    @JsonProperty("line_icon_url")
    public String getLineIconUrl() {
        return mLineIconUrl;
    }

    @JsonProperty("service_name")
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * The text is returned exactly as received, including null when price_str was absent.
     */
    @JsonProperty("price_str")
    public String getPriceStr() {
        return mPriceStr;
    }
}
