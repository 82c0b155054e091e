/*
 * Runs a chain of network requests that collects pickup and drop-off timeslots into a shared
 * repository. requestPreschedulingTimeslots first looks up the city for the drop-off point. If the
 * V3 toggle is on, it then asks which timeslot methods are supported; otherwise it uses a single
 * null method. One timeslot request is sent per method, and each response is stored in the
 * repository map keyed by method. When the map holds one entry per method, the callback gets ready
 * or error, and the flags are reset. The singleton keeps the shared state between steps:
 * credentials, client info, the listener, the cancelled and in-progress flags, and the last
 * request of each kind.
 */
package via.rider.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import via.rider.activities.BaseMapActivity;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest;
import via.rider.frontend.request.GetPrescheduledTimeslotsRequest;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ContextHelper;
import via.rider.util.login.LoginNavigator;

public class PreschedulingTimeslotsManager {

    /**
     * Shared singleton store. Supported methods, booking types and the per-method response map
     * live there rather than in this manager.
     */
    private PreschedulingTimeslotsRepository repository;

    /**
     * Holds the GetCityRequest that starts each chain.
     */
    private GetCityRequest bookingRequest;
    /**
     * Holds the request for supported timeslot methods.
     */
    private GetPrescheduledTimeslotsMethodsRequest cityRequest;
    /**
     * Holds a per-method timeslot request; each method's request replaces the previous one here.
     */
    private GetPrescheduledTimeslotsRequest timeslotsMethodsRequest;

    /**
     * Loaded from CredentialsRepository at the start of each run. Later steps call get() on it,
     * and they are only reached after the presence check.
     */
    private Optional<AuthCredentials> credentials;
    private ClientInfo clientInfo;
    /**
     * cancel sets cancelled only while inProgress is true. It stops the per-method loop and
     * suppresses onTimeslotsReady, but not onTimeslotsError.
     */
    private boolean cancelled;
    private boolean inProgress;

    /**
     * Set by requestPreschedulingTimeslots and kept until the next such call.
     */
    private PreschedulingCallback listener;

    private static PreschedulingTimeslotsManager instance;

    private PreschedulingTimeslotsManager() {
        repository = PreschedulingTimeslotsRepository.getInstance();
    }

    /**
     * Created on first use; every caller shares the one instance and its state.
     */
    public static PreschedulingTimeslotsManager getInstance() {
        if (instance == null) {
            instance = new PreschedulingTimeslotsManager();
        }

        return instance;
    }

    /**
     * Marks a running chain so that late responses will not report ready, then cancels each stored
     * request that is not null.
     */
    public void cancel() {
        if (inProgress) {
            cancelled = true;
        }
        cancelRequest(bookingRequest);
        cancelRequest(cityRequest);
        cancelRequest(timeslotsMethodsRequest);
    }
    
