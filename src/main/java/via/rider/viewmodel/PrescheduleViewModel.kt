package via.rider.viewmodel

import android.app.Application
import android.content.Context
import android.view.View
import mvvm.core.ViewAction
import via.rider.adapters.ProposalsAdapter
import via.rider.components.timepicker.ProposalPreschedulingView
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.request.GetCityRequest
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.model.PaymentVerificationData
import via.rider.model.ScheduledRideState
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import java.util.TimeZone

/**
 * The prescheduling part of the proposal sheet (job "schedule a ride in advance"). Its buttons
 * start and cancel the scheduling; on entering the preschedule request states it sends the
 * requests (city, timeslot methods, timeslots, validation of the chosen time, booking of the
 * prescheduled ride) and hands each answer to the state machine as its response or error event.
 * It also asks the activity for the payment nonce of a prescheduled ride and holds the proposals
 * list of the prescheduled proposals.
 */
class PrescheduleViewModel(application: Application) : BaseViewModel<PrescheduleState<*>>(application) {

    private var proposalsAdapter: ProposalsAdapter? = null
    private var timerPlayTime: Long = 0
    /** Set on entering the time slot state from the slots' request (a step's back keeps the picker as it was filled). */
    private var timeslotsToLoad = false

    fun getProposalsAdapter(): ProposalsAdapter? = proposalsAdapter

    /** How far the proposal timer has run (ms), kept while the preschedule sheet is shown. */
    fun setTimerPlayTime(timerPlayTime: Long) {
        this.timerPlayTime = timerPlayTime
    }

    fun getTimerPlayTime(): Long = timerPlayTime

    /** The button that sets the time slot chosen on the sheet's time slot picker. */
    val btnScheduleVisibility: Int
        get() = if (currentState is PrescheduleTimeslotsState<*>) View.VISIBLE else View.GONE

    /** The pickup time selection, while the time slots are requested and chosen (not over the slot's proposals). */
    val pickupTimeSelectionVisibility: Int
        get() = if (currentState is RequestingTimeslotsState<*> || currentState is PrescheduleTimeslotsState<*>) View.VISIBLE else View.GONE

    /** Whether the sheet's time slot picker is to be filled now: once for each entering of the time slot state, while in it. */
    fun takeTimeslotsToLoad(): Boolean = (timeslotsToLoad && currentState is PrescheduleTimeslotsState<*>).also { timeslotsToLoad = false }

    /** Starts choosing a time slot for the ride. */
    fun onSchedulesClick(view: View?) {
        sendEvent(SetTimeSlotsButtonClickEvent::class.java)
    }

    fun onCancelScheduleClick(view: View?) {
        sendEvent(ClickCancelPrescheduleProposalButtonEvent::class.java)
    }

