/*
 * Immutable account balance: a decimal credit amount, two preformatted balance strings and a
 * billing type, read through the annotated constructor. Jackson writes each value back under its
 * own key.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import via.rider.frontend.entity.payment.BillingType;

public class AccountBalance implements Serializable {
    /**
     * A BigDecimal keeps the decimal amount exact, without binary floating-point rounding. It is
     * null when the key is absent.
     */
    private final BigDecimal mBalanceRideCredit;
    /**
     * Display strings taken as sent. This class does not format them from mBalanceRideCredit, so
     * they are not kept in sync with it.
     */
    private final String mBalanceAsString;
    private final String mBalanceWithoutPassAsString;
    private final BillingType mBillingType;

    @JsonCreator
    public AccountBalance(@JsonProperty("balance_ride_credit") BigDecimal balanceRideCredit,
                          @JsonProperty("balance_str") String balanceAsString,
                          @JsonProperty("balance_without_pass_str") String balanceWithoutPassAsString,
                          @JsonProperty("billing_type") BillingType billingType) {
        mBalanceRideCredit = balanceRideCredit;
        mBalanceAsString = balanceAsString;
        mBalanceWithoutPassAsString = balanceWithoutPassAsString;
        mBillingType = billingType;
    }

    @JsonProperty("balance_ride_credit")
    public BigDecimal getBalanceRideCredit() {
        return mBalanceRideCredit;
    }

    @JsonProperty("balance_str")
    public String getBalanceAsString() {
        return mBalanceAsString;
    }

    @JsonProperty("balance_without_pass_str")
    public String getBalanceWithoutPassAsString() {
        return mBalanceWithoutPassAsString;
    }

    @JsonProperty("billing_type")
    public BillingType getBillingType() {
        return mBillingType;
    }
}
