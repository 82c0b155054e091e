/*
 * Declares, as an IEventHandler, the transitions of the preschedule ride flow. Each method takes
 * the state the machine is in and one concrete event, and returns the State to move to. All of
 * them share the name handleState and differ only in the event type. Java therefore picks among
 * them by the argument's compile-time type, and a caller holding an event only as a common
 * supertype cannot reach a particular overload. None has a default body, so a concrete
 * implementation must answer every listed event, including the shared back button and the city
 * response.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.GetCityResponseEvent;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent;
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent;
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogNegativeButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogPositiveButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegCloseProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegClosedEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegResetToDestinationEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent;
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent;
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * The handlers of the preschedule flow events: one handleState overload per event; the state machine calls the one whose event parameter matches the dispatched event.
 */
public interface EventHandlerContract extends IEventHandler {

    /**
     * The bus station dialog has a positive and a negative button, and each arrives as its own
     * event with its own overload (the negative one is further down). An implementation therefore
     * tells the two answers apart by the method called, not by inspecting the event.
     */
    State handleState(State currentState, ClickPrescheduleBusStationDialogPositiveButtonEvent event);

    State handleState(State currentState, ClickEditScheduleEvent event);

    /**
     * The multi-leg proposal sheet reports closing, requesting, accepting, reset to destination
     * and closed as separate events, each with its own overload in this contract.
     */
    State handleState(State currentState, OnPrescheduleMultiLegCloseProposalEvent event);

    State handleState(State currentState, PrescheduleTimeslotsMethodsResponseEvent event);

    /**
     * Back is not specific to this flow. IdleEventHandler claims the same event for IdleState
     * through its state-event pairs, so this overload is for the states outside that pair.
     */
    State handleState(State currentState, ClickActivityBackButtonEvent event);

    /**
     * The city response comes from the general events package rather than the proposal ones, so
     * other flows can raise it as well.
     */
    State handleState(State currentState, GetCityResponseEvent event);

    State handleState(State currentState, FlowTrackerPreviousStepEvent event);

    State handleState(State currentState, PrescheduleProposalZoomTimerFinishedEvent event);

    State handleState(State currentState, FlowTrackerNextStepEvent event);

    /**
     * The validation of a prescheduled ride arrives as three events: request sent, response, and
     * response processed (the other two overloads are further down). Each is answered separately.
     */
    State handleState(State currentState, ValidatePreschedulesRideResponseEvent event);

    State handleState(State currentState, ClickConfirmProposalButtonEvent event);

    State handleState(State currentState, ValidatePrescheduledRideRequestSentEvent event);

    State handleState(State currentState, ClickBookReturnEvent event);

    State handleState(State currentState, PrescheduleTravelReasonResponseEvent event);

    State handleState(State currentState, PreschedulePaymentNonceResponseEvent event);

    State handleState(State currentState, AcceptPrescheduleProposalResponseEvent event);

    State handleState(State currentState, TravelReasonErrorEvent event);

    State handleState(State currentState, PrescheduleExtraPassengersResponseEvent event);

    State handleState(State currentState, ValidatePrescheduledRideResponseProcessedEvent event);

    State handleState(State currentState, SearchingForDriverCancelProposalEvent event);

    /**
     * Cancelling a proposal takes a button click and then a confirmation whose positive and
     * negative answers are separate events, so an implementation can leave the proposal open on
     * the negative one.
     */
    State handleState(State currentState, ClickCancelPrescheduleProposalButtonEvent event);

    State handleState(State currentState, ClickConfirmCancelProposalPositiveButtonEvent event);

    State handleState(State currentState, ClickConfirmCancelProposalNegativeButtonEvent event);

    State handleState(State currentState, OnPrescheduleMultiLegClosedEvent event);

    State handleState(State currentState, SetTimeSlotsButtonClickEvent event);

    State handleState(State currentState, SearchingForDriverScreenOpenFinishedEvent event);

    State handleState(State currentState, OnPrescheduleMultiLegRequestProposalEvent event);

    State handleState(State currentState, OnPrescheduleMultiLegResetToDestinationEvent event);

    State handleState(State currentState, ClickPrescheduleBusStationDialogNegativeButtonEvent event);

    State handleState(State currentState, OnPrescheduleMultiLegAcceptProposalEvent event);

    State handleState(State currentState, ClickPrescheduleConfirmationDoneEvent event);

    /**
     * The time slots answer and the time slots methods answer are distinct event types, so each
     * needs its own handler here.
     */
    State handleState(State currentState, PrescheduleTimeslotsResponseEvent event);
}
