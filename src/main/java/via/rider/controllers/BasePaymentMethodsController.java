/*
 * Forwards payment-method display calls to the PaymentMethodsView held by the RideViewController
 * base, and acts as the callback for an account request. The show variants differ only in the
 * enabled state and the flags passed to showPaymentMethods. The in-ride flag comes from whether
 * the ride repository holds a ride id; it is forced to true for proposals and to false for the
 * not-in-ride variant. A successful account response stops loading, enables the view and stores
 * the response in the session manager, while an error stops loading and disables the view.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.callbacks2.GetAccountCallback;
import via.rider.components.map.PaymentMethodsView;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public abstract class BasePaymentMethodsController<T extends PaymentMethodsView> extends RideViewController<T> implements GetAccountCallback {
    private static final ViaLogger logger = ViaLogger.getLogger(BasePaymentMethodsController.class);

    public BasePaymentMethodsController(T view) {
        super(view);
    }

    public void dismissView() {
        getView().dismiss();
    }

    public boolean isViewShowing() {
        return getView().isShowing();
    }

    public void setPaymentMethodListener(View.OnClickListener listener) {
        getView().setPaymentMethodClickListener(listener);
    }

    public void setViewEnabled(boolean enabled) {
        getView().setViewEnabled(enabled);
    }

    public void setProfileClickListener(View.OnClickListener listener) {
        getView().setProfileSelectionClickListener(listener);
    }

    public void resetView() {
        getView().reset();
    }

    public void showPaymentMethodsInRide(boolean showProfile, boolean showCorpProfile, boolean inRide) {
        logger.debug("showPaymentMethods setViewEnabled: true");
        getView().setViewEnabled(true);
        // The third flag is true only while rideRepository has a ride id, so the same call shows a
        // different layout before and after a ride is booked.
        getView().showPaymentMethods(true, showProfile, rideRepository.getRideId().isPresent(), showCorpProfile, inRide);
    }

    public void showPaymentMethodsWithEnabled(boolean showProfile, boolean showCorpProfile, boolean inRide, boolean enabled) {
        logger.debug("showPaymentMethods setViewEnabled: true");
        // Unlike showPaymentMethodsInRide, the enabled state comes from the caller instead of
        // always being true.
        getView().setViewEnabled(enabled);
        getView().showPaymentMethods(true, showProfile, rideRepository.getRideId().isPresent(), showCorpProfile, inRide);
    }

    public void showPaymentMethodsForProposal(boolean enabled) {
        logger.debug("showPaymentMethodsForProposal setViewEnabled: " + !enabled);
        // The argument is inverted: showPaymentMethodsForProposal(true) disables the view and logs
        // "setViewEnabled: false".
        getView().setViewEnabled(!enabled);
        getView().showPaymentMethods(true, false, true, true, false);
    }

    public void showPaymentMethodsNotInRide(boolean showProfile, boolean showCorpProfile, boolean inRide) {
        logger.debug("showPaymentMethodsNotInRide setViewEnabled: true");
        getView().setViewEnabled(true);
        // The in-ride flag is fixed to false here, whatever the ride repository holds.
        getView().showPaymentMethods(true, showProfile, false, showCorpProfile, inRide);
    }

    public void setLoading(boolean loading) {
        getView().showLoading(loading);
    }

    @Override
    public void onSuccess(GetAccountResponse response) {
        logger.debug("PROFILES, onGetAccountResponse, BasePaymentMethodsController");
        setLoading(false);
        getView().setViewEnabled(true);
        // The stored response is what other code reads back through getAccountResponse, for
        // example to fill the chat visitor info in ZendeskSupportActionsController.
        ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);
    }

    @Override
    public void onError(APIError error) {
        logger.debug("PROFILES, onGetAccountError, BasePaymentMethodsController");
        setLoading(false);
        // On failure the view stays disabled until a later success or an explicit setViewEnabled
        // call.
        getView().setViewEnabled(false);
    }
}
