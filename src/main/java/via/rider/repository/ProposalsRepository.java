/*
 * Builds and sends the ride-proposal network requests. These cover fetching proposals, validating
 * and booking prescheduled or recurring rides, accepting a proposal, recording
 * terms-and-conditions approval and fetching a price breakdown. Request data comes from the
 * state-machine payloads passed in and from shared repositories such as notes, ride schedule and
 * timeslot settings, and results reach callers only through the given listeners. The static
 * sSentRequests map tracks one in-flight request per class, here the get-proposals and
 * validate-prescheduled requests, so they can be cancelled singly or together. The other requests
 * are sent untracked.
 */
package via.rider.repository;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.app.provider.AppRepositories;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.AppEventActionData;
import via.rider.frontend.request.BookRecurringPrescheduledRideRequest;
import via.rider.frontend.request.GetPriceBreakdownRequest;
import via.rider.frontend.request.GetProposalsRequest;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.SendAppEventRequest;
import via.rider.frontend.request.ValidatePrescheduledRideRequest;
import via.rider.frontend.request.body.ValidatePrescheduledRideBody;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.SendAppEventResponse;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalInfo;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;

public class ProposalsRepository {
    /**
     * Static, so every ProposalsRepository instance shares the tracking. It is keyed by request
     * class, so putting a new request of the same class drops the reference to the previous one
     * without cancelling it.
     */
    public static HashMap<Class<? extends RiderBaseRequest>, RiderBaseRequest> sSentRequests = new HashMap<>();

    /**
     * Converts the schedule's start and end Dates from milliseconds to epoch seconds by integer
     * division, so 1700000000999 ms becomes 1700000000. A null schedule or a missing start time
     * leaves the start null and also clears the daily method, since the timeslot origin is sent
     * only with a start time. The end time is converted independently.
     */
    private PrescheduledRecurringSeriesRideDetails createPrescheduledRecurringSeriesRideDetails(String timeslotOrigin, @Nullable RideSchedule schedule) {

        Long selectedStartTimeEpoch = ObjectUtils.resolveOrNull(() -> schedule.getStartTime()) != null ? (schedule.getStartTime().getTime() / 1000) : null;
        Long selectedEndTimeEpoch = ObjectUtils.resolveOrNull(() -> schedule.getEndTime()) != null ? (schedule.getEndTime().getTime() / 1000) : null;
        String dailyMethod = selectedStartTimeEpoch == null ? null : timeslotOrigin;

        return new PrescheduledRecurringSeriesRideDetails(selectedStartTimeEpoch, selectedEndTimeEpoch, dailyMethod, null, null, null, null);
    }

    /**
     * Origin and destination come from the state payload's coordinates and default addresses, and
     * a side with no coordinates becomes null through locationFrom. The proposal addresses are
     * passed alongside unchanged.
     */
    private ProposalInfo getProposalInfo(ProposalState proposalState) {
        return new ProposalInfo(
                locationFrom(proposalState.getStatePayload().getOriginLatLng(),
                        proposalState.getStatePayload().getOriginAddress().getDefaultAddress(),
                        proposalState.getStatePayload().getCorePayload().isOriginManuallySelected()),
                locationFrom(proposalState.getStatePayload().getDestinationLatLng(),
                        proposalState.getStatePayload().getDestinationAddress().getDefaultAddress(),
                        proposalState.getStatePayload().getCorePayload().isDestinationManuallySelected()),
                proposalState.getStatePayload().getPassengersCount(),
                proposalState.getStatePayload().getOriginAddress().getProposalAddress(),
                proposalState.getStatePayload().getDestinationAddress().getProposalAddress());
    }

    /**
     * Returns null rather than a location without coordinates. The second EnteredLocation argument
     * is always null here.
     */
    private EnteredLocation locationFrom(LatLng latLng, String address, boolean isManuallySelected) {
        if (latLng != null) {
            return new EnteredLocation(latLng, null, address, isManuallySelected);
        }
        return null;
    }

