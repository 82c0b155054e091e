/*
 * Declares the callbacks a handler implements for preschedule error events. Each method takes the
 * current State and one specific event class, and returns the State to continue from.
 * PrescheduleErrorRouter.dispatchErrorEvent first calls verifyRequiredState, which the handler
 * reaches through IEventHandler. It then calls exactly one of these methods, chosen by the event's
 * exact class.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.GetCityErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * No method has a default body, so every implementing class must define all nine. None of the
 * names overlaps with RiderEventHandler, so one class can implement both interfaces.
 */
public interface PrescheduleErrorEventHandler extends IEventHandler {

    /**
     * A method added here also needs its event class in both getErrorEventTypes and
     * dispatchErrorEvent of PrescheduleErrorRouter. Without both, events of that class reach no
     * method and dispatch yields null.
     */
    State onClickPrescheduleTimelotsErrorOk(State currentState,
                                            ClickPrescheduleTimelotsErrorOkEvent event);

    State onPlusOneTypesError(State currentState,
                              PlusOneTypesErrorEvent event);

    State onPrescheduleValidateError(State currentState,
                                     PrescheduleValidateErrorEvent event);

    State onClickAcceptPrescheduleProposalErrorOk(State currentState,
                                                  ClickAcceptPrescheduleProposalErrorOkEvent event);

    /**
     * The two timeslot error events come from the preschedule package itself rather than
     * preschedule.error, but they are routed the same way as the others.
     */
    State onPrescheduleTimeslotsMethodsResponseError(State currentState,
                                                     PrescheduleTimeslotsMethodsResponseErrorEvent event);

    State onPrescheduleTimeslotsResponseError(State currentState,
                                              PrescheduleTimeslotsResponseErrorEvent event);

    State onPreschedulePaymentNonceError(State currentState,
                                         PreschedulePaymentNonceErrorEvent event);

    /**
     * Takes GetCityErrorEvent from the root events package rather than the preschedule packages;
     * the router still sends it here.
     */
    State onGetCityError(State currentState,
                         GetCityErrorEvent event);

    State onAcceptPrescheduleProposalResponseError(State currentState,
                                                   AcceptPrescheduleProposalResponseErrorEvent event);
}
