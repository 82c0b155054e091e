/*
 * Answers the address editing screen while the destination is edited: input texts and the
 * favorites candidate come from the edit payload, the selected suggestions from its core payload,
 * and each visibility is a fixed View constant. It differs from the origin editing state only in
 * which edit view is visible. The destination's requesting, back-pressed and swap states extend it
 * and inherit every answer unchanged.
 */
package via.rider.statemachine.states.idle.suggestions;

import android.view.View;

import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;

/**
 * The rider types the destination address; suggestions for the typed text are listed. Both address
 * inputs are shown, the destination one being edited.
 */
public class EditDestinationAddressState<Payload extends EditIdleAddressStatePayload> extends IdleState<Payload>
        implements EditIdleAddressStateInterface<Payload> {

    /**
     * The class is fixed whatever the Payload type argument is, so subclasses report the edit
     * payload's class too.
     */
    @Override
    public Class getPayloadClassType() {
        return EditIdleAddressStatePayload.class;
    }

    @Override
    public String getOriginAddressInputText() {
        return getPayload().getOriginAddressInputText();
    }

    @Override
    public String getDestinationAddressInputText() {
        return getPayload().getDestinationAddressInputText();
    }

    @Override
    public SerializableSuggestion getSelectedOriginSuggestion() {
        // Selected suggestions are kept in the core payload, not in the edit payload, so both are
        // read through getCorePayload.
        return getPayload().getCorePayload().getSelectedOriginSuggestion();
    }

    @Override
    public SerializableSuggestion getSelectedDestinationSuggestion() {
        return getPayload().getCorePayload().getSelectedDestinationSuggestion();
    }

    @Override
    public SerializableSuggestion getSuggestionToAddToFavorites() {
        return getPayload().getSuggestionToAddToFavorites();
    }

    @Override
    public int getOriginInputAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getDestinationInputAddressVisibility() {
        return View.VISIBLE;
    }

    /**
     * The row of the origin's input shows as the input does.
     */
    @Override
    public int getDescribeOriginAddressVisibility() {
        // It calls the input's method instead of returning VISIBLE, so a subclass that overrides
        // the input's visibility changes this row as well.
        return getOriginInputAddressVisibility();
    }

    @Override
    public int getOriginEditVisibility() {
        // Origin GONE and destination VISIBLE mirror the origin editing state; these two values
        // alone decide which input is edited.
        return View.GONE;
    }

    @Override
    public int getDestinationEditVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getEditAddressVisibility() {
        return View.VISIBLE;
    }

    /**
     * The origin input replaces the read-only origin.
     */
    @Override
    public int getReadOnlyOriginAddressVisibility() {
        return View.GONE;
    }

    @Override
    public int getOriginAddressVisibility() {
        // The sheet's origin row stays hidden while both address inputs are VISIBLE.
        return View.GONE;
    }
}
