/*
 * Holds the data of a payment request: a provider, device data, the action to take, an order id, a
 * price, a payment method type and a map of extra purchase details. The identity, city and client
 * details go to AuthClientBody. Jackson reads the object through the annotated constructor and
 * writes it back through the getters under the same snake_case keys.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.DeviceData;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.purchase.PaymentAction;

public class PaymentClientDataRequestBody extends AuthClientBody {
    /**
     * The provider is free text rather than an enum, unlike the action and method type below, so
     * nothing here limits it to known values.
     */
    private final String mPaymentProvider;
    private final DeviceData mDeviceData;
    private final PaymentAction mPaymentAction;
    private final String mOrderId;
    /**
     * The price in cents is kept as a String. It travels as a JSON string and is never parsed or
     * checked as a number in this class.
     */
    private final String mPriceInCents;
    private final PaymentMethodType mPaymentMethodType;
    /**
     * Maps keys to whole numbers. The map is stored by reference, so changes to the caller's map
     * after construction show through.
     */
    private final Map<String, Integer> mExtraPurchaseInfo;

    @JsonCreator
    public PaymentClientDataRequestBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                        @JsonProperty("city_id") Long cityId,
                                        @JsonProperty("client_details") ClientInfo clientDetails,
                                        @JsonProperty("payment_provider") String paymentProvider,
                                        @JsonProperty("device_data") DeviceData deviceData,
                                        @JsonProperty("payment_action") PaymentAction paymentAction,
                                        @JsonProperty("order_id") String orderId,
                                        @JsonProperty("price_in_cents") String priceInCents,
                                        @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                                        @JsonProperty("extra_purchase_info") Map<String, Integer> extraPurchaseInfo) {
        super(whosAsking, cityId, clientDetails);
        mPaymentProvider = paymentProvider;
        mDeviceData = deviceData;
        mPaymentAction = paymentAction;
        mOrderId = orderId;
        mPriceInCents = priceInCents;
        mPaymentMethodType = paymentMethodType;
        mExtraPurchaseInfo = extraPurchaseInfo;
    }

    @JsonProperty("payment_provider")
    public String getPaymentProvider() {
        return mPaymentProvider;
    }

    @JsonProperty("device_data")
    public DeviceData getDeviceData() {
        return mDeviceData;
    }

    @JsonProperty("payment_action")
    public PaymentAction getPaymentAction() {
        return mPaymentAction;
    }

    @JsonProperty("order_id")
    public String getOrderId() {
        return mOrderId;
    }

    @JsonProperty("price_in_cents")
    public String getPriceInCents() {
        return mPriceInCents;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    @JsonProperty("extra_purchase_info")
    public Map<String, Integer> getExtraPurchaseInfo() {
        return mExtraPurchaseInfo;
    }
}
