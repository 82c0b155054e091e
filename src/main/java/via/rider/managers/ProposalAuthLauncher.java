package via.rider.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.callbacks.ShareConfigListener;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.repository.CityRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.ContextHelper;

/**
 * Loads the signed-in rider's share configuration (promo code, share texts, referral and follow-us
 * options) and keeps it in ShareConfigurationRepository for the screens that show it.
 */
public class ProposalAuthLauncher {

    /**
     * @param forceRefresh false answers with the stored configuration when there is one; true
     *                     always asks the server
     * @param listener     may be null when the configuration is only to be stored
     */
    public void loadShareConfigurations(@NonNull Context context, @Nullable AuthCredentials credentials, boolean forceRefresh,
                                        @Nullable ShareConfigListener listener) {
        ShareConfigurationRepository repository = new ShareConfigurationRepository(context);
        GetShareConfigurationsResponse stored = repository.getSharingResponse();
        if (!forceRefresh && stored != null) {
            if (listener != null) {
                listener.onShareConfigLoaded(stored);
            }
            return;
        }
        if (credentials == null) {
            if (listener != null) {
                listener.onShareConfigError(new IllegalStateException("No credentials to load the share configuration"));
            }
            return;
        }
        new ShareConfigurationsRequest(credentials, new CityRepository(context).getCity().getCityId(),
                new ContextHelper(context).getClientInfo(),
                response -> {
                    repository.save(response);
                    if (listener != null) {
                        listener.onShareConfigLoaded(response);
                    }
                },
                error -> {
                    if (listener != null) {
                        listener.onShareConfigError(error);
                    }
                })
                .setFailureInvestigation(new RequestFailureInvestigation(ProposalAuthLauncher.class, "loadShareConfigurations"))
                .send();
    }

    /**
     * The configuration stored by an earlier load, for when the server can't be reached.
     */
    public void loadFallbackShareConfigurations(@NonNull Context context, @Nullable AuthCredentials credentials, boolean forceRefresh,
                                                @NonNull ShareConfigListener listener) {
        GetShareConfigurationsResponse stored = new ShareConfigurationRepository(context).getSharingResponse();
        if (stored != null) {
            listener.onShareConfigLoaded(stored);
        } else {
            listener.onShareConfigError(new IllegalStateException("No stored share configuration"));
        }
    }
}
