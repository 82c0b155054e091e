/*
 * Stores the latest account response under a single key in its own preferences store, using
 * BaseRepository's saveObject and getObject. Writing it to disk keeps the response available after
 * the process restarts.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the last account response on disk, so it is still there after the process restarts.
 */
public class AccountResponseRepository extends BaseRepository {

    private static final String ACCOUNT_RESPONSE_PREFS = "via.rider.repository.AccountResponseRepository.ACCOUNT_RESPONSE_PREFS";
    private static final String KEY_ACCOUNT_RESPONSE = "via.rider.repository.AccountResponseRepository.ACCOUNT_RESPONSE";

    public AccountResponseRepository(Context context) {
        // The application context is used when there is one; the given context is used only when
        // it has no application context.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, ACCOUNT_RESPONSE_PREFS);
    }

    public void save(@Nullable GetAccountResponse accountResponse) {
        // Each save replaces the response saved before it under the same key; null is passed on as
        // it is.
        saveObject(KEY_ACCOUNT_RESPONSE, accountResponse);
    }

    @Nullable
    public GetAccountResponse getAccountResponse() {
        return getObject(KEY_ACCOUNT_RESPONSE, GetAccountResponse.class);
    }
}
