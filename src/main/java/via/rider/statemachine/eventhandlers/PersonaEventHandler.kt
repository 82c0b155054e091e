/*
 * Handles profile (persona) switching and payment-method clicks for one state and its payload,
 * both fixed at construction. Each handler writes a PaymentViewPayload (source screen, action and
 * status) into the shared core payload. It then rebuilds the same state class with that mutated
 * payload, so the status moves from pending to sent to success across events. A successful change
 * while in a proposal state instead builds a fresh payload flagged as a rebook and moves to
 * RequestingProposalState. An error clears the payment view and shows the error message as an
 * alert.
 */
package via.rider.statemachine.eventhandlers

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.callbacks.CorePayloadProvider
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.smvvm.payload.dialog.AlertDialogPayloadBuilder
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * An instance serves only events for this one state. Most handlers mutate this payload object in
 * place rather than copying it.
 */
internal class PersonaEventHandler(
    private val stateMachine: StateMachine,
    private val state: State<*>,
    private val payload: CorePayloadProvider
) {
    /**
     * Maps the state to the screen reported with the payment view. States other than set-origin,
     * set-destination and proposal give null.
     */
    private fun toAccessScreen(state: State<*>): AccessFromScreenEnum? {
        return if (state is SetOriginState<*>)
            AccessFromScreenEnum.SetPickup
        else if (state is SetDestinationState<*>)
            AccessFromScreenEnum.SetDropoff
        else if (state is ProposalState<*>)
            AccessFromScreenEnum.Proposal
        else null
    }

    fun onProfileSwitcherClicked(event: ProfileSwitcherClickedEvent?): State<*> {
        val corePayload = payload.corePayload
        corePayload.paymentViewPayload = PaymentViewPayload(
            toAccessScreen(state),
            PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
            PaymentViewPayload.PersonaChangeStatus.PENDING
        )
        return stateMachine
            .buildState(State.Builder(state.javaClass).setPayload(payload))
    }

    /**
     * The payment view is cleared first, so no pending or sent status from earlier steps remains
     * when the error alert is attached.
     */
    fun onChangePersonaError(event: ChangePersonaErrorEvent): State<*> {
        val corePayload = payload.corePayload
        corePayload.paymentViewPayload = null

        val payloadDialog = payload.corePayload
        val dialogBuilder = AlertDialogPayloadBuilder()
        dialogBuilder.setMessage(event.payload.message)
        payloadDialog.alertDialogPayload = dialogBuilder.build()

        return stateMachine
            .buildState(State.Builder(state.javaClass).setPayload(payload))
    }

    fun onChangePersonaRequestSent(changePersonaRequestSent: ChangePersonaRequestSent?): State<*> {
        val corePayload = payload.corePayload
        corePayload.paymentViewPayload = PaymentViewPayload(
            toAccessScreen(state),
            PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
            PaymentViewPayload.PersonaChangeStatus.SENT
        )
        return stateMachine
            .buildState(State.Builder(state.javaClass).setPayload(payload))
    }

    /**
     * In a proposal state, a success triggers a new proposal request built by the factory rather
     * than from this payload. Everywhere else it only records SUCCESS on the current state.
     */
    fun onPersonaChangeResponse(event: PersonaChangeResponseEvent?): State<*> {
        if (state is ProposalState<*>) {
            val proposalStatePayload = ProposalPayloadFactory.buildPayload(state, stateMachine)
            proposalStatePayload.setIsRebook(true)
            proposalStatePayload.corePayload.paymentViewPayload = PaymentViewPayload(
                toAccessScreen(state),
                PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                PaymentViewPayload.PersonaChangeStatus.SUCCESS
            )
            return stateMachine
                .buildState(State.builder(RequestingProposalState::class.java).setPayload(proposalStatePayload))
        }
        else {
            val corePayload = payload.corePayload
            corePayload.paymentViewPayload = PaymentViewPayload(
                toAccessScreen(state),
                PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                PaymentViewPayload.PersonaChangeStatus.SUCCESS
            )
            return stateMachine
                .buildState(State.Builder(state.javaClass).setPayload(payload))
        }
    }

    fun onPaymentMethodClicked(event: PaymentMethodClickedEvent?): State<*> {
        val corePayload = payload.corePayload
        // Opening payment carries no persona status, so the third argument is null.
        corePayload.paymentViewPayload = PaymentViewPayload(
            toAccessScreen(state),
            PaymentViewPayload.PaymentViewAction.OPEN_PAYMENT,
            null
        )
        return stateMachine
            .buildState(State.Builder(state.javaClass).setPayload(payload))
    }
}
