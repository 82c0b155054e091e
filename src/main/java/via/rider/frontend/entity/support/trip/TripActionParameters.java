package via.rider.frontend.entity.support.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripActionParameters implements Serializable {
    private final TripSupportEnrichmentData mEnrichmentData;
    private final String mZopimChatAccountKey;

    @JsonCreator
    public TripActionParameters(@JsonProperty("enrichment_data") TripSupportEnrichmentData enrichmentData,
                                @JsonProperty("zopim_chat_account_key") String zopimChatAccountKey) {
        mEnrichmentData = enrichmentData;
        mZopimChatAccountKey = zopimChatAccountKey;
    }

    @JsonProperty("enrichment_data")
    public TripSupportEnrichmentData getEnrichmentData() {
        return mEnrichmentData;
    }

    /**
     * The chat account the open-chat action connects to; the app keeps it in CredentialsRepository.
     */
    @JsonProperty("zopim_chat_account_key")
    public String getZopimChatAccountKey() {
        return mZopimChatAccountKey;
    }
}