    /**
     * Sends the booking for the chosen prescheduled proposal. It gathers the ride schedule, the
     * selected timeslot method, notes, plus-one types and the last travel reason from the shared
     * repositories. The request is not put in sSentRequests, so neither cancel method reaches it.
     */
    public void bookPreScheduledRecurringSeriesRide(AuthCredentials authCredentials,
                                                    ClientInfo clientInfo,
                                                    Long clientUtcTimestamp,
                                                    RequestingAcceptPrescheduleProposalState requestingPrescheduleProposalState,
                                                    ResponseListener<PrescheduledRecurringRideResponse> responseListener,
                                                    ErrorListener errorListener) {

        AppRepositories repositories = AppRepositories.getInstance();

        NotesRepository notesRepository = repositories.getNotesRepository();

        PrescheduleStatePayload prescheduleStatePayload = (PrescheduleStatePayload) requestingPrescheduleProposalState.getPayload();
        CorePayload corePayload = prescheduleStatePayload.getCorePayload();

        RideSchedule rideSchedule = repositories.getRideScheduleRepository().getRideSchedule();

        String selectedTimeslotMethod = repositories.getPreschedulingTimeslotsRepository().getSelectedTimeslotMethod();

        PrescheduledRecurringSeriesRideDetails rideDetailsObject = createPrescheduledRecurringSeriesRideDetails(selectedTimeslotMethod, rideSchedule);

        String proposalId = null;
        Long prescheduledRideId = null;

        // proposalId and prescheduledRideId stay null when the payload has no selected proposal.
        RideProposal rideProposal = ObjectUtils.resolveOrNull(() -> prescheduleStatePayload.getSelectedProposalContainer().getProposal());

        if (rideProposal != null) {
            proposalId = rideProposal.getProposalUUID();
            prescheduledRideId = rideProposal.getPrescheduledRideId();
        }

        // Without a schedule the series type falls back to OT.
        RecurringType recurringType = ObjectUtils.resolveOrElse(() -> rideSchedule.getRecurringSeriesType(), RecurringType.OT);
        List<String> recurringDays = ObjectUtils.resolveOrNull(() -> rideSchedule.getRecurringDaysNames());

        // A null schedule substitutes the current time as the end date. A schedule with no end
        // date leaves it null for the rules below.
        Date recurringEndDate = rideSchedule != null ? rideSchedule.getRecurringEndDate() : new Date();

        boolean isAllowEmptyEndDateTimestamp = PreschedulingTimeslotsRepository.getInstance().isAllowEmptyEndDateTimestamp(selectedTimeslotMethod);

        Long endDate = null;

        // A set end date of 1700000000000 ms gives 1700000000. No end date gives the current time
        // in seconds when the selected method forbids empty end dates, and stays null otherwise.
        if (recurringEndDate != null) {
            endDate = recurringEndDate.getTime() / 1000;
        } else if (!isAllowEmptyEndDateTimestamp) {
            endDate = new Date().getTime() / 1000;
        }

        // longEndDate repeats endDate only for a non-OT series whose timeslot method allows an
        // empty end date. An OT series, or a method that forbids empty end dates, sends null.
        Long longEndDate = RecurringType.OT == recurringType || !isAllowEmptyEndDateTimestamp ? null : endDate;

        BookRecurringPrescheduledRideRequest request = new BookRecurringPrescheduledRideRequest(
                authCredentials,
                clientUtcTimestamp,
                proposalId,
                prescheduledRideId,
                rideDetailsObject,

                new PrescheduledRecurringSeriesDetails(
                        locationFrom(corePayload.getOriginLatLng(), corePayload.getOriginAddress().getDefaultAddress(), corePayload.isOriginManuallySelected()),
                        locationFrom(corePayload.getDestinationLatLng(), corePayload.getDestinationAddress().getDefaultAddress(), corePayload.isDestinationManuallySelected()),
                        prescheduleStatePayload.getCorePayload().getPassengersCount(),
                        recurringType,
                        repositories.getConfigRepository().getPlusOneTypes(),
                        repositories.getTravelReasonRepository().getLastTravelReason(),
                        recurringDays),

                endDate,
                longEndDate,
                clientInfo,
                notesRepository.getPickupNotes(),
                notesRepository.getDropoffNotes(),
                new AccountContext(prescheduleStatePayload.getNonceDetails()),
                responseListener::onResponse,
                errorListener::onErrorResponse);

        request.send();
    }

    public void cancelAllProposalRelatedRequests() {

        // Cancels every tracked request, then clears the map so later lookups don't return
        // cancelled requests.
        if (sSentRequests != null) {

            for(RiderBaseRequest request: sSentRequests.values()) {
                request.cancel();
            }

            sSentRequests.clear();
        }
    }

    /**
     * Does nothing when no request of that class is tracked; otherwise it cancels the request and
     * forgets it.
     */
    public void cancelRequestByType(Class<? extends RiderBaseRequest> requestClass) {
        RiderBaseRequest request = sSentRequests.get(requestClass);

        if (request != null) {
            request.cancel();
            sSentRequests.remove(requestClass);

        }
    }

