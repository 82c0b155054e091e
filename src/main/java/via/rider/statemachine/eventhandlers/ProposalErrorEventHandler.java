/*
 * Declares the contract for handling proposal-error events in a state machine: each method takes
 * the current State and one typed event and returns a State. Most event types come from two
 * packages: error events from proposal.error, and follow-up events from proposal.error.actions,
 * mostly dialog buttons. ClickApiErrorDialogButtonEvent and GoToStoreEvent come from the general
 * events package instead. The declaration order does not group related methods, so an error event
 * and the button events that share its name prefix are scattered through the list.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent;
import via.rider.statemachine.events.GoToStoreEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

public interface ProposalErrorEventHandler extends IEventHandler{
    /**
     * Takes the positive-button event for the inactive-account case. The matching negative-button
     * event goes to handleGetProposalAccountInactiveNegativeBtn, and the error event itself goes
     * to handleGetProposalAccountInactiveError.
     */
    State handleGetProposalAccountInactivePositiveBtn(State state, GetProposalAccountInactivePositiveBtnEvent accountInactivePositiveBtnEvent);

    /**
     * Takes the email-verification error event. Its three follow-up events each have their own
     * method: handleGetProposalEmailVerificationErrorResendEmailBtn,
     * handleGetProposalEmailVerificationErrorResendEmailDone and
     * handleGetProposalEmailVerificationErrorDismissBtn.
     */
    State handleGetProposalEmailVerificationError(State state, GetProposalEmailVerificationErrorEvent emailVerificationErrorEvent);

    /**
     * The OK-button event for this error type is handled separately, by
     * handleGetProposalSubscriptionRequiredErrorOkBtn.
     */
    State handleGetProposalSubscriptionRequiredError(State state, GetProposalSubscriptionRequiredErrorEvent subscriptionRequiredErrorEvent);

    /**
     * Takes the get-side refused event. This is a different event class from the one
     * handleAcceptProposalRefusedError takes, and its OK button goes to
     * handleGetProposalRideRefusedErrorOkBtn.
     */
    State handleGetProposalRideRefusedError(State state, GetProposalRideRefusedErrorEvent rideRefusedErrorEvent);

    /**
     * Takes the payment nonce error event. Its OK-button event is handled by
     * handlePaymentNonceErrorOkBtn.
     */
    State handlePaymentNonceError(State state, PaymentNonceErrorEvent paymentNonceErrorEvent);

    State handleGetProposalAccountInactiveNegativeBtn(State state, GetProposalAccountInactiveNegativeBtnEvent accountInactiveNegativeBtnEvent);

    /**
     * Takes the accept-side refused event, which has two button methods:
     * handleAcceptProposalRefusedErrorOkBtn and handleAcceptProposalRefusedErrorCancelBtn. The
     * AcceptanceRefused event type is separate, with its own error and negative-button methods.
     */
    State handleAcceptProposalRefusedError(State state, AcceptProposalRefusedErrorEvent refusedErrorEvent);

    /**
     * Takes the OK button for the generic get-side error that handleGetProposalError receives.
     */
    State handleGetProposalErrorOkBtn(State state, GetProposalErrorOkBtnEvent getProposalErrorOkBtnEvent);

    State handleAcceptProposalAuthErrorOkBtn(State state, AcceptProposalAuthErrorOkBtnEvent authErrorOkBtnEvent);

    /**
     * Reset-destination and reset-origin each have an error method and an OK-button method.
     * Destination and origin use distinct event classes for both.
     */
    State handleGetProposalResetDestinationError(State state, GetProposalResetDestinationErrorEvent getProposalResetDestinationErrorEvent);

    /**
     * The cancel and update button events carry no get- or accept-side prefix. There is one method
     * for each. The unsupported-version error itself, however, has both
     * handleGetProposalUnsupportedAppVersion and handleAcceptProposalUnsupportedAppVersion.
     */
    State handleUnsupportedAppVersionErrorCancelBtn(State state, UnsupportedAppVersionErrorCancelBtnEvent unsupportedAppVersionErrorCancelBtnEvent);

    State handleGetProposalRideRefusedErrorOkBtn(State state, GetProposalRideRefusedErrorOkBtnEvent rideRefusedErrorOkBtnEvent);

    /**
     * AcceptProposalVoucherErrorEvent and AcceptProposalVoucherCodeErrorEvent are separate types,
     * handled by separate methods.
     */
    State handleAcceptProposalVoucherError(State state, AcceptProposalVoucherErrorEvent getProposalVoucherErrorEvent);

    /**
     * Takes an event from the actions package, unlike most other accept-side error events in this
     * interface, which come from proposal.error.
     */
    State handleAcceptProposalNoAvailableDriver(State state, AcceptProposalNoAvailableDriverEvent getProposalVoucherErrorEvent);

    State handleGetProposalEmailVerificationErrorResendEmailBtn(State state, GetProposalEmailVerificationErrorResendEmailBtnEvent emailVerificationErrorResendEmailBtnEvent);

    /**
     * The OK button for this announcement error is handled by
     * handleGetProposalSkipBillingAnnouncementErrorOkBtn.
     */
    State handleGetProposalSkipBillingAnnouncementError(State state, GetProposalSkipBillingAnnouncementErrorEvent skipBillingAnnouncementErrorEvent);

    State handlePaymentNonceErrorOkBtn(State state, PaymentNonceErrorOkBtnEvent paymentNonceErrorOkBtnEvent);

    State handleGetProposalUnsupportedAppVersion(State state, GetProposalUnsupportedAppVersionEvent unsupportedAppVersionEvent);

    /**
     * Takes the generic get-side error event. More specific get-side failures have their own event
     * classes and methods.
     */
    State handleGetProposalError(State state, GetProposalErrorEvent getProposalErrorEvent);

    /**
     * The negative-button half of the payment-method-not-supported announcement. The positive
     * button and the error itself are handled by the methods whose names share the same prefix.
     */
    State handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(State state, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent announcementNegativeBtnEvent);

    State handleGetProposalResetOriginErrorOkBtn(State state, GetProposalResetOriginErrorOkBtnEvent resetOriginErrorOkBtnEvent);

    /**
     * Auth errors are split by side. The accept side uses this method and
     * handleAcceptProposalAuthErrorOkBtn. The get side uses handleGetProposalAuthError and
     * handleGetProposalAuthErrorOkBtn.
     */
    State handleAcceptProposalAuthError(State state, AcceptProposalAuthErrorEvent authErrorEvent);

    State handleGetProposalAccountInactiveError(State state, GetProposalAccountInactiveErrorEvent getProposalAccountInactiveErrorEvent);

    State handleGetProposalEmailVerificationErrorResendEmailDone(State state, GetProposalEmailVerificationErrorResendEmailDoneEvent emailVerificationErrorResendEmailDoneEvent);

    State handleAcceptProposalAcceptanceRefusedErrorNegativeBtn(State state, AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent acceptanceRefusedErrorNegativeBtnEvent);

    /**
     * Takes the reset-to-first-idle-state error event. No method in this interface takes an action
     * event named after it.
     */
    State handleProposalResetToFirstIdleStateError(State state, ProposalResetToFirstIdleStateErrorEvent proposalResetToFirstIdleStateErrorEvent);

    /**
     * Takes a click on an API error dialog, as a general-package event. The parameter is named
     * button, though its type is the event class.
     */
    State handleClickApiErrorDialogButton(State state, ClickApiErrorDialogButtonEvent button);

    State handleUnsupportedAppVersionErrorUpdateBtn(State state, UnsupportedAppVersionErrorUpdateBtnEvent unsupportedAppVersionErrorUpdateBtnEvent);

    /**
     * Pricing breakdown involves three error event types with their own methods: this inactive
     * one, the response one handled by handleGetProposalPricingBreakdownResponseError, and
     * ProposalPricingBreakdownErrorEvent handled by handleProposalPricingBreakdownError. Only that
     * last event type has an OK-button method here.
     */
    State handleGetProposalPricingBreakdownInactiveError(State state, GetProposalPricingBreakdownInactiveErrorEvent getProposalPricingBreakdownInactiveErrorEvent);

    State handleGetProposalAuthErrorOkBtn(State state, GetProposalAuthErrorOkBtnEvent authErrorOkBtnEvent);

    /**
     * The AcceptanceRefused error is paired with
     * handleAcceptProposalAcceptanceRefusedErrorNegativeBtn for its button.
     */
    State handleAcceptProposalAcceptanceRefusedError(State state, AcceptProposalAcceptanceRefusedErrorEvent acceptProposalAcceptanceRefusedErrorEvent);

    /**
     * The OK button for double booking goes to handleAcceptProposalDoubleBookingErrorOkBtn.
     */
    State handleAcceptProposalDoubleBookingError(State state, AcceptProposalDoubleBookingErrorEvent acceptProposalDoubleBookingErrorEvent);

    State handleAcceptProposalRefusedErrorOkBtn(State state, AcceptProposalRefusedErrorOkBtnEvent acceptProposalRefusedErrorOkBtnEvent);

    State handleGetProposalEmailVerificationErrorDismissBtn(State state, GetProposalEmailVerificationErrorDismissBtnEvent emailVerificationErrorDismissBtnEvent);

    /**
     * The positive-button half of the payment-method-not-supported announcement. Its negative
     * counterpart is handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn.
     */
    State handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(State state, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent announcementPositiveBtnEvent);

    State handleAcceptProposalUnsupportedAppVersion(State state, AcceptProposalUnsupportedAppVersionEvent unsupportedAppVersionEvent);

    State handleGetProposalSubscriptionRequiredErrorOkBtn(State state, GetProposalSubscriptionRequiredErrorOkBtnEvent subscriptionRequiredErrorOkBtnEvent);

    State handleAcceptProposalVoucherCodeError(State state, AcceptProposalVoucherCodeErrorEvent getProposalVoucherCodeErrorEvent);

    State handleGetProposalSkipBillingAnnouncementErrorOkBtn(State state, GetProposalSkipBillingAnnouncementErrorOkBtnEvent skipBillingAnnouncementErrorOkBtnEvent);

    /**
     * Takes GoToStoreEvent from the general events package, not from the proposal error packages.
     */
    State handleGoToStore(State state, GoToStoreEvent getProposalVoucherErrorEvent);

    /**
     * Takes the rider-missing-CPF error event. No button method in this interface is named after
     * it.
     */
    State handleAcceptProposalRiderMissingCPFError(State state, AcceptProposalRiderMissingCPFErrorEvent acceptProposalRiderMissingCPFErrorEvent);

    State handleGetProposalResetDestinationErrorOkBtn(State state, GetProposalResetDestinationErrorOkBtnEvent resetDestinationErrorOkBtnEvent);

    State handleProposalPricingBreakdownError(State state, ProposalPricingBreakdownErrorEvent proposalPricingBreakdownErrorEvent);

    State handleGetProposalPricingBreakdownResponseError(State state, GetProposalPricingBreakdownResponseErrorEvent getProposalPricingBreakdownResponseErrorEvent);

    State handleProposalPricingBreakdownErrorOkBtn(State state, ProposalPricingBreakdownErrorOkBtnEvent proposalPricingBreakdownErrorOkBtnEvent);

    State handleAcceptProposalRefusedErrorCancelBtn(State state, AcceptProposalRefusedErrorCancelBtnEvent errorCancelBtnEvent);

    /**
     * Takes the OK button for the generic accept-side error that handleAcceptProposalError
     * receives.
     */
    State handleAcceptProposalErrorOkBtn(State state, AcceptProposalErrorOkBtnEvent getProposalVoucherErrorOkBtnEvent);

    /**
     * Takes the generic accept-side error event. More specific accept-side failures arrive as
     * their own event classes.
     */
    State handleAcceptProposalError(State state, AcceptProposalErrorEvent getProposalVoucherErrorEvent);

    /**
     * Takes the credit-card-invalid error event. No button method in this interface is named after
     * it.
     */
    State handleAcceptProposalCreditCardInvalidError(State state, AcceptProposalCreditCardInvalidErrorEvent getProposalCreditCardInvalidErrorEvent);

    /**
     * The small-van-with-CB error has two OK-button event types: this single-proposal one and a
     * multiple-proposals one. Each is handled by its own method.
     */
    State handleAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(State state, AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent getProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent);

    State handleAcceptProposalDoubleBookingErrorOkBtn(State state, AcceptProposalDoubleBookingErrorOkBtnEvent getProposalDoubleBookingErrorOkBtnEvent);

    State handleGetProposalAuthError(State state, GetProposalAuthErrorEvent getProposalAuthErrorEvent);

    /**
     * Interface methods are implicitly public, so this modifier gives the method the same access
     * as every other method declared here.
     */
    public State handleAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(State state, AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent getProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent);

    State handleGetProposalResetOriginError(State state, GetProposalResetOriginErrorEvent getProposalResetOriginErrorEvent);

    /**
     * The error half of the payment-method-not-supported flow. The two announcement button methods
     * are declared separately.
     */
    State handleAcceptProposalPaymentMethodNotSupportedError(State state, AcceptProposalPaymentMethodNotSupportedErrorEvent getProposalPaymentMethodNotSupportedErrorEvent);

    /**
     * Takes the small-van-with-CB error event. The button that follows is either the
     * single-proposal or the multiple-proposals OK event, each with its own method.
     */
    State handleAcceptProposalCantProposalSmallVanWithCBError(State state, AcceptProposalCantProposalSmallVanWithCBErrorEvent getProposalCantProposalSmallVanWithCBErrorEvent);

}
