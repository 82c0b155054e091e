package via.rider.ui.dialogs;

/**
 * The announcement that asks the rider to verify their email before booking: its buttons resend
 * the email or open the mail app, and it can be closed.
 */
public class EmailVerificationAnnouncementData extends AnnouncementDialogData {

    public static Builder builder() {
        return new Builder(new EmailVerificationAnnouncementData());
    }
}