    public void executeAcceptProposal(
            AuthCredentials authCredentials,
            ClientInfo clientInfo,
            Long clientUtcTimestamp,
            ProposalState proposalState,
            ResponseListener<AcceptProposalResponse> responseListener,
            ErrorListener errorListener) {
        // Dereferences the selected proposal container and its proposal directly, so the payload
        // must already hold a selected proposal. Only the expense code and note are optional,
        // becoming null when absent. Not tracked in sSentRequests; failures are tagged with this
        // class and confirmAcceptProposal.
        new AcceptProposalRequest(
                authCredentials,
                clientUtcTimestamp,
                proposalState.getPayload().getSelectedProposalContainer().getProposal().getProposalId(),
                proposalState.getPayload().getSelectedProposalContainer().getRideSupplier(),
                clientInfo,
                proposalState.getPayload().getNonceDetails(),
                via.rider.infra.utils.ObjectUtils.resolveOrNull(() -> proposalState.getPayload().getExpenseCodeEntryPayload().getExpenseCode()),
                via.rider.infra.utils.ObjectUtils.resolveOrNull(() -> proposalState.getPayload().getExpenseCodeEntryPayload().getExpenseNote()),
                responseListener,
                errorListener)
                .setFailureInvestigation(new RequestFailureInvestigation(ProposalsRepository.this.getClass(), "confirmAcceptProposal"))
                .send();
    }

    public void executeAcceptTermsAndConditionsAppEvent(
            AuthCredentials authCredentials,
            ClientInfo clientInfo,
            Long clientUtcTimestamp,
            ProposalState proposalState,
            ResponseListener<SendAppEventResponse> responseListener,
            ErrorListener errorListener) {

        // Sends at most one event, for the first button whose action is
        // ACCEPT_TERMS_AND_CONDITIONS, and the break stops further matches. When no button
        // matches, nothing is sent and neither listener is called. The selected container's
        // announcement is dereferenced directly, so it must be present.
        for (AnnouncementButton button : proposalState.getPayload().getSelectedProposalContainer().getAnnouncement().getButtons()) {
            if (AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS.equals(button.getAction())) {
                // A matching button without action data sends a null id.
                String selectedButtonId = ObjectUtils.resolveOrNull(() -> button.getActionData().getId());

                new SendAppEventRequest(
                        authCredentials,
                        clientUtcTimestamp,
                        clientInfo,
                        "TERMS_AND_CONDITION_APPROVAL",
                        new AppEventActionData(selectedButtonId),
                        responseListener,
                        errorListener).send();

                break;
            }
        }
    }

    public void requestPrescheduleProposal(
            AuthCredentials authCredentials,
            ClientInfo clientInfo,
            Long clientUtcTimestamp,
            List<PlusOneType> plusOnePassengers,
            String dropOfLocationExtraInfo,
            RequestingValidatePrescheduledRideState requestingValidatePrescheduledRideState,
            ResponseListener<ValidatePrescheduledRideResponse> responseListener,
            ErrorListener errorListener) {
        // Validates a prescheduled or recurring ride before booking. Unlike the booking path,
        // plus-one passengers and the drop-off extra info come from the arguments, and notes come
        // from NotesRepository.getInstance.
        RequestingValidatePrescheduledRideStatePayload statePayload = (RequestingValidatePrescheduledRideStatePayload) requestingValidatePrescheduledRideState.getPayload();
        CorePayload corePayload = statePayload.getCorePayload();
        BaseRequest<ValidatePrescheduledRideResponse, ValidatePrescheduledRideBody> request;

        Long endDate = null;
        Long longEndDate = null;
        List<String> recurringDays = null;

        RecurringType recurringType = RecurringType.OT;
        String selectedTimeslotMethod = statePayload.getSelectedTimeslotMethod();
        RideSchedule rideSchedule = statePayload.getRideSchedule();

        // Without a schedule the request goes out as OT, with null end dates and no recurring
        // days. With a schedule, the end date and longEndDate follow the same rules as
        // bookPreScheduledRecurringSeriesRide.
        if (rideSchedule != null) {
            recurringType = ObjectUtils.resolveOrElse(() -> rideSchedule.getRecurringSeriesType(), RecurringType.OT);
            boolean isAllowEmptyEndDateTimestamp = PreschedulingTimeslotsRepository.getInstance().isAllowEmptyEndDateTimestamp(selectedTimeslotMethod);

            if (rideSchedule.getRecurringEndDate() != null) {
                endDate = rideSchedule.getRecurringEndDate().getTime() / 1000;
            } else if (!isAllowEmptyEndDateTimestamp) {
                endDate = new Date().getTime() / 1000;
            }

            longEndDate = RecurringType.OT == recurringType || !isAllowEmptyEndDateTimestamp ? null : endDate;
            recurringDays = rideSchedule.getRecurringDaysNames();
        }

        NotesRepository notesRepository = NotesRepository.getInstance(ViaRiderApplication.getInstance());

        PrescheduledRecurringSeriesRideDetails rideDetailsObject = createPrescheduledRecurringSeriesRideDetails(selectedTimeslotMethod, rideSchedule);

        PrescheduledRecurringSeriesDetails recurringSeriesDetails = new PrescheduledRecurringSeriesDetails(
                locationFrom(statePayload.getOriginLatLng(), statePayload.getOriginAddress().getDefaultAddress(), corePayload.isOriginManuallySelected()),
                locationFrom(statePayload.getDestinationLatLng(), statePayload.getDestinationAddress().getDefaultAddress(), corePayload.isDestinationManuallySelected()),
                statePayload.getPassengersCount(),
                recurringType,
                plusOnePassengers,
                dropOfLocationExtraInfo,
                recurringDays);

        request = new ValidatePrescheduledRideRequest(
                authCredentials,
                clientUtcTimestamp,
                rideDetailsObject,
                recurringSeriesDetails,
                endDate,
                longEndDate,
                clientInfo,
                notesRepository.getPickupNotes(),
                notesRepository.getDropoffNotes(),
                response -> {
                    // Either outcome removes the class entry before notifying the caller, so the
                    // cancel methods no longer see this request once it completes.
                    sSentRequests.remove(ValidatePrescheduledRideRequest.class);
                    responseListener.onResponse(response);
                },
                error -> {
                    sSentRequests.remove(ValidatePrescheduledRideRequest.class);
                    errorListener.onErrorResponse(error);
                });

        request.send();

        // Tracked after sending, replacing any earlier validate request stored under the same key.
        sSentRequests.put(ValidatePrescheduledRideRequest.class, (RiderBaseRequest) request);
    }