    private void cancelRequest(BaseRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Clears old responses first so the completion count in storeResponse starts from zero.
     * Without credentials the user is sent to login and no callback fires.
     */
    public void requestPreschedulingTimeslots(
            BaseMapActivity baseMapActivity,
            LatLng pickup,
            LatLng dropoff,
            PreschedulingCallback preschedulingCallback) {

        listener = preschedulingCallback;

        inProgress = true;
        cancelled = false;
        repository.getResponseMap().clear();

        loadCredentials(baseMapActivity);

        //We can't send prescheduling timeslots without credentials.
        if (!credentials.isPresent()) {
            LoginNavigator.navigateToLogin(baseMapActivity);
            return;
        }

        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(baseMapActivity);

        // City lookup by drop-off point and the activity's city id. Success continues in
        // handleCityResponse, and an error ends the run through notifyError.
        bookingRequest = new GetCityRequest(dropoff, baseMapActivity.getCityId(), clientInfo, credentials.get(),
                response -> handleCityResponse(featureToggleRepository, pickup, dropoff, response),
                this::notifyError
        );

        bookingRequest.send();
    }

    /**
     * Each response is stored under the method it was requested for, which is how storeResponse
     * counts completed methods.
     */
    private void requestTimeslots(String method, Long cityId, LatLng pickup, LatLng dropoff) {

        timeslotsMethodsRequest = new GetPrescheduledTimeslotsRequest(credentials.get(), cityId, clientInfo,
                pickup, dropoff, method, response -> handleTimeslotsResponse(method, response), this::notifyError);

        timeslotsMethodsRequest.send();
    }

    private void handleTimeslotsResponse(String method, PrescheduledTimeslotsResponse response) {
        //Put the result into the repository
        storeResponse(method, response);
    }

    /**
     * Reports the error even after a cancel, then clears both flags.
     */
    private void notifyError(APIError error) {
        if (listener != null) {
            listener.onTimeslotsError(error);
        }

        reset();
    }

    /**
     * A null or empty method list ends the run with a blank APIError. The cancelled flag is
     * checked before each send, so a cancel stops requests not yet sent, while requests already
     * sent can still answer.
     */
    private void requestTimeslotsForMethods(Long cityId, LatLng pickup, LatLng dropoff) {
        List<String> timeslotMethods = repository.getSupportedTimeslotMethods();

        if (timeslotMethods == null || timeslotMethods.isEmpty()) {
            notifyError(new APIError());
            return;
        }

        //Requesting timeslots for every supported timeslot-method
        for (int i = 0; i < timeslotMethods.size(); i++) {
            if (cancelled) {
                reset();
                break;
            }
            requestTimeslots(timeslotMethods.get(i), cityId, pickup, dropoff);

        }
    }

    /**
     * Reads the city id from the response. The V3 toggle then decides between asking the server
     * which methods to use and making a single default request.
     */
    private void handleCityResponse(FeatureToggleRepository toggleRepository, LatLng pickup, LatLng dropoff, GetCityResponse response) {
        Long cityId = response.getCityInfo().getCityId();

        if (toggleRepository.isPreschedulingV3Enabled()) {
            //Beginning of the chain
            //Trying to fetch supported timeslot-methods
            cityRequest = new GetPrescheduledTimeslotsMethodsRequest(credentials.get(), cityId, clientInfo,
                    pickup, dropoff, response1 -> handleCityMethodsResponse(cityId, pickup, dropoff, response1), this::notifyError);

            cityRequest.send();
        } else {
            fetchDefaultTimeslots(cityId, pickup, dropoff);
        }
    }

    private void handleCityMethodsResponse(Long cityId, LatLng pickup, LatLng dropoff, PrescheduledTimeslotsMethodsResponse response) {
        handleMethodsResponse(response, cityId, pickup, dropoff);
    }

    /**
     * Seeds the method list with one null entry. Exactly one timeslot request then goes out with a
     * null method, and its response is stored under a null key, which LinkedHashMap accepts;
     * completion then needs just that one response.
     */
    private void fetchDefaultTimeslots(Long cityId, LatLng pickup, LatLng dropoff) {
        repository.setSupportedTimeslotMethods(
                new ArrayList<String>() {
                    {
                        add(null);
                    }
                }
        );

        requestTimeslotsForMethods(cityId, pickup, dropoff);
    }

    /**
     * Variant that stops after the methods request and hands its response to the caller's
     * listeners instead of the callback. It neither replaces listener nor clears cancelled. With
     * the V3 toggle off, nothing is sent and neither listener fires.
     */
    public void requestTimeslotsWithListener(BaseMapActivity baseMapActivity, LatLng pickup,
            LatLng dropoff, ResponseListener<PrescheduledTimeslotsMethodsResponse> responseListener, ErrorListener errorListener) {

        inProgress = true;
        repository.getResponseMap().clear();

        loadCredentials(baseMapActivity);

        //We can't send prescheduling timeslots without credentials.
        if (!credentials.isPresent()) {
            LoginNavigator.navigateToLogin(baseMapActivity);
            return;
        }

        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(baseMapActivity);

        if (featureToggleRepository.isPreschedulingV3Enabled()) {

            bookingRequest = new GetCityRequest(dropoff, baseMapActivity.getCityId(), clientInfo, credentials.get(),
                    response -> requestTimeslotsWithListener(pickup, dropoff, responseListener, errorListener, response), errorListener
            );

            bookingRequest.send();
        }
    }

    private void requestTimeslotsWithListener(LatLng pickup, LatLng dropoff, ResponseListener responseListener,
            ErrorListener errorListener, GetCityResponse cityResponse) {

        Long cityId = cityResponse.getCityInfo().getCityId();

        cityRequest = new GetPrescheduledTimeslotsMethodsRequest(credentials.get(), cityId, clientInfo,
                pickup, dropoff, response -> handleListenerResponse(responseListener, response), errorListener);

        cityRequest.send();
    }

    /**
     * The repository is updated before the caller's listener runs, so the listener can read the
     * new booking types and methods.
     */
    private void handleListenerResponse(ResponseListener responseListener, PrescheduledTimeslotsMethodsResponse response) {
        applyMethodsResponse(response);
        responseListener.onResponse(response);
    }

    /**
     * Completion is detected by counting: the run ends once the map holds one entry per supported
     * method, and a response with no opening timestamps counts as failed. Example with methods [A,
     * B]: A arrives, size is 1 of 2, so it waits; B arrives, size is 2. If only A is empty,
     * errorCount is 1 of 2 and ready fires; if both are empty, errorCount is 2 and an error is
     * reported. A repeated method overwrites its entry without raising the size.
     */
    private void storeResponse(String method, PrescheduledTimeslotsResponse response) {
        LinkedHashMap<String, PrescheduledTimeslotsResponse> timeslotsResponseMap = repository.getResponseMap();
        timeslotsResponseMap.put(method, response);

        //Notifying on success only when all the requests have returned.
        if (timeslotsResponseMap.size() == repository.getSupportedTimeslotMethods().size()) {
            int errorCount = 0;
            if (!timeslotsResponseMap.isEmpty()) {
                for (PrescheduledTimeslotsResponse prescheduledTimeslotsResponse : timeslotsResponseMap.values()) {
                    if (ListUtils.isEmpty(prescheduledTimeslotsResponse.getTimeslotOpeningTs())) {
                        errorCount++;
                    }
                }
            }

            if (timeslotsResponseMap.size() == errorCount) {
                notifyError(new APIError());
            } else if (!cancelled) {
                listener.onTimeslotsReady();
            }
            reset();
        }
    }

    private void loadCredentials(BaseMapActivity baseMapActivity) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(baseMapActivity);
        credentials = credentialsRepository.getCredentials();

        clientInfo = new ContextHelper(baseMapActivity).getClientInfo();
    }

