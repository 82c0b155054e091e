package via.rider.managers;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.rider.configurations.AppConfiguration;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.utils.ObjectUtils;

/**
 * What the payment screens last learned, kept for the session: the payment methods offered, the
 * rider's own payment methods, the app configuration that decides how payments run, the service
 * polygons by id and the scheduling view of the open proposal.
 */
public class PaymentMethodsCache {

    private static PaymentMethodsCache instance;

    private List<PaymentMethodInfo> paymentMethods = new ArrayList<>();
    private List<PaymentMethodDetails> riderPaymentMethods = new ArrayList<>();
    private AppConfiguration appConfiguration;
    private Map<Integer, LocationPolygon> polygons = new HashMap<>();
    private WeakReference<ProposalPreschedulingView> proposalPreschedulingView = new WeakReference<>(null);

    private PaymentMethodsCache() {
    }

    public static synchronized PaymentMethodsCache getInstance() {
        if (instance == null) {
            instance = new PaymentMethodsCache();
        }
        return instance;
    }

    public synchronized void setPaymentMethods(@Nullable List<PaymentMethodInfo> paymentMethods) {
        this.paymentMethods = paymentMethods != null ? new ArrayList<>(paymentMethods) : new ArrayList<>();
    }

    public synchronized List<PaymentMethodInfo> getPaymentMethods() {
        return Collections.unmodifiableList(paymentMethods);
    }

    /**
     * Keeps the rider's payment methods from a new account answer.
     */
    public synchronized void update(@Nullable GetAccountResponse response) {
        List<PaymentMethodDetails> methods = ObjectUtils.resolveOrNull(() -> response.getRiderAccount().getPaymentMethodDetails());
        riderPaymentMethods = methods != null ? new ArrayList<>(methods) : new ArrayList<>();
    }

    public synchronized List<PaymentMethodDetails> getRiderPaymentMethods() {
        return Collections.unmodifiableList(riderPaymentMethods);
    }

    /**
     * Keeps the app configuration of a new rider configuration answer.
     */
    public synchronized void update(@Nullable GetRiderConfigurationResponse response) {
        appConfiguration = response != null ? response.getAppConfigurationMap() : null;
    }

    /**
     * Whether payments go through the web payment processor; false before any configuration.
     */
    public synchronized boolean isWebPaymentProcessor() {
        return appConfiguration != null && appConfiguration.isWebPaymentProcessor();
    }

    public synchronized void setPolygons(@Nullable Map<Integer, LocationPolygon> polygons) {
        this.polygons = polygons != null ? new HashMap<>(polygons) : new HashMap<>();
    }

    public synchronized Map<Integer, LocationPolygon> getPolygons() {
        return Collections.unmodifiableMap(polygons);
    }

    public synchronized void setProposalPreschedulingView(@Nullable ProposalPreschedulingView view) {
        proposalPreschedulingView = new WeakReference<>(view);
    }

    @Nullable
    public synchronized ProposalPreschedulingView getProposalPreschedulingView() {
        return proposalPreschedulingView.get();
    }
}
