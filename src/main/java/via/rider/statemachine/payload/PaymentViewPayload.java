/*
 * Value object saying which action the payment view should take, which screen it came from and,
 * for a profile change, how far that change has gone. Jackson reads and writes the three fields
 * under fixed names. equals and hashCode compare all three fields, so two requests with the same
 * action, screen and status are equal, whichever instances they are.
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import via.rider.analytics.enums.AccessFromScreenEnum;

/**
 * What the payment view should do next: open the payment methods, or change the profile
 * (persona), together with the screen it was reached from and the progress of a persona change.
 */
public class PaymentViewPayload {

    public enum PaymentViewAction {
        OPEN_PAYMENT,
        CHANGE_PROFILES
    }

    /**
     * A persona change goes PENDING (switcher clicked), SENT (request out), SUCCESS (response).
     */
    public enum PersonaChangeStatus {
        PENDING,
        SENT,
        SUCCESS
    }

    @JsonProperty("accessFromScreenEnum")
    @Nullable private AccessFromScreenEnum mAccessFromScreenEnum;
    @JsonProperty("paymentViewAction")
    private PaymentViewAction mPaymentViewAction;
    @JsonProperty("personaChangeStatus")
    @Nullable private PersonaChangeStatus mPersonaChangeStatus;

    /**
     * Lets Jackson create an instance before filling the annotated fields; all three stay null
     * until then.
     */
    public PaymentViewPayload() {
    }

    /**
     * The screen and the persona status may be null, for example a plain OPEN_PAYMENT request with
     * no persona change under way.
     */
    public PaymentViewPayload(@Nullable AccessFromScreenEnum accessFromScreenEnum,
                              PaymentViewAction paymentViewAction,
                              @Nullable PersonaChangeStatus personaChangeStatus) {
        mAccessFromScreenEnum = accessFromScreenEnum;
        mPaymentViewAction = paymentViewAction;
        mPersonaChangeStatus = personaChangeStatus;
    }

    @Nullable
    public AccessFromScreenEnum getAccessFromScreenEnum() {
        return mAccessFromScreenEnum;
    }

    public PaymentViewAction getPaymentViewAction() {
        return mPaymentViewAction;
    }

    @Nullable
    public PersonaChangeStatus getPersonaChangeStatus() {
        return mPersonaChangeStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentViewPayload that = (PaymentViewPayload) o;
        // Enum constants are singletons, so == compares them correctly and treats two nulls as
        // equal.
        return mAccessFromScreenEnum == that.mAccessFromScreenEnum &&
                mPaymentViewAction == that.mPaymentViewAction &&
                mPersonaChangeStatus == that.mPersonaChangeStatus;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so a payload with no screen or status still hashes
        // without throwing.
        return Objects.hash(mAccessFromScreenEnum, mPaymentViewAction, mPersonaChangeStatus);
    }

    @Override
    public String toString() {
        return "PaymentViewPayload{" +
                "mAccessFromScreenEnum=" + mAccessFromScreenEnum +
                ", mPaymentViewAction=" + mPaymentViewAction +
                ", mPersonaChangeStatus=" + mPersonaChangeStatus +
                '}';
    }
}
