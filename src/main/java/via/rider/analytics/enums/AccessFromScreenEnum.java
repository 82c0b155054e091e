/*
 * Pairs each screen constant with the fixed string sent for it. agreementInfoClickParameters, for
 * one, reads it through getValue as its access_from_screen value.
 */
package via.rider.analytics.enums;

/**
 * The screen an action was started from, as analytics logs report it ("access_from_screen").
 */
public enum AccessFromScreenEnum {
    Account("account"),
    Billing("billing"),
    Booking("booking"),
    InRide("in_ride"),
    Login("login"),
    MyNextJourneys("my_next_journeys"),
    NotAvailable("not_available"),
    Proposal("proposal"),
    RideCredit("ride_credit"),
    SchedulePicker("schedule_picker"),
    SetDropoff("set_dropoff"),
    SetPickup("set_pickup"),
    SideMenu("side_menu"),
    SignUp("sign_up"),
    SignUpInfo("sign_up_info"),
    SmsVerification("sms_verification"),
    SupportCenter("support_center"),
    ViaPass("via_pass"),
    ViaPassList("via_pass_list"),
    WaitForRide("wait_for_ride");

    /**
     * The string sent in place of the constant's name: InRide sends in_ride.
     */
    private final String value;

    AccessFromScreenEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
