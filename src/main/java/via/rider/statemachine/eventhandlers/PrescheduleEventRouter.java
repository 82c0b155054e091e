package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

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
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Routes each preschedule flow event to the matching handleState overload of an {@link EventHandlerContract}.
 */
public final class PrescheduleEventRouter {

    private PrescheduleEventRouter() {
    }

    /**
     * The event classes EventHandlerContract handles, one per branch of handleEvent.
     */
    public static List<Class> getSupportedEvents(EventHandlerContract eventHandler) {
        return Arrays.asList(
                ClickPrescheduleBusStationDialogPositiveButtonEvent.class,
                ClickEditScheduleEvent.class,
                OnPrescheduleMultiLegCloseProposalEvent.class,
                PrescheduleTimeslotsMethodsResponseEvent.class,
                ClickActivityBackButtonEvent.class,
                GetCityResponseEvent.class,
                FlowTrackerPreviousStepEvent.class,
                PrescheduleProposalZoomTimerFinishedEvent.class,
                FlowTrackerNextStepEvent.class,
                ValidatePreschedulesRideResponseEvent.class,
                ClickConfirmProposalButtonEvent.class,
                ValidatePrescheduledRideRequestSentEvent.class,
                ClickBookReturnEvent.class,
                PrescheduleTravelReasonResponseEvent.class,
                PreschedulePaymentNonceResponseEvent.class,
                AcceptPrescheduleProposalResponseEvent.class,
                TravelReasonErrorEvent.class,
                PrescheduleExtraPassengersResponseEvent.class,
                ValidatePrescheduledRideResponseProcessedEvent.class,
                SearchingForDriverCancelProposalEvent.class,
                ClickCancelPrescheduleProposalButtonEvent.class,
                ClickConfirmCancelProposalPositiveButtonEvent.class,
                ClickConfirmCancelProposalNegativeButtonEvent.class,
                OnPrescheduleMultiLegClosedEvent.class,
                SetTimeSlotsButtonClickEvent.class,
                SearchingForDriverScreenOpenFinishedEvent.class,
                OnPrescheduleMultiLegRequestProposalEvent.class,
                OnPrescheduleMultiLegResetToDestinationEvent.class,
                ClickPrescheduleBusStationDialogNegativeButtonEvent.class,
                OnPrescheduleMultiLegAcceptProposalEvent.class,
                ClickPrescheduleConfirmationDoneEvent.class,
                PrescheduleTimeslotsResponseEvent.class);
    }

    /**
     * Checks the state, then calls the method for the event's exact class; an event of no
     * listed class gives null.
     */
    public static State handleEvent(EventHandlerContract eventHandler, State currentState, Event event) {
        eventHandler.verifyRequiredState(currentState, event);
        if (ClickPrescheduleBusStationDialogPositiveButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickPrescheduleBusStationDialogPositiveButtonEvent) event);
        } else if (ClickEditScheduleEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickEditScheduleEvent) event);
        } else if (OnPrescheduleMultiLegCloseProposalEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (OnPrescheduleMultiLegCloseProposalEvent) event);
        } else if (PrescheduleTimeslotsMethodsResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (PrescheduleTimeslotsMethodsResponseEvent) event);
        } else if (ClickActivityBackButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickActivityBackButtonEvent) event);
        } else if (GetCityResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (GetCityResponseEvent) event);
        } else if (FlowTrackerPreviousStepEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (FlowTrackerPreviousStepEvent) event);
        } else if (PrescheduleProposalZoomTimerFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (PrescheduleProposalZoomTimerFinishedEvent) event);
        } else if (FlowTrackerNextStepEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (FlowTrackerNextStepEvent) event);
        } else if (ValidatePreschedulesRideResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ValidatePreschedulesRideResponseEvent) event);
        } else if (ClickConfirmProposalButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickConfirmProposalButtonEvent) event);
        } else if (ValidatePrescheduledRideRequestSentEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ValidatePrescheduledRideRequestSentEvent) event);
        } else if (ClickBookReturnEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickBookReturnEvent) event);
        } else if (PrescheduleTravelReasonResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (PrescheduleTravelReasonResponseEvent) event);
        } else if (PreschedulePaymentNonceResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (PreschedulePaymentNonceResponseEvent) event);
        } else if (AcceptPrescheduleProposalResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (AcceptPrescheduleProposalResponseEvent) event);
        } else if (TravelReasonErrorEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (TravelReasonErrorEvent) event);
        } else if (PrescheduleExtraPassengersResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (PrescheduleExtraPassengersResponseEvent) event);
        } else if (ValidatePrescheduledRideResponseProcessedEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ValidatePrescheduledRideResponseProcessedEvent) event);
        } else if (SearchingForDriverCancelProposalEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (SearchingForDriverCancelProposalEvent) event);
        } else if (ClickCancelPrescheduleProposalButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickCancelPrescheduleProposalButtonEvent) event);
        } else if (ClickConfirmCancelProposalPositiveButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickConfirmCancelProposalPositiveButtonEvent) event);
        } else if (ClickConfirmCancelProposalNegativeButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickConfirmCancelProposalNegativeButtonEvent) event);
        } else if (OnPrescheduleMultiLegClosedEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (OnPrescheduleMultiLegClosedEvent) event);
        } else if (SetTimeSlotsButtonClickEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (SetTimeSlotsButtonClickEvent) event);
        } else if (SearchingForDriverScreenOpenFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (SearchingForDriverScreenOpenFinishedEvent) event);
        } else if (OnPrescheduleMultiLegRequestProposalEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (OnPrescheduleMultiLegRequestProposalEvent) event);
        } else if (OnPrescheduleMultiLegResetToDestinationEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (OnPrescheduleMultiLegResetToDestinationEvent) event);
        } else if (ClickPrescheduleBusStationDialogNegativeButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickPrescheduleBusStationDialogNegativeButtonEvent) event);
        } else if (OnPrescheduleMultiLegAcceptProposalEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (OnPrescheduleMultiLegAcceptProposalEvent) event);
        } else if (ClickPrescheduleConfirmationDoneEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (ClickPrescheduleConfirmationDoneEvent) event);
        } else if (PrescheduleTimeslotsResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleState(currentState, (PrescheduleTimeslotsResponseEvent) event);
        }
        return null;
    }
}
