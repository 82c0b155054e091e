/*
 * Holds the manual-selection setup: a list of whitelisted locations, whether the service is
 * active, a header and body text for the inactive case, and whether manual selection also applies
 * at drop-off. Jackson fills all fields through the annotated constructor, and the getters reuse
 * the same keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.infra.frontend.response.BaseResponse;

public class ManualSelectionWhitelistsResponse extends BaseResponse {


    private List<ManualSelectionLocation> mLocations;
    /**
     * A primitive, as is the drop-off flag, so under Jackson's default settings a missing key
     * becomes false.
     */
    private boolean mIsServiceActive;
    /**
     * Stored whatever the active flag says. Nothing here clears or requires the header and body
     * for either value of the flag.
     */
    private String mServiceInactiveErrorHeader;
    private String mServiceInactiveErrorBody;
    private boolean mShowManualSelectionAtDropoff;

    @JsonCreator
    public ManualSelectionWhitelistsResponse(@JsonProperty("uuid") String uuid,
                                             @JsonProperty("locations") List<ManualSelectionLocation> locations,
                                             @JsonProperty("is_service_active") boolean isServiceActive,
                                             @JsonProperty("service_inactive_error_header") String serviceInactiveErrorHeader,
                                             @JsonProperty("service_inactive_error_body") String serviceInactiveErrorBody,
                                             @JsonProperty("show_manual_selection_at_dropoff") boolean showManualSelectionAtDropoff) {
        super(uuid);
        mLocations = locations;
        mIsServiceActive = isServiceActive;
        mServiceInactiveErrorHeader = serviceInactiveErrorHeader;
        mServiceInactiveErrorBody = serviceInactiveErrorBody;
        mShowManualSelectionAtDropoff = showManualSelectionAtDropoff;
    }

    @JsonProperty("locations")
    public List<ManualSelectionLocation> getLocations() {
        return mLocations;
    }

    @JsonProperty("service_inactive_error_body")
    public String getServiceInactiveErrorBody() {
        return mServiceInactiveErrorBody;
    }

    @JsonProperty("service_inactive_error_header")
    public String getServiceInactiveErrorHeader() {
        return mServiceInactiveErrorHeader;
    }

    /**
     * The explicit key keeps the written name "is_service_active". Without it, Jackson would
     * derive a property name from this "is" method.
     */
    @JsonProperty("is_service_active")
    public boolean isServiceActive() {
        return mIsServiceActive;
    }

    /**
     * Bound to "show_manual_selection_at_dropoff" both ways, so this "is" getter writes back the
     * key the constructor read.
     */
    @JsonProperty("show_manual_selection_at_dropoff")
    public boolean isShowManualSelectionAtDropoff() {
        return mShowManualSelectionAtDropoff;
    }
}
