/*
 * Re-sends the server requests whose answers depend on the city or the device language.
 * onLocaleChanged sends two requests: feature toggles and rider configuration. Each reads stored
 * credentials and the stored city id, and its answer is saved into a repository. fetchCityData
 * takes credentials, client info and city ids from the caller and passes each answer or error to a
 * CityDataListener instead of storing it. Every request is sent at once and answers through
 * lambdas. The code places no order on when those answers arrive or on which of them arrives
 * first.
 */
package via.rider.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetRiderConfigurationsRequest;
import via.rider.frontend.request.ServiceAreaRequest2;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.managers.ResponseManager;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Everything the server answers depends on the city and the device language: this fetches it
 * again when either changes (service areas, feature toggles, rider configuration, share
 * configuration and account).
 */
public final class LocaleChangeHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LocaleChangeHandler.class);

    /**
     * Answers of fetchCityData, one call per request that succeeded; onError for each that failed.
     */
    public interface CityDataListener {
        void onShareConfigurationsReceived(GetShareConfigurationsResponse response);

        void onAccountReceived(GetAccountResponse response);

        void onServiceAreaReceived(ServiceAreaResponse response);

        void onFeatureTogglesReceived(FeatureTogglesResponse response);

        void onRiderConfigurationReceived(GetRiderConfigurationResponse response);

        void onError(APIError errorResponse);
    }

    private LocaleChangeHandler() {
    }

    /**
     * The server's texts follow the device language, so the toggles and the configuration are
     * fetched again in the new one.
     */
    public static void onLocaleChanged(@NonNull Context context) {
        // The two requests are sent back to back and do not depend on each other, so one failing
        // does not stop the other.
        requestFeatureToggles(context);
        requestAppConfiguration(context);
    }

    public static void requestFeatureToggles(@NonNull Context context) {
        // When no credentials are stored, null is passed on and the request is still sent.
        AuthCredentials credentials = new CredentialsRepository(context).getCredentials().orElse(null);
        new FeatureTogglesRequest(credentials, getCityId(context), new ContextHelper(context).getClientInfo(),
                RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                response -> new FeatureToggleRepository(context).save(response),
                error -> logger.error("requestFeatureToggles failed", error))
                .setFailureInvestigation(new RequestFailureInvestigation(LocaleChangeHandler.class, "requestFeatureToggles"))
                .send();
    }

    public static void requestAppConfiguration(@NonNull Context context) {
        AuthCredentials credentials = new CredentialsRepository(context).getCredentials().orElse(null);
        // The repository is looked up before sending so that the success lambda and the error
        // lambda both use the same instance.
        RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(context);
        new GetRiderConfigurationsRequest(credentials, getCityId(context), new ContextHelper(context).getClientInfo(),
                response -> {
                    // The answer is saved before onConfigurationReceived is called, so the
                    // repository already holds it when notified.
                    repository.save(response);
                    repository.onConfigurationReceived();
                    new ResponseManager(context).setRiderConfiguration(response);
                },
                error -> {
                    logger.error("requestAppConfiguration failed", error);
                    // Failures that will still be retried are only logged; the repository hears
                    // about failure only once the retries are used up.
                    if (error.isFinishedRetries()) {
                        repository.onAllRetriesFailed();
                    }
                }, false)
                .setFailureInvestigation(new RequestFailureInvestigation(LocaleChangeHandler.class, "requestAppConfiguration"))
                .send();
    }

    public static void requestServiceArea(Long cityId, @NonNull ServiceAreaCallback callback, AuthCredentials credentials,
                                          ClientInfo clientInfo, @Nullable ErrorListener errorListener) {
        new ServiceAreaRequest2(credentials, cityId, clientInfo,
                callback::onServiceAreaReceived,
                error -> {
                    // Every failure is logged; it is forwarded only when the caller supplied an
                    // error listener.
                    logger.error("requestServiceArea failed", error);
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                })
                .setFailureInvestigation(new RequestFailureInvestigation(LocaleChangeHandler.class, "requestServiceArea"))
                .send();
    }

    public static void requestServiceAreas(Long cityId, @NonNull ServiceAreaCallback callback, AuthCredentials credentials,
                                           ClientInfo clientInfo, @Nullable ErrorListener errorListener) {
        // This does exactly what requestServiceArea does with the same arguments.
        requestServiceArea(cityId, callback, credentials, clientInfo, errorListener);
    }

    /**
     * Fetches what belongs to the city the rider is in. The rider configuration is fetched only
     * when asked, when there is no side menu yet or when the city changed.
     *
     * @param previousCityId the city id before the city request, to tell whether it changed
     */
    public static void fetchCityData(@Nullable AuthCredentials credentials, ClientInfo clientInfo, @Nullable Long previousCityId,
                                     Long cityId, @NonNull CityDataListener listener, boolean isMenuExists,
                                     boolean shouldFetchConfiguration, @Nullable LatLng latLng) {
        // One adapter serves all requests of a call, so onError can fire up to five times, once
        // per failed request, without saying which request failed.
        ErrorListener errorListener = listener::onError;
        // Without credentials the share configuration, account and service area requests are
        // skipped. The feature toggles, and possibly the configuration, are still sent with null
        // credentials.
        if (credentials != null) {
            new ShareConfigurationsRequest(credentials, cityId, clientInfo,
                    listener::onShareConfigurationsReceived, errorListener).send();
            new GetAccountRequest(credentials, cityId, clientInfo, false,
                    listener::onAccountReceived, errorListener).send();
            new ServiceAreaRequest2(credentials, cityId, clientInfo,
                    listener::onServiceAreaReceived, errorListener).send();
        }
        new FeatureTogglesRequest(credentials, cityId, clientInfo, RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                listener::onFeatureTogglesReceived, errorListener).send();

        // Objects.equals treats two nulls as equal. So previousCityId null with cityId 5 counts as
        // a change, while both null does not.
        boolean cityChanged = !Objects.equals(previousCityId, cityId);
        // For example, with shouldFetchConfiguration false, a menu present and the city going from
        // 5 to 5, the configuration is not fetched. Going from 5 to 7, it is fetched.
        if (shouldFetchConfiguration || !isMenuExists || cityChanged) {
            logger.debug("fetchCityData: configuration for city " + cityId + " near " + latLng);
            // The final flag is true only when no side menu exists yet.
            new GetRiderConfigurationsRequest(credentials, cityId, clientInfo,
                    listener::onRiderConfigurationReceived, errorListener, !isMenuExists)
                    .setFailureInvestigation(new RequestFailureInvestigation(LocaleChangeHandler.class, "fetchCityData"))
                    .send();
        }
    }

    @Nullable
    private static Long getCityId(@NonNull Context context) {
        // The city id may be null; callers pass it to the requests unchanged.
        return new CityRepository(context).getCity().getCityId();
    }
}
