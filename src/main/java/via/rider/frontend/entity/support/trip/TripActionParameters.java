package via.rider.frontend.entity.support.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripActionParameters implements Serializable {
    private final TripSupportEnrichmentData mEnrichmentData;

    @JsonCreator
    public TripActionParameters(@JsonProperty("enrichment_data") TripSupportEnrichmentData enrichmentData) {
        mEnrichmentData = enrichmentData;
    }

    @JsonProperty("enrichment_data")
    public TripSupportEnrichmentData getEnrichmentData() {
        return mEnrichmentData;
    }
}
