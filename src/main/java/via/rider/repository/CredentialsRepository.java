package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/**
 * Keeps the signed-in rider's id and auth token, and the chat account key and push token, in its
 * own preferences file. drop() on log out removes them all.
 */
public class CredentialsRepository extends BaseRepository {

    private static final String CREDENTIALS_PREFS = "via.rider.repository.CredentialsRepository.CREDENTIALS_PREFS";
    private static final String KEY_RIDER_ID = "via.rider.repository.CredentialsRepository.RIDER_ID";
    private static final String KEY_AUTH_TOKEN = "via.rider.repository.CredentialsRepository.AUTH_TOKEN";
    private static final String KEY_ACCOUNT_TYPE = "via.rider.repository.CredentialsRepository.ACCOUNT_TYPE";
    private static final String KEY_ZOPIM_CHAT_ACCOUNT_KEY = "via.rider.repository.CredentialsRepository.ZOPIM_CHAT_ACCOUNT_KEY";
    private static final String KEY_ZOPIM_CHAT_PUSH_TOKEN = "via.rider.repository.CredentialsRepository.ZOPIM_CHAT_PUSH_TOKEN";

    private static final long NO_RIDER_ID = -1L;
    /**
     * Every account that signs in through this app is a rider account.
     */
    private static final String ACCOUNT_TYPE_RIDER = "rider";

    public CredentialsRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, CREDENTIALS_PREFS);
    }

    public void saveCredentials(Long riderId, String authToken) {
        setLong(KEY_RIDER_ID, riderId != null ? riderId : NO_RIDER_ID);
        setString(KEY_AUTH_TOKEN, authToken);
        setString(KEY_ACCOUNT_TYPE, ACCOUNT_TYPE_RIDER);
    }

    /**
     * Present only when both a rider id and an auth token are stored.
     */
    public Optional<AuthCredentials> getCredentials() {
        Long riderId = getRiderId();
        String authToken = getString(KEY_AUTH_TOKEN, null);
        if (riderId == null || authToken == null || authToken.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new AuthCredentials(riderId, getString(KEY_ACCOUNT_TYPE, ACCOUNT_TYPE_RIDER), authToken));
    }

    @Nullable
    public Long getRiderId() {
        long riderId = getLong(KEY_RIDER_ID, NO_RIDER_ID);
        return riderId == NO_RIDER_ID ? null : riderId;
    }

    /**
     * A rider is new on this device while no credentials are stored.
     */
    public boolean isNewUser() {
        return !getCredentials().isPresent();
    }

    public String getZopimChatAccountKey() {
        return getString(KEY_ZOPIM_CHAT_ACCOUNT_KEY, null);
    }

    public void setZopimChatAccountKey(String accountKey) {
        setString(KEY_ZOPIM_CHAT_ACCOUNT_KEY, accountKey);
    }

    public String getZopimChatPushToken() {
        return getString(KEY_ZOPIM_CHAT_PUSH_TOKEN, null);
    }

    public void setZopimChatPushToken(String pushToken) {
        setString(KEY_ZOPIM_CHAT_PUSH_TOKEN, pushToken);
    }
}
