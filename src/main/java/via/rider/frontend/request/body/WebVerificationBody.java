/*
 * Request body for a web-based verification flow that carries no credentials. It holds client
 * details, city, stage and locale, plus an optional environment string and credit purchase info.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseInfo;

public class WebVerificationBody {
    private final ClientInfo mClientDetails;
    private final String mEnv;
    private final Long mCityId;
    private final String mStage;
    private final String mLocale;
    private final CreditPurchaseInfo mPurchaseInfo;

    /**
     * As the Jackson creator, this six-argument constructor, not the four-argument one, is used
     * when a body is read from JSON.
     */
    @JsonCreator
    public WebVerificationBody(@JsonProperty("client_details") ClientInfo clientDetails,
                               @JsonProperty("env") String env,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("stage") String stage,
                               @JsonProperty("locale") String locale,
                               @JsonProperty("purchase_info") CreditPurchaseInfo purchaseInfo) {
        mClientDetails = clientDetails;
        mEnv = env;
        mCityId = cityId;
        mStage = stage;
        mLocale = locale;
        mPurchaseInfo = purchaseInfo;
    }

    /**
     * A body without the web-view environment or a purchase: only the city, the stage the web
     * flow should open at and the rider's locale.
     */
    public WebVerificationBody(ClientInfo clientDetails, Long cityId, String stage, String locale) {
        // Delegates with env and purchaseInfo set to null, so getEnv and getPurchaseInfo return
        // null on bodies built this way.
        this(clientDetails, null, cityId, stage, locale, null);
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("env")
    public String getEnv() {
        return mEnv;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("stage")
    public String getStage() {
        return mStage;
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
