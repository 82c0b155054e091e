/*
 * Jackson matches these constants by their exact names, so renaming one stops that action's JSON
 * from reading.
 */
package via.rider.infra.entity.announcement;

/**
 * What tapping an announcement button does.
 */
public enum AnnouncementButtonAction {
    OK,
    DISMISS,
    OPEN_BILLING,
    OPEN_MAIL,
    OPEN_PROMO,
    OPEN_SUBSCRIPTION_FORM,
    OPEN_CAMERA_PERMISSION,
    RESEND_EMAIL,
    ACCEPT_TERMS_AND_CONDITIONS,
    CANCEL_PRESCHEDULED_RIDE
}