    /** The adapter of the prescheduled proposals; its clicks go to the state machine. */
    fun createProposalsAdapter(context: Context, items: List<ScheduledRideState>, isOutOfZoneProposal: Boolean) {
        val adapter = ProposalsAdapter(
            context,
            items,
            object : ProposalsAdapter.OnProposalClickListener {
                override fun onProposalClick(proposal: ProposalContainer, position: Int) {
                    sendEvent(ClickProposalAdapterItemEvent::class.java, proposal)
                }

                override fun onPricingBreakdownClick(proposal: ProposalContainer, position: Int) {
                    sendEvent(ClickProposalAdapterPricingBreakdownEvent::class.java, proposal)
                    proposalsAdapter?.setClickEnabled(true)
                }

                override fun onRequestProposalsAgainClick() {
                    sendEvent(ClickOnRequestProposalsAgainEvent::class.java)
                }
            },
            isOutOfZoneProposal,
            3,
            false
        )
        adapter.setClickEnabled(true)
        proposalsAdapter = adapter
    }

    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        when (newState) {
            // the flow starts at the booking flow tracker's first step
            is StartPrescheduleFlowState<*> -> if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
                sendEvent(FlowTrackerNextStepEvent::class.java)
            }
            is PrescheduleTimeslotsState<*> -> if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
                timeslotsToLoad = previousState !is IPrescheduleStepState
            }
            is RequestingTimeslotsMethodsState<*> -> onRequestingTimeslotsMethods(newState)
            is RequestingTimeslotsState<*> -> onRequestingTimeslots(newState)
            is RequestingValidatePrescheduledRideState<*> -> if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
                sendValidateRequest(newState)
            }
            is ProcessingValidatePrescheduleRideResponseState<*> -> sendEvent(ValidatePrescheduledRideResponseProcessedEvent::class.java)
            is RequestingAcceptPrescheduleProposalState<*> -> if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
                sendBookRequest(newState)
            }
            is PrescheduleRequestingPaymentNonceState<*> -> if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
                requestPaymentNonce(newState)
            }
            // the booked ride's confirmation, shown by the map; its buttons end the flow or book the return
            is PrescheduleConfirmationState<*> -> if (stateChangeType == SpecificStateChangeListener.StateChangeType.STATE_ENTERED) {
                postViewAction(ViewAction("show_preschedule_confirmation_action", newState.payload.prescheduledRecurringRideResponse))
            }
        }
    }

    private fun onRequestingTimeslotsMethods(state: RequestingTimeslotsMethodsState<*>) {
        val payload = state.payload as RequestingTimeslotsMethodsStatePayload
        when (payload.requestPhase) {
            RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_GET_CITY -> {
                payload.requestPhase = RequestingTimeslotsMethodsStatePayload.RequestPhase.ALL_SENT
                sendGetCity(state.payload.originLatLng, PrescheduleTimeslotsMethodsResponseErrorEvent::class.java)
            }
            RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS -> {
                payload.requestPhase = RequestingTimeslotsMethodsStatePayload.RequestPhase.ALL_SENT
                withCredentials { credentials ->
                    repositoriesContainer.prescheduleRepository.requestTimeslotsMethods(
                        credentials,
                        repositoriesContainer.cityRepository.city.cityId,
                        clientInfo,
                        state.payload.originLatLng,
                        state.payload.destinationLatLng,
                        ResponseListener<PrescheduledTimeslotsMethodsResponse> { response ->
                            sendEvent(PrescheduleTimeslotsMethodsResponseEvent::class.java, response)
                        },
                        ErrorListener { error: APIError ->
                            sendEvent(PrescheduleTimeslotsMethodsResponseErrorEvent::class.java, error)
                        })
                }
            }
            else -> {
                // already sent
            }
        }
    }

    private fun onRequestingTimeslots(state: RequestingTimeslotsState<*>) {
        val payload = state.payload as RequestingTimeslotsStatePayload
        when (payload.requestPhase) {
            RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY -> {
                payload.requestPhase = RequestingTimeslotsStatePayload.RequestPhase.ALL_SENT
                sendGetCity(state.payload.originLatLng, PrescheduleTimeslotsResponseErrorEvent::class.java)
            }
            RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS -> {
                payload.requestPhase = RequestingTimeslotsStatePayload.RequestPhase.ALL_SENT
                withCredentials { credentials ->
                    // One request per supported timeslot method; each answer is its own event.
                    for (timeslotMethod in payload.supportedTimeslotsMethods) {
                        repositoriesContainer.prescheduleRepository.requestTimeslots(
                            credentials,
                            repositoriesContainer.cityRepository.city.cityId,
                            clientInfo,
                            state.payload.originLatLng,
                            state.payload.destinationLatLng,
                            timeslotMethod,
                            ResponseListener<PrescheduledTimeslotsResponse> { response ->
                                sendEvent(PrescheduleTimeslotsResponseEvent::class.java, response)
                            },
                            ErrorListener { error: APIError ->
                                sendEvent(PrescheduleTimeslotsResponseErrorEvent::class.java, error)
                            })
                    }
                }
            }
            else -> {
                // already sent
            }
        }
    }

    /** Looks up the city of the origin first (the machine then asks for the methods/timeslots). */
    private fun sendGetCity(originLatLng: via.rider.frontend.entity.location.LatLng?, errorEventClass: Class<out via.statemachine.Event<*>>) {
        GetCityRequest(
            originLatLng,
            TimeZone.getDefault().rawOffset.toLong(),
            clientInfo,
            credentials,
            ResponseListener<GetCityResponse> { response -> sendEvent(GetCityResponseEvent::class.java, response) },
            ErrorListener { error: APIError -> sendEvent(errorEventClass, error) }
        ).send()
    }

    private fun sendValidateRequest(state: RequestingValidatePrescheduledRideState<*>) {
        withCredentials { credentials ->
            repositoriesContainer.proposalsRepository.requestPrescheduleProposal(
                credentials,
                clientInfo,
                System.currentTimeMillis(),
                repositoriesContainer.configRepository.getPlusOneTypes(),
                repositoriesContainer.notesRepository.dropoffNotes,
                state,
                ResponseListener<ValidatePrescheduledRideResponse> { response ->
                    sendEvent(ValidatePreschedulesRideResponseEvent::class.java, response)
                },
                ErrorListener { error: APIError ->
                    sendEvent(PrescheduleValidateErrorEvent::class.java, error)
                })
            sendEvent(ValidatePrescheduledRideRequestSentEvent::class.java)
        }
    }

    private fun sendBookRequest(state: RequestingAcceptPrescheduleProposalState<*>) {
        withCredentials { credentials ->
            repositoriesContainer.proposalsRepository.bookPreScheduledRecurringSeriesRide(
                credentials,
                clientInfo,
                System.currentTimeMillis(),
                state,
                ResponseListener<PrescheduledRecurringRideResponse> { response ->
                    sendEvent(AcceptPrescheduleProposalResponseEvent::class.java, response)
                },
                ErrorListener { error: APIError ->
                    sendEvent(AcceptPrescheduleProposalResponseErrorEvent::class.java, error)
                })
        }
    }

    /** Asks the activity for the payment nonce of the selected proposal (the preschedule pair of events answers). */
    private fun requestPaymentNonce(state: PrescheduleRequestingPaymentNonceState<*>) {
        val proposalContainer = state.payload.selectedProposalContainer ?: return
        val paymentRequest = ProposalViewModel.createPaymentRequest(proposalContainer)
        val proposalId = proposalContainer.proposal.proposalId.toLong().toString()
        postViewAction(
            ViewAction(
                "activity_show_payment_verification",
                PaymentVerificationData(paymentRequest, PaymentAction.BOOK_RIDE, proposalId, true)
            )
        )
    }

    companion object {
        /**
         * Fills the sheet's time slot picker with the slots the state machine keeps, a tab for each method, and selects the
         * rider's method with the ride schedule kept (as the sheet reloads the picker on leaving the time slot state).
         */
        @JvmStatic
        fun loadTimeslots(view: ProposalPreschedulingView) {
            val timeslots = PreschedulingTimeslotsRepository.getInstance()
            val rideSchedule = RideScheduleRepository.getInstance().getRideSchedule()
            view.setLoading(false)
            view.loadTimeslots(rideSchedule) { loaded ->
                if (loaded == true) {
                    view.restoreSelection(rideSchedule, timeslots.selectedTimeslotMethod, timeslots.supportedTimeslotMethods)
                }
            }
        }
    }
}
