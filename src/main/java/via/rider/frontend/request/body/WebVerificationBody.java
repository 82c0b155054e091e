package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseInfo;

public class WebVerificationBody {
    private final ClientInfo mClientDetails;
    private final String mFirstName;
    private final Long mCityId;
    private final String mReason;
    private final String mLocale;
    private final CreditPurchaseInfo mPurchaseInfo;

    @JsonCreator
    public WebVerificationBody(@JsonProperty("client_details") ClientInfo clientDetails,
                               @JsonProperty("first_name") String firstName,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("reason") String reason,
                               @JsonProperty("locale") String locale,
                               @JsonProperty("purchase_info") CreditPurchaseInfo purchaseInfo) {
        mClientDetails = clientDetails;
        mFirstName = firstName;
        mCityId = cityId;
        mReason = reason;
        mLocale = locale;
        mPurchaseInfo = purchaseInfo;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("reason")
    public String getReason() {
        return mReason;
    }

    @JsonProperty("locale")
    public String getLocale() {
        return mLocale;
    }

    @JsonProperty("purchase_info")
    public CreditPurchaseInfo getPurchaseInfo() {
        return mPurchaseInfo;
    }
}
