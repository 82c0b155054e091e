/*
 * Keeps one GetShareConfigurationsResponse under a single key of its own preferences file. save
 * overwrites whatever was stored before through saveObject, and getSharingResponse reads it back
 * through getObject as the same class.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * The last share configuration (the rider's promo code and the texts to share it with).
 */
public class ShareConfigurationRepository extends BaseRepository {

    private static final String SHARE_CONFIGURATION_PREFS = "via.rider.repository.ShareConfigurationRepository.SHARE_CONFIGURATION_PREFS";
    private static final String KEY_SHARING_RESPONSE = "via.rider.repository.ShareConfigurationRepository.SHARING_RESPONSE";

    public ShareConfigurationRepository(Context context) {
        // Uses the application context when the given context has one, and otherwise the context
        // as passed, so the repository works either way.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, SHARE_CONFIGURATION_PREFS);
    }

    public void save(@Nullable GetShareConfigurationsResponse response) {
        saveObject(KEY_SHARING_RESPONSE, response);
    }

    @Nullable
    public GetShareConfigurationsResponse getSharingResponse() {
        return getObject(KEY_SHARING_RESPONSE, GetShareConfigurationsResponse.class);
    }
}
