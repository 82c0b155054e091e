/*
 * Base for controllers bound to a BaseLayoutView. It keeps the view, an enabled flag and a set of
 * repositories that the constructor builds from the application context, so subclasses such as
 * BasePaymentMethodsController can read ride and credential state directly. It also offers helpers
 * to show, hide and test the view, to log analytics events and to post events on the application's
 * event bus, which BaseController registers subscribers on.
 */
package via.rider.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.map.BaseLayoutView;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.app.provider.AppRepositories;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideRepository;

/**
 * The view may be null. Only hideView, showView and isViewVisible check for it; other getView
 * callers do not.
 */
public class RideViewController<T extends BaseLayoutView> extends BaseController {
    private static final ViaLogger logger = ViaLogger.getLogger(RideViewController.class);

    /**
     * Set once in the constructor and never replaced, so getView returns the same instance for the
     * controller's lifetime.
     */
    private T view;
    /**
     * Starts as true and changes only through setEnabled; nothing shown here reads it apart from
     * isEnabled.
     */
    private boolean enabled = true;

    protected CredentialsRepository credentialsRepository;
    protected FavoritesAddressRepository favoritesAddressRepository;
    protected AddressHistoryRepository addressHistoryRepository;
    protected CityRepository cityRepository;
    protected RideRepository rideRepository;
    protected FeatureToggleRepository featureToggleRepository;

    /**
     * Each controller builds its own repository instances, except favorites, which comes from the
     * shared AppRepositories provider.
     */
    public RideViewController(T view) {
        super();
        this.view = view;

        credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
        favoritesAddressRepository = AppRepositories.getInstance().getFavoritesAddressRepository();
        addressHistoryRepository = new AddressHistoryRepository(getContext());
        cityRepository = new CityRepository(getContext());
        rideRepository = new RideRepository(getContext());
        featureToggleRepository = new FeatureToggleRepository(getContext());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Always the application object, never an activity, so the repositories and resources are
     * independent of any screen's lifecycle.
     */
    protected Context getContext() {
        return ViaRiderApplication.getInstance();
    }

    protected Optional<AuthCredentials> getCredentials() {
        return credentialsRepository.getCredentials();
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    public T getView() {
        return view;
    }

    public void hideView() {
        // The view is logged before the null check, so a missing view still shows up in the log as
        // "null".
        logger.debug("RideView: hideView(): " + view);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isViewVisible() {
        // Returns false for a null view, and also for INVISIBLE as well as GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected void logAnalyticsEvent(String eventName, @NonNull MParticle.EventType eventType, @Nullable Map<String, String> eventProperties) {
        AnalyticsLogger.logCustomProperty(eventName, eventType, eventProperties);
    }

    /**
     * Posts to the same bus that registerEventBus subscribes controllers to.
     */
    protected void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showView() {
        logger.debug("RideView: showView(): " + view);
        if (view != null) {
            // VISIBLE is exactly what isViewVisible tests for after this call.
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hook that subclasses can override to react to visibility changes.
     */
    public void onVisibilityChanged(boolean isVisible) {

    }

}
