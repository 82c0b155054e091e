package via.rider.model;

/**
 * Why the rider's phone number is being verified: while creating a profile, while editing it, or
 * when logging in from the phone number screen. Passed to the verification screen as an extra.
 */
public enum PhoneVerificationFlow {
    CREATE_PROFILE("create_profile"),
    EDIT_PROFILE("edit_profile"),
    PHONE_NUMBER_SCREEN("phone_number_screen");

    private final String value;

    PhoneVerificationFlow(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
