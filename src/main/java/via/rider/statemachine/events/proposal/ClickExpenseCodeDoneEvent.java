/*
 * Event carrying an ExpenseCodeEntryPayload once expense code entry is finished, declared only for
 * ProposalExpenseCodeState.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.payload.ExpenseCodeEntryPayload;
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The expense code was entered.
 */
public class ClickExpenseCodeDoneEvent extends Event<ExpenseCodeEntryPayload> {

    @Override
    public Class getPayloadClassType() {
        // The class is returned explicitly because the generic payload type is erased at runtime,
        // so the two must name the same class.
        return ExpenseCodeEntryPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalExpenseCodeState.class);
    }
}
