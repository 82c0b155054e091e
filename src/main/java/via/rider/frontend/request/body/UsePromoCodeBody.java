/*
 * Request body that applies a promo code. The common credentials, city and client details go to
 * AuthClientBody, and the code string is added under "promo_code".
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class UsePromoCodeBody extends AuthClientBody {
    private final String mPromoCode;

    @JsonCreator
    public UsePromoCodeBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("promo_code") String promoCode,
                            @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        // The code is stored as given, with no trimming, case change or empty check.
        mPromoCode = promoCode;
    }

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return mPromoCode;
    }
}