    /**
     * requestTimeslotsForMethods and the completion count in storeResponse later read the values
     * stored here.
     */
    private void applyMethodsResponse(PrescheduledTimeslotsMethodsResponse response) {
        repository.setBookingTypes(response.getBookingTypes());
        repository.setSupportedTimeslotMethods(response.getSupportedTimeslotsMethods());
    }

    /**
     * When immediate booking is the only type, the run finishes right after the methods response,
     * with no timeslot requests.
     */
    private void handleMethodsResponse(PrescheduledTimeslotsMethodsResponse response, Long cityId, LatLng pickup, LatLng dropoff) {

        //Applying the response data to the repository
        applyMethodsResponse(response);

        //If the only booking-type is immediate, there is no reason to perform any further timeslots request
        if (repository.isOnlyImmediateBookingType()) {
            if (!cancelled) {
                listener.onTimeslotsReady();
            }

            reset();
        } else {
            //Proceeding into timeslot's request, we got here only if we have non-immediate booking-type
            requestTimeslotsForMethods(cityId, pickup, dropoff);
        }
    }

    /**
     * Clears both flags. This runs after an error, after a completion, after all responses are stored,
     * and when the request loop stops on cancel.
     */
    public void reset() {
        cancelled = false;
        inProgress = false;
    }

    /**
     * Result callback for requestPreschedulingTimeslots. onTimeslotsError covers request errors,
     * an empty method list, and every response lacking opening timestamps.
     */
    public interface PreschedulingCallback {
        void onTimeslotsReady();

        void onTimeslotsError(APIError error);
    }
}
