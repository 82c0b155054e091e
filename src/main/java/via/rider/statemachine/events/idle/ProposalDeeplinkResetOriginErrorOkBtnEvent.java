/*
 * Carries the OK click on the proposal deeplink origin error; unlike the other events in this
 * package it does not list IdleState, naming ProposalDeeplinkErrorState as its only supported
 * state, and it declares no payload class.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The OK button of the proposal deeplink origin error was clicked.
 */
public class ProposalDeeplinkResetOriginErrorOkBtnEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalDeeplinkErrorState.class);
    }
}
