package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the verification email was sent again, so the screens show "sent" instead of offering
 * to resend it.
 */
public class EmailVerificationRepository extends BaseRepository {

    private static final String EMAIL_VERIFICATION_PREFS = "via.rider.repository.EmailVerificationRepository.EMAIL_VERIFICATION_PREFS";
    private static final String KEY_EMAIL_RESENT = "via.rider.repository.EmailVerificationRepository.EMAIL_RESENT";

    public EmailVerificationRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, EMAIL_VERIFICATION_PREFS);
    }

    public boolean isEmailResent() {
        return getBoolean(KEY_EMAIL_RESENT, false);
    }

    public void setEmailResent(boolean emailResent) {
        setBoolean(KEY_EMAIL_RESENT, emailResent);
    }
}
