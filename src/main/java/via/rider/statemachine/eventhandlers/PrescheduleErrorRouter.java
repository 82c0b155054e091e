/*
 * Routes preschedule error events to a PrescheduleErrorEventHandler. getErrorEventTypes lists the
 * nine event classes the router knows, in the same order that dispatchErrorEvent tests them.
 * dispatchErrorEvent first lets the handler check the current state against the event, then casts
 * the event to its exact class and calls the matching handler method. The router holds no state,
 * and both methods are static, so it is used without creating an instance.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.GetCityErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.statemachine.Event;
import via.statemachine.State;

public final class PrescheduleErrorRouter {

    /**
     * Returns a fixed-size list from Arrays.asList, so callers that try to add or remove entries
     * get UnsupportedOperationException. Every class here has a branch in dispatchErrorEvent, and
     * the two must be changed together: a class listed here but not tested there dispatches to
     * null.
     */
    public static List<Class> getErrorEventTypes(PrescheduleErrorEventHandler eventHandler) {
        return Arrays.asList(PlusOneTypesErrorEvent.class,
                PrescheduleTimeslotsResponseErrorEvent.class,
                PrescheduleTimeslotsMethodsResponseErrorEvent.class,
                ClickPrescheduleTimelotsErrorOkEvent.class,
                AcceptPrescheduleProposalResponseErrorEvent.class,
                ClickAcceptPrescheduleProposalErrorOkEvent.class,
                PrescheduleValidateErrorEvent.class,
                GetCityErrorEvent.class,
                PreschedulePaymentNonceErrorEvent.class);
    }

    public static State dispatchErrorEvent(PrescheduleErrorEventHandler eventHandler,
                                           State currentState,
                                           Event event) {
        // Runs before any handler method, so whatever check verifyRequiredState makes applies to
        // all nine event classes alike. It sees the event before its type has been matched.
        eventHandler.verifyRequiredState(currentState, event);
        // Matching compares classes with equals rather than instanceof, so a subclass of a listed
        // event matches no branch. At most one test can succeed, so their order does not change
        // the result, and each cast runs only after its own class check has passed. For example, a
        // GetCityErrorEvent fails the first seven tests and reaches onGetCityError. An event of
        // any unlisted class falls through to null, so callers must be ready for a null State.
        return PlusOneTypesErrorEvent.class.equals(event.getClass())
                ? eventHandler.onPlusOneTypesError(currentState, (PlusOneTypesErrorEvent) event)
                : PrescheduleTimeslotsResponseErrorEvent.class.equals(event.getClass())
                ? eventHandler.onPrescheduleTimeslotsResponseError(currentState, (PrescheduleTimeslotsResponseErrorEvent) event)
                : PrescheduleTimeslotsMethodsResponseErrorEvent.class.equals(event.getClass())
                ? eventHandler.onPrescheduleTimeslotsMethodsResponseError(currentState, (PrescheduleTimeslotsMethodsResponseErrorEvent) event)
                : ClickPrescheduleTimelotsErrorOkEvent.class.equals(event.getClass())
                ? eventHandler.onClickPrescheduleTimelotsErrorOk(currentState, (ClickPrescheduleTimelotsErrorOkEvent) event)
                : AcceptPrescheduleProposalResponseErrorEvent.class.equals(event.getClass())
                ? eventHandler.onAcceptPrescheduleProposalResponseError(currentState, (AcceptPrescheduleProposalResponseErrorEvent) event)
                : ClickAcceptPrescheduleProposalErrorOkEvent.class.equals(event.getClass())
                ? eventHandler.onClickAcceptPrescheduleProposalErrorOk(currentState, (ClickAcceptPrescheduleProposalErrorOkEvent) event)
                : PrescheduleValidateErrorEvent.class.equals(event.getClass())
                ? eventHandler.onPrescheduleValidateError(currentState, (PrescheduleValidateErrorEvent) event)
                : GetCityErrorEvent.class.equals(event.getClass())
                ? eventHandler.onGetCityError(currentState, (GetCityErrorEvent) event)
                : PreschedulePaymentNonceErrorEvent.class.equals(event.getClass())
                ? eventHandler.onPreschedulePaymentNonceError(currentState, (PreschedulePaymentNonceErrorEvent) event)
                : null;
    }

}
