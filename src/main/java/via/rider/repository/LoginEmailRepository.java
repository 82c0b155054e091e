package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers the email of the last login and whether it came from an external identity login. It
 * is kept across log outs, so the login screens can offer it again.
 */
public class LoginEmailRepository extends BaseRepository {

    private static final String LOGIN_EMAIL_PREFS = "via.rider.repository.LoginEmailRepository.LOGIN_EMAIL_PREFS";
    private static final String KEY_LAST_LOGIN_EMAIL = "via.rider.repository.LoginEmailRepository.LAST_LOGIN_EMAIL";
    private static final String KEY_IS_IDM_LOGIN = "via.rider.repository.LoginEmailRepository.IS_IDM_LOGIN";

    public LoginEmailRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, LOGIN_EMAIL_PREFS);
    }

    public void save(String email) {
        setString(KEY_LAST_LOGIN_EMAIL, email);
    }

    public String getLastLoginEmail() {
        return getString(KEY_LAST_LOGIN_EMAIL, null);
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        setBoolean(KEY_IS_IDM_LOGIN, isIdmLogin);
    }

    public boolean isIdmLogin() {
        return getBoolean(KEY_IS_IDM_LOGIN, false);
    }
}
