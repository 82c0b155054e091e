/*
 * Moves the preschedule booking flow between state-machine states, using the shared
 * BookingFlowTracker to decide which step comes next or which step a cancel returns to. nextState
 * picks the step to move forward to. When the tracker is on the extra-passengers step, it first
 * applies the pending plus-one configuration and logs the change. resolveCancelState returns to
 * the previous tracked step, hands the state to ProposalEventHandler, or builds a
 * cancel-confirmation state with an alert. Both funnel into routeToPrescheduleStep, which turns a
 * step name into a requesting state built through the machine and throws for any unknown name. The
 * logging helpers join the plus-one types into strings and send the changed counts and types to
 * AnalyticsLogger as one property map.
 */
package via.rider.components.tracking

import android.text.TextUtils
import com.mparticle.MParticle
import java.util.HashMap
import via.rider.app.provider.AppRepositories
import via.rider.eventbus.event.PassengersChangedEvent
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.utils.ListUtils
import via.rider.callbacks.CorePayloadProvider
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.eventhandlers.ProposalEventHandler
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.StringUtils
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.exceptions.IllegalEventInStateException

/**
 * Maps booking-flow steps tracked by BookingFlowTracker to the preschedule state machine's
 * states, both when moving forward and when backing out.
 */
class PrescheduleStateRouter {

