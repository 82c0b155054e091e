/*
 * Holds a full account snapshot: the rider account, personas, concession settings, WAV info,
 * subscription purchase info and two lists of purchase options. Jackson builds it through the
 * annotated constructor. Five fields are final, while the rider account and personas have setters,
 * so code holding a response can replace them after it is built. The setters carry the same keys
 * as the getters, so a later serialization reflects any replacement.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.purchase.BuySubscriptionInfo;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.infra.frontend.response.BaseResponse;

public class GetAccountResponse extends BaseResponse implements Serializable {
    /**
     * Not final, unlike the fields below, because setRiderAccount may replace it; anything keeping
     * a reference to this response sees the new value after the call.
     */
    private RiderAccount mRiderAccount;
    private Personas mPersonas;
    private final GetAccountConcessionsSettings mConcessionSettings;
    private final WavInfo mWavInfo;
    private final BuySubscriptionInfo mBuySubscriptionInfo;
    /**
     * Both option lists share the SubscriptionPurchaseOption element type but come from different
     * keys, "subscription_purchase_options" and "credit_purchase_options"; swapping the keys would
     * silently mix them.
     */
    private final List<SubscriptionPurchaseOption> mSubscriptionPurchaseOptions;
    private final List<SubscriptionPurchaseOption> mCreditPurchaseOptions;

    @JsonCreator
    public GetAccountResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("rider_account") RiderAccount riderAccount,
                              @JsonProperty("personas") Personas personas,
                              @JsonProperty("concession_settings") GetAccountConcessionsSettings concessionSettings,
                              @JsonProperty("wav_info") WavInfo wavInfo,
                              @JsonProperty("buy_subscription_info") BuySubscriptionInfo buySubscriptionInfo,
                              @JsonProperty("subscription_purchase_options") List<SubscriptionPurchaseOption> subscriptionPurchaseOptions,
                              @JsonProperty("credit_purchase_options") List<SubscriptionPurchaseOption> creditPurchaseOptions) {
        super(uuid);
        mRiderAccount = riderAccount;
        mPersonas = personas;
        mConcessionSettings = concessionSettings;
        mWavInfo = wavInfo;
        mBuySubscriptionInfo = buySubscriptionInfo;
        mSubscriptionPurchaseOptions = subscriptionPurchaseOptions;
        mCreditPurchaseOptions = creditPurchaseOptions;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    /**
     * Annotated with the same key as the getter so Jackson links them as one "rider_account"
     * property; the constructor still sets the initial value.
     */
    @JsonProperty("rider_account")
    public void setRiderAccount(RiderAccount riderAccount) {
        mRiderAccount = riderAccount;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return mPersonas;
    }

    @JsonProperty("personas")
    public void setPersonas(Personas personas) {
        mPersonas = personas;
    }

    @JsonProperty("concession_settings")
    public GetAccountConcessionsSettings getConcessionSettings() {
        return mConcessionSettings;
    }

    @JsonProperty("wav_info")
    public WavInfo getWavInfo() {
        return mWavInfo;
    }

    @JsonProperty("buy_subscription_info")
    public BuySubscriptionInfo getBuySubscriptionInfo() {
        return mBuySubscriptionInfo;
    }

    @JsonProperty("subscription_purchase_options")
    public List<SubscriptionPurchaseOption> getSubscriptionPurchaseOptions() {
        return mSubscriptionPurchaseOptions;
    }

    @JsonProperty("credit_purchase_options")
    public List<SubscriptionPurchaseOption> getCreditPurchaseOptions() {
        return mCreditPurchaseOptions;
    }
}
