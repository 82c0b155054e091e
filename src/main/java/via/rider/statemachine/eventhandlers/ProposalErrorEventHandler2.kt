/*
 * Picks the next state when fetching proposals, accepting a proposal, creating a payment nonce or
 * loading a pricing breakdown fails, and then picks where the rider's answer to the resulting
 * dialog leads. Each override takes the current state and the event and returns the next state,
 * without changing any fields of its own. Failure events build a matching error state from
 * ProposalPayloadFactory.createPayload(state, event). Button events leave that error state through
 * state.buildCancelState(), backToProposals(), state.buildIdleState(), buildPreviousState(state),
 * or a set-origin or set-destination state with that location cleared. The update-app path expects
 * UnsupportedAppVersionErrorUpdateBtnEvent first, which enters ForceUpdateGoToStoreState, and then
 * GoToStoreEvent, which ends in the idle state.
 */
package via.rider.statemachine.eventhandlers

import via.rider.model.MarkerType
import via.rider.model.payments.NonceCreationException
import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent
import via.rider.statemachine.events.GoToStoreEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.rider.statemachine.states.ForceUpdateGoToStoreState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.error.AcceptProposalAcceptanceRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalCreditCardInvalidErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalDoubleBookingErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRiderMissingCPFErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnableSmallVanWithCbErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherCodeErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAccountInactiveErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetDestinationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetOriginErrorState
import via.rider.statemachine.states.proposal.error.GetProposalRideRefusedErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSkipBillingAnnouncementErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSubscriptionRequiredErrorState
import via.rider.statemachine.states.proposal.error.GetProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.PaymentNonceErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Moves the machine when proposals cannot be fetched or a proposal cannot be accepted. Each
 * failure goes to its error state, which carries a copy of the proposal payload with the error;
 * the rider's answer to it goes back to setting the destination (fetch failures), back to the
 * proposals list (accept failures), or to the start of the idle flow.
 */
@AutoEventHandler(events = [
    GetProposalAccountInactivePositiveBtnEvent::class,
    GetProposalEmailVerificationErrorEvent::class,
    GetProposalSubscriptionRequiredErrorEvent::class,
    GetProposalRideRefusedErrorEvent::class,
    PaymentNonceErrorEvent::class,
    GetProposalAccountInactiveNegativeBtnEvent::class,
    AcceptProposalRefusedErrorEvent::class,
    GetProposalErrorOkBtnEvent::class,
    AcceptProposalAuthErrorOkBtnEvent::class,
    GetProposalResetDestinationErrorEvent::class,
    UnsupportedAppVersionErrorCancelBtnEvent::class,
    GetProposalRideRefusedErrorOkBtnEvent::class,
    AcceptProposalVoucherErrorEvent::class,
    AcceptProposalNoAvailableDriverEvent::class,
    GetProposalEmailVerificationErrorResendEmailBtnEvent::class,
    GetProposalSkipBillingAnnouncementErrorEvent::class,
    PaymentNonceErrorOkBtnEvent::class,
    GetProposalUnsupportedAppVersionEvent::class,
    GetProposalErrorEvent::class,
    AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class,
    GetProposalResetOriginErrorOkBtnEvent::class,
    AcceptProposalAuthErrorEvent::class,
    GetProposalAccountInactiveErrorEvent::class,
    GetProposalEmailVerificationErrorResendEmailDoneEvent::class,
    AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent::class,
    ProposalResetToFirstIdleStateErrorEvent::class,
    ClickApiErrorDialogButtonEvent::class,
    UnsupportedAppVersionErrorUpdateBtnEvent::class,
    GetProposalPricingBreakdownInactiveErrorEvent::class,
    GetProposalAuthErrorOkBtnEvent::class,
    AcceptProposalAcceptanceRefusedErrorEvent::class,
    AcceptProposalDoubleBookingErrorEvent::class,
    AcceptProposalRefusedErrorOkBtnEvent::class,
    GetProposalEmailVerificationErrorDismissBtnEvent::class,
    AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class,
    AcceptProposalUnsupportedAppVersionEvent::class,
    GetProposalSubscriptionRequiredErrorOkBtnEvent::class,
    AcceptProposalVoucherCodeErrorEvent::class,
    GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class,
    GoToStoreEvent::class,
    AcceptProposalRiderMissingCPFErrorEvent::class,
    GetProposalResetDestinationErrorOkBtnEvent::class,
    ProposalPricingBreakdownErrorEvent::class,
    GetProposalPricingBreakdownResponseErrorEvent::class,
    ProposalPricingBreakdownErrorOkBtnEvent::class,
    AcceptProposalRefusedErrorCancelBtnEvent::class,
    AcceptProposalErrorOkBtnEvent::class,
    AcceptProposalErrorEvent::class,
    AcceptProposalCreditCardInvalidErrorEvent::class,
    AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent::class,
    AcceptProposalDoubleBookingErrorOkBtnEvent::class,
    GetProposalAuthErrorEvent::class,
    AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent::class,
    GetProposalResetOriginErrorEvent::class,
    AcceptProposalPaymentMethodNotSupportedErrorEvent::class,
    AcceptProposalCantProposalSmallVanWithCBErrorEvent::class
])
/**
 * The constructor argument only reaches BaseEventHandler. The stateMachine used later in
 * handleUnsupportedAppVersionErrorUpdateBtn must therefore be the inherited member, since a plain
 * constructor parameter is not visible inside member functions. The class declares no fields, so
 * each handler works only on the state and event it is given, plus whatever the base class and the
 * payload factory supply.
 */
