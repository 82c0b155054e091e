/*
 * Holds four strings for one pass option plus the uuid, each bound to its own JSON key by both the
 * constructor and the getters.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The full description of one pass option: its title, the details text (HTML) and its terms.
 */
public class GetExtendedSubscriptionDetailsResponse extends BaseResponse {
    private final String mTitle;
    /**
     * Stored as the raw string from "details"; any markup in it is left for the displaying code to
     * handle.
     */
    private final String mDetails;
    /**
     * The link and the terms text come from separate keys, "terms_link" and "terms_str", and
     * either may be null independently.
     */
    private final String mTermsLink;
    private final String mTermsStr;

    @JsonCreator
    public GetExtendedSubscriptionDetailsResponse(@JsonProperty("uuid") String uuid,
                                                  @JsonProperty("title") String title,
                                                  @JsonProperty("details") String details,
                                                  @JsonProperty("terms_link") String termsLink,
                                                  @JsonProperty("terms_str") String termsStr) {
        super(uuid);
        mTitle = title;
        mDetails = details;
        mTermsLink = termsLink;
        mTermsStr = termsStr;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("details")
    public String getDetails() {
        return mDetails;
    }

    @JsonProperty("terms_link")
    public String getTermsLink() {
        return mTermsLink;
    }

    @JsonProperty("terms_str")
    public String getTermsStr() {
        return mTermsStr;
    }
}