    /**
     * Every entry point reads and writes the shared BookingFlowTracker instance, so the results
     * depend on the steps it has recorded.
     */
    companion object {
        /**
         * Chooses the next state for the step after the current one. Leaves BookingFlowTracker
         * marked unfinished.
         */
        @JvmStatic
        fun nextState(currentState: State<*>?, repositoriesContainer: AppRepositories, tripStateMachine: StateMachine): State<*> {
            // Loader modes in which the flow re-enters the current step instead of advancing
            val skeletons = setOf(BookingFlowStepsLoaderMode.DETAILS_SKELETON,
                BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON,
                BookingFlowStepsLoaderMode.SCHEDULE_SKELETON)

            // A StartPrescheduleFlowState in one of the skeleton loader modes keeps the tracker's
            // current step, and every other state asks the tracker for the next one. The cast
            // assumes a start state always carries a StartPrescheduleFlowStatePayload.
            val nextStep = when {
                currentState is StartPrescheduleFlowState -> {
                    if ((currentState.payload as StartPrescheduleFlowStatePayload).bookingFlowStepsLoaderMode in skeletons)
                        BookingFlowTracker.getOrCreate().currentStep
                    else BookingFlowTracker.getOrCreate().getNextStep()
                }
                else -> BookingFlowTracker.getOrCreate().getNextStep()
            }

            // This check runs after the step lookup above, so it sees the tracker's current step
            // as that lookup left it. The plus-one update below runs only on the extra-passengers
            // step.
            if (BookingFlowTracker.getOrCreate().currentStep == BookingFlowTrackingStep.EXTRA_PASSENGERS.name) {
                repositoriesContainer.configRepository.apply {
                    // Inside apply, these names resolve against configRepository. The pending
                    // response holds the types that were in effect before, and the config response
                    // holds the types about to be applied.
                    val newResp = configResponse
                    val oldResp = pendingResponse
                    var currentPaxTypes = oldResp?.plusOneTypesPassengers
                    // When the pending response has no passenger types, the defaults stand in as
                    // the original types. For example, an empty pending list and two default types
                    // means those two are logged as the originals.
                    if (ListUtils.isEmpty(currentPaxTypes)) {
                        currentPaxTypes = defaultResponse?.plusOneTypesPassengers
                    }
                    var currentItemTypes = oldResp?.plusOneTypesItems
                    // Item types get the same fallback to the default response as passenger types.
                    if (ListUtils.isEmpty(currentItemTypes)) {
                        currentItemTypes = defaultResponse?.plusOneTypesItems
                    }

                    val newPaxTypes = newResp?.plusOneTypesPassengers
                    val newItemTypes = newResp?.plusOneTypesItems

                    // The log call comes before setPlusOneTypes overwrites the selection, so the
                    // event can carry both the old and the new lists.
                    logPlusOneChange(
                        PassengersChangedEvent(currentPaxTypes, newPaxTypes, currentItemTypes, newItemTypes),
                        repositoriesContainer)

                    setPlusOneTypes(newPaxTypes, newItemTypes)
                    // After clearing, a later pass through this block has no pending types and
                    // falls back to the defaults.
                    setPendingResponse(null)

                    // The current state's payload is changed in place, before routing. The states
                    // built below reuse or derive from this payload, so they see the passenger
                    // count fitted to the newly selected plus-one types.
                    val payload = currentState?.statePayload as ProposalStatePayload
                    payload.passengersCount =
                        adjustPassengersCount(payload.passengersCount, selectedPlusOneTypes)
                }
            }
            // If routing throws for an unknown step, the flag below is not reset.
            val nextState: State<*> = routeToPrescheduleStep(nextStep, currentState, repositoriesContainer, tripStateMachine)
            BookingFlowTracker.getOrCreate().isFinished = false
            return nextState
        }

        /**
         * Chooses the state to show on cancel. Leaves BookingFlowTracker marked finished.
         */
        @JvmStatic
        fun resolveCancelState(currentState: State<*>?, repositoriesContainer: AppRepositories, tripStateMachine: StateMachine): State<*> {
            // A previous tracked step, when there is one, takes priority over every other cancel
            // case.
            val oldStep = BookingFlowTracker.getOrCreate().getPreviousStep()
            val nextState: State<*>
            // With no previous step, a cancel goes to ProposalEventHandler in two cases. One is a
            // RequestingTimeslotsMethodsState. The other is a state whose step (details, extra
            // passengers or schedule) the tracker reports as navigable.
            if (oldStep != null) {
                nextState = routeToPrescheduleStep(oldStep, currentState, repositoriesContainer, tripStateMachine)
            } else if ((currentState is RequestingTimeslotsMethodsState)
                || (BookingFlowTracker.getOrCreate().canNavigateTo(BookingFlowTrackingStep.DETAILS.name)
                    && (currentState is PrescheduleDetailsState || currentState is RequestingTravelReasonState))
                || (BookingFlowTracker.getOrCreate().canNavigateTo(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
                    && (currentState is PrescheduleExtraPassengersState || currentState is RequestingExtraPassengersState))
                || (BookingFlowTracker.getOrCreate().canNavigateTo(BookingFlowTrackingStep.SCHEDULE.name)
                    && (currentState is PrescheduleTimeslotsState || currentState is RequestingTimeslotsState))) {

                nextState = ProposalEventHandler(tripStateMachine).handleState(currentState)
            } else {
                // Otherwise the core payload gets a cancel alert. The same provider object then
                // becomes the payload of the confirmation state, so the alert travels with it.
                val PayloadProvider = currentState?.payload as CorePayloadProvider
                val payload = PayloadProvider.corePayload

                payload.alertDialogPayload = ProposalEventHandler.PayloadHelper.buildCancelAlert()
                nextState = buildState(ConfirmCancelPrescheduledProposalState::class.java, PayloadProvider, tripStateMachine)
            }
            // Runs on every path that returns, marking the flow finished after any cancel.
            BookingFlowTracker.getOrCreate().isFinished = true
            return nextState
        }

        private fun routeToPrescheduleStep(nextStep: String?,
                                           currentState: State<*>?,
                                           a: AppRepositories,
                                           machine: StateMachine
        ): State<*> {
            val toggleRepo = a.featureToggleRepository
            val timeslotsRepo = a.preschedulingTimeslotsRepository

            // currentState must be non-null here, because the !! throws otherwise. Each branch
            // builds its state through the given machine.
            val payload = ProposalEventHandler.PayloadHelper.buildPayload(currentState!!, machine)
            val nextState: State<*> = when {
                nextStep == BookingFlowTrackingStep.SCHEDULE.name -> {
                    // With prescheduling V3 enabled, the base payload is wrapped twice. The inner
                    // wrapper has its flag set to true, and the outer one adds the repository's
                    // supported methods and booking types with its flag set to false.
                    if (toggleRepo.isPreschedulingV3Enabled) {
                        val tPayload = RequestingTimeslotsStatePayload(payload, true)
                        buildState(RequestingTimeslotsState::class.java,
                            RequestingTimeslotsStatePayload(
                                tPayload,
                                timeslotsRepo.supportedTimeslotMethods,
                                timeslotsRepo.bookingTypes,
                                false),
                            machine)
                    } else {
                        // Reset the cached timeslot methods and responses before requesting timeslots
                        PreschedulingTimeslotsRepository.getInstance().supportedTimeslotMethods.apply {
                            clear()
                            add("")
                        }
                        // Clearing the response map means timeslot responses from an earlier
                        // request are not read after this point.
                        PreschedulingTimeslotsRepository.getInstance().responseMap.clear()

                        // The blocking flag both goes into the payload and picks the first request
                        // phase. When on-demand booking is blocked, the phase is SEND_GET_CITY,
                        // otherwise SEND_TIMESLOTS. Spinner mode is switched on in both cases.
                        RequestingTimeslotsStatePayload(payload, toggleRepo.shouldBlockOnDemandBooking()).run {
                            requestPhase = if (toggleRepo.shouldBlockOnDemandBooking()) RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY
                            else RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS
                            this.isSpinnerMode = true
                            buildState(RequestingTimeslotsState::class.java, this, machine)
                        }
                    }
                }
                nextStep == BookingFlowTrackingStep.PROPOSALS.name -> {
                    resolveProposalState(currentState, machine)
                }
                nextStep == BookingFlowTrackingStep.EXTRA_PASSENGERS.name -> {
                    // Coming from the proposals list, the flow goes to the on-demand
                    // extra-passengers request with a ProposalStatePayload. Any other state must
                    // carry a PrescheduleStatePayload.
                    if (currentState is ProposalsListState) {
                        buildState(RequestingOnDemandExtraPassengersState::class.java, currentState.statePayload as ProposalStatePayload, machine)
                    } else {
                        buildState(RequestingExtraPassengersState::class.java, currentState?.statePayload as PrescheduleStatePayload, machine)
                    }
                }
                nextStep == BookingFlowTrackingStep.DETAILS.name -> {
                    // The details step always starts by requesting travel reasons, reusing the
                    // current payload.
                    buildState(RequestingTravelReasonState::class.java, currentState?.statePayload as PrescheduleStatePayload, machine)
                }
                else -> {
                    // Any other name, including a null step, lands here. The exception carries the
                    // current state and no event.
                    throw IllegalEventInStateException(
                        currentState,
                        null,
                        "The next Preschedule step is not a known one"
                    )
                }
            }
            return nextState
        }

        private fun resolveProposalState(currentState: State<*>?, machine: StateMachine): State<*> {
            val payload: ProposalStatePayload = currentState?.statePayload as ProposalStatePayload
            // Validation runs only when the current state is not OnDemandExtraPassengersState and
            // the stored schedule has a start time. For example, a schedule with a start time
            // reached from OnDemandExtraPassengersState still goes to RequestingProposalState.
            return if (currentState !is OnDemandExtraPassengersState &&
                (RideScheduleRepository.getInstance().rideSchedule != null && RideScheduleRepository.getInstance().rideSchedule?.startTime != null)
            ) {
                buildRequestingValidateState(payload, machine)
            } else {
                buildState(RequestingProposalState::class.java, payload, machine)
            }
        }

        private fun buildRequestingValidateState(payload: ProposalStatePayload, machine: StateMachine): State<*> {
            // The time-slot method is null when there is no predetermined time-slot response.
            return buildState(RequestingValidatePrescheduledRideState::class.java,
                RequestingValidatePrescheduledRideStatePayload(payload,
                    RideScheduleRepository.getInstance().rideSchedule,
                    PreschedulingTimeslotsRepository.getInstance().predeterminedTimeSlotResponse?.timeSlotMethod),
                machine)
        }

        /**
         * The cast is unchecked, so a built state of a different class is not caught here but only
         * where the result is used as NewState.
         */
        private fun <NewState : State<*>?> buildState(stateClass: Class<NewState>, payload: Any?, machine: StateMachine): NewState {
            @Suppress("UNCHECKED_CAST")
            return machine.buildState(State.builder(stateClass).setPayload(payload)) as NewState
        }


        fun logPlusOneChange(event: PassengersChangedEvent, repositoriesContainer: AppRepositories) {
            // Each list is joined into one string, so the comparison below and the logged values
            // both work on these strings.
            val originalPassengerTypes = StringUtils.joinTypes(event.originalPlusOneTypesPassengers)
            val newPassengerTypes = StringUtils.joinTypes(event.newPlusOneTypesPassengers)
            val originalItemsTypes = StringUtils.joinTypes(event.originalPlusOneTypesItems)
            val newItemsTypes = StringUtils.joinTypes(event.newPlusOneTypesItems)

            val featureRepo = repositoriesContainer.featureToggleRepository
            // Skipped only when plus-one types are enabled and neither the passenger nor the item types changed
            if (!featureRepo.isPlusOneTypesEnabled ||
                originalPassengerTypes != newPassengerTypes || originalItemsTypes != newItemsTypes)
                // The ride id is null when there is no ride repository or no ride id. Proposal
                // price and user selection are passed as null, so those keys are left out of the
                // map.
                logPassengerChangeEvent(
                "change_pax_confirm",
                event.originalPassengersCount,
                event.newPassengersCount,
                repositoriesContainer.rideRepository?.rideId?.orElse(null),
                null,
                null,
                originalPassengerTypes,
                newPassengerTypes,
                event.originalExtraItemsCount,
                event.newExtraItemsCount,
                originalItemsTypes,
                newItemsTypes
            )
        }

        /***
         * Logs a change of the passengers and extra items, with their original and new counts and types.
         */
        fun logPassengerChangeEvent(eventName: String, origPax: Int, newPax: Int, rideId: Long?, newProposalPrice: Long?,
                                    userSelection: String?, originalPaxTypes: String, newPaxTypes: String,
                                    origExtraItems:Int, newExtraItems: Int, originalItemsTypes: String, newItemsTypes: String) {
            val props = HashMap<String, String>()
            props["orig_pax"] = origPax.toString()
            props["new_pax"] = newPax.toString()
            props["ride_id"] = rideId.toString()
            // The phase depends only on whether a ride id exists.
            props["phase"] = if (rideId != null) "wfr" else "set_pu_do"
            // Type strings are added only when non-empty, so an empty list leaves its key out
            // instead of sending an empty value.
            if (!TextUtils.isEmpty(originalPaxTypes))
                props["orig_pax_types"] = originalPaxTypes
            if (!TextUtils.isEmpty(newPaxTypes))
                props["new_pax_types"] = newPaxTypes
            if(!TextUtils.isEmpty(userSelection))
                // The !! cannot fail here, because TextUtils.isEmpty is true for null.
                props["user_selection"] = userSelection!!
            if (newProposalPrice != null)
                props["new_proposal_price"] = newProposalPrice.toString()
            // Item counts are always sent, even when both are zero.
            props["orig_extra_items"] = origExtraItems.toString()
            props["new_extra_items"] = newExtraItems.toString()
            if (!TextUtils.isEmpty(originalItemsTypes))
                props["orig_extra_items_types"] = originalItemsTypes
            if (!TextUtils.isEmpty(newItemsTypes))
                props["new_extra_items_types"] = newItemsTypes

            // The whole map is sent as one event of the Transaction type, under the name the
            // caller gives.
            AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, props)
        }
    }
}
