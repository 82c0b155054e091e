package via.rider.frontend.entity.support.enums.trip;

/**
 * What an action in the in-trip support list does.
 */
public enum TripSupportActionType {
    OpenHelpCenter,
    OpenChat,
    OpenUrl,
    Call
}
