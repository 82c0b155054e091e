/*
 * Post-signup work and account loading for the signup flow. onCreateAccountResponse stores
 * credentials, a first-time help-info record and an optional local photo for the new account. It
 * also sets the user id on each configured analytics framework, saves the login email and IDM
 * flag, then starts feature-toggle and app-configuration requests without waiting for them.
 * loadAccountAndServiceAreas wraps the account request and the service-area request as
 * observables, each storing its response in an app repository before emitting it. It zips them so
 * the callback gets both results as one pair on the main thread, or null if either fails. The
 * class keeps no fields; loggers and repositories come from the caller.
 */
package via.rider.model.viewModel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.ViewModel;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leanplum.Leanplum;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.app.provider.AppRepositories;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.SerializableUserPhoto;
import via.rider.preferences.events.WavToggleEvent;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.LocaleChangeHandler;
import via.rider.util.MParticleUtils;
import via.rider.util.ServiceAreaCallback;
import via.statemachine.utils.ActionCallback;

import via.rider.tracking.AnalyticsTracker;

public class SignupViewModel extends ViewModel {

    /**
     * Turns the callback-based service-area request into an Observable that subscribes on the IO
     * scheduler and delivers on the main thread.
     */
    @SuppressLint("CheckResult")
    private Observable<ServiceAreaResponse> getServiceAreas(AuthCredentials authCredentials,
                                                   Long accountId, ClientInfo clientInfo,
                                                   ViaLogger logger) {
        // fromPublisher hands the subscriber to fetchServiceAreas, which pushes only onNext or
        // onError into it.
        return Observable.<ServiceAreaResponse>fromPublisher(emitter -> fetchServiceAreas(
                accountId,
                logger,
                authCredentials,
                clientInfo,
                emitter)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("CheckResult")
    private Observable<GetAccountResponse> getAccount(AuthCredentials authCredentials,
                                             Long accountId, ClientInfo clientInfo,
                                             ViaLogger logger) {
        // The success callback stores the account in the session manager before emitting, so the
        // session already holds it when the zipped pair reaches the caller.
        return Observable.<GetAccountResponse>fromPublisher(emitter -> (new GetAccountRequest(
                        authCredentials,
                        accountId, clientInfo,
                        false,
                        response -> {
                            logger.debug("Got user account response");
                            AppRepositories.getInstance().getSessionManager().setAccountResponse(response);
                            emitter.onNext(response);
                        },
                        error -> {
                            // A failed account request is sent to the subscriber as an error,
                            // which makes the zip in loadAccountAndServiceAreas fail as well.
                            logger.error("unable to get user account", error);
                            emitter.onError(error);
                        }))
                        .send()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings("CheckReturnValue")
    private void fetchServiceAreas(Long accountId, ViaLogger logger,
                                   AuthCredentials authCredentials, ClientInfo clientInfo,
                                   Subscriber<? super ServiceAreaResponse> emitter) {
        // On success the response is stored in the polygons repository before it is emitted; on
        // failure the error goes to the subscriber.
        LocaleChangeHandler.requestServiceAreas(
                accountId,
                new ServiceAreaCallback() {
                    @Override
                    public void onServiceAreaReceived(ServiceAreaResponse response) {
                        logger.debug("Got service area response");
                        AppRepositories.getInstance().getPolygonsRepository().updateServiceAreasResponse(response);
                        emitter.onNext(response);
                    }
                },
                authCredentials,
                clientInfo,
                error -> {
                    logger.error("unable to get service areas", error);
                    emitter.onError(error);
                });
    }

    /**
     * The activity passed as defaultLocations is the context for the mParticle login. The intent
     * supplies the selected image path and the IDM-login flag.
     */
    public void onCreateAccountResponse(
            BaseRiderActivity defaultLocations,
            CreateAccountResponse response,
            CredentialsRepository credentialsRepository,
            UserHelpInfoRepository userHelpInfoRepository,
            LoginEmailRepository loginEmailRepository,
            Intent intent,
            ViaLogger logger,
            UserPhotoRepository userPhotoRepository) {

        // Every account-specific step below needs the who-am-I id; the steps after this block each
        // check their own conditions.
        if (response != null && response.getWhoAmI() != null) {

            credentialsRepository.saveCredentials(response.getWhoAmI().getId(),
                    response.getWhoAmI().getAuthToken());

            // A help-info record is created only for an account that has none, with the
            // waive-surcharge threshold marked as not shown.
            if (userHelpInfoRepository.getUserHelpInfoById(response.getWhoAmI().getId()) == null) {
                SerializableUserHelpInfo userHelpInfo = new SerializableUserHelpInfo(response.getWhoAmI().getId());
                userHelpInfo.setWaiveSurchargeThresholdShown(false);
                userHelpInfoRepository.add(userHelpInfo);
            }
            // Save user photo locally if needed
            String imagePath = intent.getStringExtra("selected_image");
            // Stored only when the intent carried a non-empty selected_image path, keyed by the
            // new account id.
            if(!TextUtils.isEmpty(imagePath)) {
                userPhotoRepository.add(
                        new SerializableUserPhoto(
                                response.getWhoAmI().getId(),
                                imagePath));
            }
            // MParticle
            MParticleUtils.loginToMParticle(defaultLocations,
                    MParticleLoginType.SIGNUP,
                    response.getRiderAccount().getRiderProfile().getContact().getEmail(),
                    response.getWhoAmI().getId().toString(),
                    "signup_info_screen");

            // The AppsFlyer customer id is set only when that framework is configured.
            if (ConfigManager.FrameworksConfig.hasAppsFlyer()) {
                AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(response.getWhoAmI().getId()));
            }

        }
        // Set even when the response is null; an absent extra gives false.
        loginEmailRepository.setIsIdmLogin(
                intent.getBooleanExtra(
                        "is_idm_login_extra",
                        false));

        if (response != null && response.getRiderAccount() != null) {
            // The email saved is the contact email from the response's rider profile.
            loginEmailRepository.save(response.getRiderAccount().getRiderProfile().getContact().getEmail());
        }

        // forceContentUpdate runs whenever Leanplum is configured, even without an account id;
        // setUserId runs only when there is one.
        if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            if (response != null && response.getWhoAmI() != null) {
                Leanplum.setUserId(String.valueOf(response.getWhoAmI().getId()));
                logger.debug("onCreateAccountResponse() Leanplum.setUserId(" + response.getWhoAmI().getId() + ")");
            }

            Leanplum.forceContentUpdate();
        }
        // The Firebase user id is set only when that kit is configured and the response has a
        // who-am-I id.
        if (ConfigManager.FrameworksConfig.hasFirebaseMpKit() && response != null && response.getWhoAmI() != null) {
            FirebaseAnalytics.getInstance(ViaRiderApplication.getInstance()).setUserId(String.valueOf(response.getWhoAmI().getId()));
            logger.debug("onCreateAccountResponse() FirebaseAnalytics.setUserId(" + response.getWhoAmI().getId() + ")");
        }
        logger.debug("Signup: OnCreateAccountResponse, Start MapActivity");
        // A non-empty WAV message in the response tracks a WavToggleEvent with both flags true.
        if (response != null && !TextUtils.isEmpty(response.getWavMessage())) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new WavToggleEvent(true, true));
        }
        logger.debug("Signup: make async FTs request after adding PM");
        // These requests run without blocking, so this method returns before the toggles or
        // configuration arrive.
        LocaleChangeHandler.requestFeatureToggles(ViaRiderApplication.getInstance());
        LocaleChangeHandler.requestAppConfiguration(ViaRiderApplication.getInstance());
    }

    /**
     * Sends both requests and hands the callback one result: the account and service-area
     * responses as a pair, or null.
     */
    @SuppressLint("CheckResult")
    public void loadAccountAndServiceAreas(AuthCredentials authCredentials, Long accountId,
                                           ClientInfo clientInfo, ViaLogger logger,
                                           ActionCallback<Pair<GetAccountResponse,
                                                   ServiceAreaResponse>> callback) {
        // zip waits for one item from each source and pairs them in argument order, account first.
        // Each source subscribes on its own IO thread, so the two requests run concurrently.
        Observable.zip(
                getAccount(authCredentials, accountId, clientInfo, logger),
                getServiceAreas(authCredentials, accountId, clientInfo, logger),
                (response, response1) -> {
                    logger.debug("Responses received");
                    return new Pair<>(response, response1);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    logger.debug("Handle received responses");
                    callback.call(pair);
                }, error -> {
                    logger.error("Unable to receive responses", error);
                    // An error from either request reaches the callback as null, so callers must
                    // handle a null pair.
                    callback.call(null);
                });
    }
}
