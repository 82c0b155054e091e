/*
 * Holds the list of strings from the "cb_bins" key together with the uuid; the getter returns that
 * same list, so a missing key reaches callers as null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

public class GetCommuterBenefitsResponse extends BaseResponse {
    private final List<String> mCbBins;

    @JsonCreator
    public GetCommuterBenefitsResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("cb_bins") List<String> cbBins) {
        super(uuid);
        mCbBins = cbBins;
    }

    @JsonProperty("cb_bins")
    public List<String> getCBBins() {
        return mCbBins;
    }
}
