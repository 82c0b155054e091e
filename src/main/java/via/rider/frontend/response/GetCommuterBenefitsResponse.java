package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

public class GetCommuterBenefitsResponse extends BaseResponse {
    private final List<String> mCBBins;

    @JsonCreator
    public GetCommuterBenefitsResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("cb_bins") List<String> cBBins) {
        super(uuid);
        mCBBins = cBBins;
    }

    @JsonProperty("cb_bins")
    public List<String> getCBBins() {
        return mCBBins;
    }
}
