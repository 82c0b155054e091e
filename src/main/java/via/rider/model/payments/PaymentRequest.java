package via.rider.model.payments;

/**
 * What a payment nonce is asked for: the amount in cents, its currency, and how sure the amount
 * is (not known yet, e.g. when only a payment method is added; final, e.g. for a purchase or a
 * tip; otherwise estimated, e.g. a ride's quoted price), as payment sheets such as Google Pay
 * show it.
 */
public class PaymentRequest {

    private final int priceInCents;
    private final String currencyCode;
    private final boolean priceUnknown;
    private final boolean priceFinal;

    public PaymentRequest(int priceInCents, String currencyCode, boolean priceUnknown, boolean priceFinal) {
        this.priceInCents = priceInCents;
        this.currencyCode = currencyCode;
        this.priceUnknown = priceUnknown;
        this.priceFinal = priceFinal;
    }

    public int getPriceInCents() {
        return priceInCents;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isPriceUnknown() {
        return priceUnknown;
    }

    public boolean isPriceFinal() {
        return priceFinal;
    }
}
