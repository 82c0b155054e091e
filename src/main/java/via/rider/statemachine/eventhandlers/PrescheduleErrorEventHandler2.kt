/*
 * Maps errors in the preschedule flow to error states and decides where the rider goes after
 * dismissing them. Most error events build an error state whose payload ProposalPayloadFactory
 * derives from the current state and the event. Timeslot, timeslot-method and city errors all
 * share PrescheduleTimeslotsErrorState. The two OK-click events leave the error state, normally
 * back to the previous state. A payment nonce error either builds a dialog error state or, when
 * the exception carries a cancel request code, returns to the proposals list.
 */
package via.rider.statemachine.eventhandlers

import hannover.rider.R
import via.smvvm.payload.dialog.AlertDialogPayloadBuilder
import via.rider.frontend.error.InvalidTimeError
import via.rider.model.payments.NonceCreationException
import via.rider.statemachine.events.GetCityErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PreschedulePaymentNonceErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleValidateErrorState
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
        PlusOneTypesErrorEvent::class,
        PrescheduleTimeslotsResponseErrorEvent::class,
        PrescheduleTimeslotsMethodsResponseErrorEvent::class,
        ClickPrescheduleTimelotsErrorOkEvent::class,
        AcceptPrescheduleProposalResponseErrorEvent::class,
        ClickAcceptPrescheduleProposalErrorOkEvent::class,
        PrescheduleValidateErrorEvent::class,
        GetCityErrorEvent::class,
        PreschedulePaymentNonceErrorEvent::class
])
class PrescheduleErrorEventHandler2(stateMachine: StateMachine) : BaseEventHandler(stateMachine), PrescheduleErrorEventHandler {

    /**
     * Dismissing a timeslots error always returns to the previous state, whichever of the three
     * errors produced it.
     */
    override fun onClickPrescheduleTimelotsErrorOk(state: State<*>, event: ClickPrescheduleTimelotsErrorOkEvent): State<*> {
        return buildPreviousState(state)
    }

    override fun onPlusOneTypesError(state: State<*>, event: PlusOneTypesErrorEvent): State<*> {
        // Each error state gets its details only through the payload built from the current state
        // and this event.
        return buildState(PrescheduleExtraPassengersErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun onPrescheduleValidateError(state: State<*>, event: PrescheduleValidateErrorEvent): State<*> {
        return buildState(PrescheduleValidateErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun onClickAcceptPrescheduleProposalErrorOk(state: State<*>, event: ClickAcceptPrescheduleProposalErrorOkEvent): State<*> {
        // Only an InvalidTimeError payload sends the rider to PrescheduleTimeslotsState, built
        // with the true flag. Any other payload, including null, returns to the previous state.
        if (event.payload is InvalidTimeError) {
            return buildState(PrescheduleTimeslotsState::class.java, true)
        } else {
            return buildPreviousState(state)
        }
    }

    /**
     * Timeslot-method, timeslot and city errors all lead to PrescheduleTimeslotsErrorState,
     * differing only in the event passed to ProposalPayloadFactory.
     */
    override fun onPrescheduleTimeslotsMethodsResponseError(state: State<*>, event: PrescheduleTimeslotsMethodsResponseErrorEvent): State<*> {
        return buildState(PrescheduleTimeslotsErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun onPrescheduleTimeslotsResponseError(state: State<*>, event: PrescheduleTimeslotsResponseErrorEvent): State<*> {
        return buildState(PrescheduleTimeslotsErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun onPreschedulePaymentNonceError(state: State<*>, event: PreschedulePaymentNonceErrorEvent): State<*> {
        val toReturnState: State<*>
        // Stays null unless the payload is a NonceCreationException whose cancelRequestCode is
        // set.
        var cancelCode: Int? = null
        if (event.payload is NonceCreationException) {
            cancelCode = (event.payload as NonceCreationException).cancelRequestCode
        }
        // With no cancel code, the current state must be a PrescheduleState, because the cast
        // throws otherwise. Its proposal payload gets an alert dialog with the nonce-generation
        // error message. Example: any exception type other than NonceCreationException lands here.
        if (cancelCode == null) {
            val payload: ProposalStatePayload = ProposalPayloadFactory.createProposalPayload(state as PrescheduleState<*>)
            val dialogPayloadBuilder = AlertDialogPayloadBuilder()
            dialogPayloadBuilder.setMessageResId(R.string.gpay_error_booking_generate_nonce)
            payload.alertDialogPayload = dialogPayloadBuilder.build()
            toReturnState = stateMachine.buildState(State.builder(PreschedulePaymentNonceErrorState::class.java).setPayload(payload))
        } else {
            // A cancel code skips the dialog and rebuilds PrescheduleProposalsListState with
            // setReuseLastState(true); the code's value itself is not used further.
            toReturnState = stateMachine.buildState(State.builder(PrescheduleProposalsListState::class.java).setReuseLastState(true))
        }
        return toReturnState
    }

    /**
     * City lookup errors reuse the timeslots error state instead of having a state of their own.
     */
    override fun onGetCityError(state: State<*>, event: GetCityErrorEvent): State<*> {
        return buildState(PrescheduleTimeslotsErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun onAcceptPrescheduleProposalResponseError(state: State<*>, event: AcceptPrescheduleProposalResponseErrorEvent): State<*> {
        // Accept failures get their own error state, which is left through
        // onClickAcceptPrescheduleProposalErrorOk.
        return buildState(AcceptPrescheduleProposalErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

}