class ProposalErrorEventHandler2(stateMachine: StateMachine) : BaseEventHandler(stateMachine), ProposalErrorEventHandler {

    /**
     * The proposals list the rider came from, taken back from the history.
     */
    private fun backToProposals(): State<*> {
        // The dismiss buttons of the accept-failure, payment-nonce and pricing-breakdown dialogs,
        // and the cancelled-payment branch, all share this target, so changing it here moves all
        // of them at once. Unlike the error states, it gets no payload built from the current
        // state and event.
        return buildState(ProposalsListState::class.java, true)
    }

    override fun handleGetProposalAccountInactivePositiveBtn(state: State<*>, event: GetProposalAccountInactivePositiveBtnEvent): State<*> {
        // The positive and negative buttons of the inactive-account dialog both end in the same
        // cancel state, so this handler carries the rider's choice no further.
        return state.buildCancelState()
    }

    override fun handleGetProposalEmailVerificationError(state: State<*>, event: GetProposalEmailVerificationErrorEvent): State<*> {
        // As with the other failure events here, the event itself goes into createPayload together
        // with the interrupted state, so the error state is built from both.
        return buildState(GetProposalEmailVerificationErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalSubscriptionRequiredError(state: State<*>, event: GetProposalSubscriptionRequiredErrorEvent): State<*> {
        // Its OK button leads to state.buildCancelState(), like most of the fetch-failure dialogs.
        return buildState(GetProposalSubscriptionRequiredErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalRideRefusedError(state: State<*>, event: GetProposalRideRefusedErrorEvent): State<*> {
        return buildState(GetProposalRideRefusedErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handlePaymentNonceError(state: State<*>, event: PaymentNonceErrorEvent): State<*> {
        // A payment flow the rider cancelled carries a cancel request code: back to the proposals,
        // with no dialog. Any other failure shows the payment error.
        val cancelCode = (event.payload as? NonceCreationException)?.cancelRequestCode
        // Two kinds of input reach the error branch. A payload that is not a
        // NonceCreationException, or a null payload, makes the safe cast yield null. A
        // NonceCreationException whose cancelRequestCode is null gives the same result. Only a
        // non-null code takes the silent route back.
        return if (cancelCode != null) {
            backToProposals()
        } else {
            // Its OK button later goes through backToProposals, so a failed and a cancelled nonce
            // end at the same target, one after a dialog and one without.
            buildState(PaymentNonceErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
        }
    }

    override fun handleGetProposalAccountInactiveNegativeBtn(state: State<*>, event: GetProposalAccountInactiveNegativeBtnEvent): State<*> {
        return state.buildCancelState()
    }

    override fun handleAcceptProposalRefusedError(state: State<*>, event: AcceptProposalRefusedErrorEvent): State<*> {
        // Both of this dialog's buttons, OK and cancel, return to the proposals list.
        return buildState(AcceptProposalRefusedErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalErrorOkBtn(state: State<*>, event: GetProposalErrorOkBtnEvent): State<*> {
        // Among the dismiss buttons of the fetch-failure dialogs, this cancel route is shared by
        // the generic, auth, ride-refused, subscription, skip-billing, inactive-account and
        // email-verification dismiss buttons. Only the reset-origin and reset-destination OK
        // buttons go elsewhere.
        return state.buildCancelState()
    }

    override fun handleAcceptProposalAuthErrorOkBtn(state: State<*>, event: AcceptProposalAuthErrorOkBtnEvent): State<*> {
        // A failed accept goes back to the proposals list, while the same auth failure during a
        // fetch, handled by handleGetProposalAuthErrorOkBtn, ends in the cancel state.
        return backToProposals()
    }

    override fun handleGetProposalResetDestinationError(state: State<*>, event: GetProposalResetDestinationErrorEvent): State<*> {
        // This only raises the dialog. The destination is cleared later, in
        // handleGetProposalResetDestinationErrorOkBtn, once the rider confirms.
        return buildState(GetProposalResetDestinationErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleUnsupportedAppVersionErrorCancelBtn(state: State<*>, event: UnsupportedAppVersionErrorCancelBtnEvent): State<*> {
        // This cancel button is shared by the fetch and accept variants of the unsupported-version
        // error, so both variants end in the same cancel state.
        return state.buildCancelState()
    }

    override fun handleGetProposalRideRefusedErrorOkBtn(state: State<*>, event: GetProposalRideRefusedErrorOkBtnEvent): State<*> {
        return state.buildCancelState()
    }

    override fun handleAcceptProposalVoucherError(state: State<*>, event: AcceptProposalVoucherErrorEvent): State<*> {
        // This is kept apart from the voucher-code error further down, which has its own event and
        // its own error state.
        return buildState(AcceptProposalVoucherErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalNoAvailableDriver(state: State<*>, event: AcceptProposalNoAvailableDriverEvent): State<*> {
        // Unlike most accept outcomes handled here, which return to the proposals list, running
        // out of drivers ends in the idle state, the same target as
        // ProposalResetToFirstIdleStateErrorEvent and GoToStoreEvent.
        return state.buildIdleState()
    }

    // Returning the state that was passed in, instead of building a new one, keeps the same
    // instance and its payload for both resend events.
    override fun handleGetProposalEmailVerificationErrorResendEmailBtn(state: State<*>, event: GetProposalEmailVerificationErrorResendEmailBtnEvent): State<*> {
        // The announcement stays up while the email is resent.
        return state
    }

    override fun handleGetProposalSkipBillingAnnouncementError(state: State<*>, event: GetProposalSkipBillingAnnouncementErrorEvent): State<*> {
        // Its OK button ends in the cancel state.
        return buildState(GetProposalSkipBillingAnnouncementErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handlePaymentNonceErrorOkBtn(state: State<*>, event: PaymentNonceErrorOkBtnEvent): State<*> {
        // The error dialog that handlePaymentNonceError raised for a nonce without a cancel code
        // closes here.
        return backToProposals()
    }

    override fun handleGetProposalUnsupportedAppVersion(state: State<*>, event: GetProposalUnsupportedAppVersionEvent): State<*> {
        // No button events specific to fetch or accept exist for this dialog. Its cancel and
        // update buttons are shared with the accept-side variant.
        return buildState(GetProposalUnsupportedAppVersionErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalError(state: State<*>, event: GetProposalErrorEvent): State<*> {
        // This generic fetch failure ends in the cancel state through handleGetProposalErrorOkBtn.
        return buildState(GetProposalErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(state: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent): State<*> {
        // The payment-method dialog returns to the proposals list on either button, as
        // handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn shows.
        return backToProposals()
    }

    override fun handleGetProposalResetOriginErrorOkBtn(state: State<*>, event: GetProposalResetOriginErrorOkBtnEvent): State<*> {
        // The origin cannot be served: it is cleared and set again.
        val payload = buildIdleStatePayload(state, true)
        // The address and the coordinates are both nulled and the origin marker is removed from
        // corePayload, so no trace of the rejected origin is left in the payload. All three
        // changes happen before buildState receives the payload, and no destination field is
        // touched.
        payload.setOriginAddress(null)
        payload.setOriginLatLng(null)
        payload.corePayload.removeMarker(MarkerType.ORIGIN_MARKER)
        return buildState(SetOriginState::class.java, payload)
    }

    override fun handleAcceptProposalAuthError(state: State<*>, event: AcceptProposalAuthErrorEvent): State<*> {
        // This handler builds the error state the accept-side auth dialog comes from, and
        // handleAcceptProposalAuthErrorOkBtn leads from it back to the proposals list.
        return buildState(AcceptProposalAuthErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalAccountInactiveError(state: State<*>, event: GetProposalAccountInactiveErrorEvent): State<*> {
        // Both of this dialog's buttons are handled above and end in the cancel state.
        return buildState(GetProposalAccountInactiveErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    // The completed resend leaves the machine in the state it was already in, matching the resend
    // button handler above.
    override fun handleGetProposalEmailVerificationErrorResendEmailDone(state: State<*>, event: GetProposalEmailVerificationErrorResendEmailDoneEvent): State<*> {
        // The announcement stays up while the email is resent.
        return state
    }

    override fun handleAcceptProposalAcceptanceRefusedErrorNegativeBtn(state: State<*>, event: AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent): State<*> {
        // Only the negative button of this dialog is handled here.
        return backToProposals()
    }

    override fun handleProposalResetToFirstIdleStateError(state: State<*>, event: ProposalResetToFirstIdleStateErrorEvent): State<*> {
        // This shares the idle target with the no-driver and go-to-store events, not the cancel
        // state used by the fetch dialogs.
        return state.buildIdleState()
    }

    override fun handleClickApiErrorDialogButton(state: State<*>, event: ClickApiErrorDialogButtonEvent): State<*> {
        // The target depends on the state passed in, not on a fixed class, so this one event can
        // close API error dialogs raised in different states.
        return buildPreviousState(state)
    }

    override fun handleUnsupportedAppVersionErrorUpdateBtn(state: State<*>, event: UnsupportedAppVersionErrorUpdateBtnEvent): State<*> {
        // The proposal view model opens the store in this state and then sends GoToStoreEvent.
        return buildState(ForceUpdateGoToStoreState::class.java, ProposalPayloadFactory.buildPayload(state, stateMachine))
    }

    override fun handleGetProposalPricingBreakdownInactiveError(state: State<*>, event: GetProposalPricingBreakdownInactiveErrorEvent): State<*> {
        // An inactive pricing breakdown gets its own Unavailable error state, while the two other
        // pricing-breakdown failures below share ProposalPricingBreakdownErrorState.
        return buildState(ProposalPricingBreakdownUnavailableErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalAuthErrorOkBtn(state: State<*>, event: GetProposalAuthErrorOkBtnEvent): State<*> {
        return state.buildCancelState()
    }

    override fun handleAcceptProposalAcceptanceRefusedError(state: State<*>, event: AcceptProposalAcceptanceRefusedErrorEvent): State<*> {
        // Its negative button returns to the proposals list.
        return buildState(AcceptProposalAcceptanceRefusedErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalDoubleBookingError(state: State<*>, event: AcceptProposalDoubleBookingErrorEvent): State<*> {
        // Its OK button returns to the proposals list.
        return buildState(AcceptProposalDoubleBookingErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalRefusedErrorOkBtn(state: State<*>, event: AcceptProposalRefusedErrorOkBtnEvent): State<*> {
        return backToProposals()
    }

    override fun handleGetProposalEmailVerificationErrorDismissBtn(state: State<*>, event: GetProposalEmailVerificationErrorDismissBtnEvent): State<*> {
        return state.buildCancelState()
    }

    override fun handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(state: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent): State<*> {
        return backToProposals()
    }

    override fun handleAcceptProposalUnsupportedAppVersion(state: State<*>, event: AcceptProposalUnsupportedAppVersionEvent): State<*> {
        // This accept-side variant leaves through the same cancel and update buttons as the
        // fetch-side one, so an update started from either one ends in ForceUpdateGoToStoreState.
        return buildState(AcceptProposalUnsupportedAppVersionErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalSubscriptionRequiredErrorOkBtn(state: State<*>, event: GetProposalSubscriptionRequiredErrorOkBtnEvent): State<*> {
        return state.buildCancelState()
    }

    override fun handleAcceptProposalVoucherCodeError(state: State<*>, event: AcceptProposalVoucherCodeErrorEvent): State<*> {
        // This is a separate state from AcceptProposalVoucherErrorState, although both are built
        // the same way.
        return buildState(AcceptProposalVoucherCodeErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalSkipBillingAnnouncementErrorOkBtn(state: State<*>, event: GetProposalSkipBillingAnnouncementErrorOkBtnEvent): State<*> {
        return state.buildCancelState()
    }

    override fun handleGoToStore(state: State<*>, event: GoToStoreEvent): State<*> {
        // This arrives after the store has been opened from ForceUpdateGoToStoreState, so the
        // rider lands in the idle state and not back on the version error.
        return state.buildIdleState()
    }

    override fun handleAcceptProposalRiderMissingCPFError(state: State<*>, event: AcceptProposalRiderMissingCPFErrorEvent): State<*> {
        // This error state is built the same way as the other accept failures, from the current
        // state and the event.
        return buildState(AcceptProposalRiderMissingCPFErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalResetDestinationErrorOkBtn(state: State<*>, event: GetProposalResetDestinationErrorOkBtnEvent): State<*> {
        // The destination cannot be served: it is cleared and set again.
        val payload = buildIdleStatePayload(state, true)
        // This mirrors the origin reset: the address, the coordinates and the destination marker
        // are all cleared before the payload reaches SetDestinationState, and no origin field is
        // touched.
        payload.setDestinationAddress(null)
        payload.setDestinationLatLng(null)
        payload.corePayload.removeMarker(MarkerType.DESTINATION_MARKER)
        return buildState(SetDestinationState::class.java, payload)
    }

    override fun handleProposalPricingBreakdownError(state: State<*>, event: ProposalPricingBreakdownErrorEvent): State<*> {
        // This event and GetProposalPricingBreakdownResponseErrorEvent below build the same state
        // class, so one OK handler, handleProposalPricingBreakdownErrorOkBtn, closes both.
        return buildState(ProposalPricingBreakdownErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleGetProposalPricingBreakdownResponseError(state: State<*>, event: GetProposalPricingBreakdownResponseErrorEvent): State<*> {
        return buildState(ProposalPricingBreakdownErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleProposalPricingBreakdownErrorOkBtn(state: State<*>, event: ProposalPricingBreakdownErrorOkBtnEvent): State<*> {
        // The pricing-breakdown error dialog returns to the proposals list on OK.
        return backToProposals()
    }

    override fun handleAcceptProposalRefusedErrorCancelBtn(state: State<*>, event: AcceptProposalRefusedErrorCancelBtnEvent): State<*> {
        return backToProposals()
    }

    override fun handleAcceptProposalErrorOkBtn(state: State<*>, event: AcceptProposalErrorOkBtnEvent): State<*> {
        // This closes the generic accept error built by handleAcceptProposalError just below.
        return backToProposals()
    }

    override fun handleAcceptProposalError(state: State<*>, event: AcceptProposalErrorEvent): State<*> {
        return buildState(AcceptProposalErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalCreditCardInvalidError(state: State<*>, event: AcceptProposalCreditCardInvalidErrorEvent): State<*> {
        // This is built like the other accept failures, from the current state and the event.
        return buildState(AcceptProposalCreditCardInvalidErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(state: State<*>, event: AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent): State<*> {
        // The single-proposal and multiple-proposals OK buttons of the small-van error, the second
        // one handled further down, both return to the proposals list, so the distinction between
        // them is not acted on here.
        return backToProposals()
    }

    override fun handleAcceptProposalDoubleBookingErrorOkBtn(state: State<*>, event: AcceptProposalDoubleBookingErrorOkBtnEvent): State<*> {
        return backToProposals()
    }

    override fun handleGetProposalAuthError(state: State<*>, event: GetProposalAuthErrorEvent): State<*> {
        // Its OK button, handled in handleGetProposalAuthErrorOkBtn, ends in the cancel state.
        return buildState(GetProposalAuthErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(state: State<*>, event: AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent): State<*> {
        return backToProposals()
    }

    override fun handleGetProposalResetOriginError(state: State<*>, event: GetProposalResetOriginErrorEvent): State<*> {
        // This only raises the dialog. The origin is cleared later, in
        // handleGetProposalResetOriginErrorOkBtn, once the rider confirms.
        return buildState(GetProposalResetOriginErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalPaymentMethodNotSupportedError(state: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorEvent): State<*> {
        // Both announcement buttons of this error return to the proposals list.
        return buildState(AcceptProposalPaymentMethodNotSupportedErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }

    override fun handleAcceptProposalCantProposalSmallVanWithCBError(state: State<*>, event: AcceptProposalCantProposalSmallVanWithCBErrorEvent): State<*> {
        // The event is named Cant...SmallVanWithCB, but the state it builds is
        // AcceptProposalUnableSmallVanWithCbErrorState.
        return buildState(AcceptProposalUnableSmallVanWithCbErrorState::class.java, ProposalPayloadFactory.createPayload(state, event))
    }
}
