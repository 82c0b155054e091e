package via.rider.frontend.entity.support.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripActionParameters implements Serializable {
    private final TripSupportEnrichmentData mEnrichmentData;
    private final String mZopimChatAccountKey;
    private final String mPhoneNumber;
    private final String mUrl;

    @JsonCreator
    public TripActionParameters(@JsonProperty("enrichment_data") TripSupportEnrichmentData enrichmentData,
                                @JsonProperty("zopim_chat_account_key") String zopimChatAccountKey,
                                @JsonProperty("phone_number") String phoneNumber,
                                @JsonProperty("url") String url) {
        mEnrichmentData = enrichmentData;
        mZopimChatAccountKey = zopimChatAccountKey;
        mPhoneNumber = phoneNumber;
        mUrl = url;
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

    /**
     * The number a call action dials.
     */
    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * The page a link action opens (for the help center: its Zendesk address).
     */
    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
