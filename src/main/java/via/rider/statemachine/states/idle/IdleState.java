package via.rider.statemachine.states.idle;

import android.view.View;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.interfaces.IdleStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;

/**
 * Base of the idle states, in which the rider chooses the origin and the destination of a ride
 * on the map and in the address sheet. The payload carries the core payload (addresses, points,
 * passengers) shared with the proposal states.
 */
public class IdleState<Payload extends IdleStatePayload> extends BaseRiderTripState<Payload>
        implements IdleStateInterface<Payload> {

    @Override
    public Class getPayloadClassType() {
        return IdleStatePayload.class;
    }

    /**
     * The rider is choosing a point inside the service areas, so they are drawn.
     */
    @Override
    public boolean showServiceAreas() {
        return true;
    }

    /**
     * Animated visibility of the addresses sheet. It slides away while the map moves and while
     * the rider sets a point on the map, so the map and the pin stay free.
     */
    public AnimatedVisibility getAddressesViewVisibility() {
        if (this instanceof MapMovingStateInterface || this instanceof SetOnMapInterface) {
            return AnimatedVisibility.ANIMATE_GONE;
        }
        return AnimatedVisibility.ANIMATE_VISIBLE;
    }

    /**
     * Visibility of the whole addresses views: hidden while a point is set on the map, where the
     * set-on-map views take their place.
     */
    public int getAddressesVisibility() {
        return this instanceof SetOnMapInterface ? View.GONE : View.VISIBLE;
    }

    /**
     * The row of the pickup's input (etOriginAddress, its title and clear button): the origin step and the address search
     * show it.
     */
    public int getDescribeOriginAddressVisibility() {
        return View.GONE;
    }

    @Override
    public int getOriginAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getReadOnlyOriginAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getPassengerSectionVisibility() {
        return View.VISIBLE;
    }
}