    public void requestPricingBreakdown(
            AuthCredentials authCredentials,
            ClientInfo clientInfo,
            Long clientUtcTimestamp,
            ProposalContainer selectedProposalContainer,
            ResponseListener<PriceBreakdownResponse> responseListener,
            ErrorListener errorListener) {
        // Needs a selected container holding a proposal. The price-breakdown request is not
        // tracked for cancellation.
        new GetPriceBreakdownRequest(
                authCredentials,
                clientUtcTimestamp,
                clientInfo,
                selectedProposalContainer.getProposal().getProposalId(),
                responseListener,
                errorListener).send();
    }

    public void requestProposals(
            AuthCredentials authCredentials,
            ClientInfo clientInfo,
            Long clientUtcTimestamp,
            ProposalState proposalState,
            List<PlusOneType> plusOnePassengersTypes,
            Map<String, String> queryData,
            ResponseListener<ProposalResponse> responseListener,
            ErrorListener errorListener) {

        // Origin, destination and passenger count are taken from the proposal state through
        // getProposalInfo.
        ProposalInfo proposalInfo = getProposalInfo(proposalState);

        // A one-element array lets the lambdas below, created before the request exists, later
        // read the request they belong to; a plain local would have to be effectively final.
        final RiderBaseRequest[] sentRequest = new RiderBaseRequest[1];
        BaseRequest request = new GetProposalsRequest(
                authCredentials,
                clientUtcTimestamp,
                new RideRequest(authCredentials.getId(),
                        proposalInfo.getOrigin(),
                        proposalInfo.getDestination(),
                        proposalInfo.getPassengers(),
                        null,
                        null,
                        null,
                        plusOnePassengersTypes),
                null,
                clientInfo,
                true,
                true,
                queryData,
                true,
                true,
                true,
                true,
                true,
                true,
                response -> {
                    // Identity check: when a newer get-proposals request has replaced the entry,
                    // this older one's completion leaves it in place, while this listener is still
                    // notified.
                    if (sSentRequests.get(GetProposalsRequest.class) == sentRequest[0]) {
                        sSentRequests.remove(GetProposalsRequest.class);
                    }
                    responseListener.onResponse(response);
                },
                error -> {
                    if (sSentRequests.get(GetProposalsRequest.class) == sentRequest[0]) {
                        sSentRequests.remove(GetProposalsRequest.class);
                    }
                    errorListener.onErrorResponse(error);
                });

        // Filled before send so that the callbacks can compare the tracked entry against their own
        // request.
        sentRequest[0] = (RiderBaseRequest) request;
        request.setFailureInvestigation(new RequestFailureInvestigation(ProposalsRepository.this.getClass(), "sendProposalRequest")).send();

        // Only the latest get-proposals request is tracked; each listener removes its own entry on
        // completion.
        sSentRequests.put(GetProposalsRequest.class, (RiderBaseRequest) request);
    }
}
