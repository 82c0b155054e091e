package via.rider.model;

import android.text.TextUtils;

/**
 * What the app keeps about the rider for the current run: the phone number verified by SMS during
 * sign-up, so that the same number is not verified twice. Cleared when the app starts over.
 */
public class RideState {

    private String verifiedPhoneNumber;

    public synchronized void setVerifiedPhoneNumber(String e164PhoneNumber) {
        this.verifiedPhoneNumber = e164PhoneNumber;
    }

    /**
     * Whether {@code e164PhoneNumber} was verified during this run.
     */
    public synchronized boolean isPhoneVerified(String e164PhoneNumber) {
        return !TextUtils.isEmpty(verifiedPhoneNumber) && verifiedPhoneNumber.equals(e164PhoneNumber);
    }

    public synchronized void reset() {
        verifiedPhoneNumber = null;
    }
}
