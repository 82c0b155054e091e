package via.rider.statemachine.states.idle;

import android.view.View;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider sets the origin (pickup address). The destination is not chosen yet, so the
 * passengers section waits for the destination step.
 */
public class SetOriginState<Payload extends IdleStatePayload> extends IdleState<Payload> {

    @Override
    public int getDescribeOriginAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getPassengerSectionVisibility() {
        return View.GONE;
    }
}
