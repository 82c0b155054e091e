package via.rider.statemachine.states.interfaces;

import via.rider.model.SerializableSuggestion;

import via.statemachine.StateInterface;

/**
 * A state in which the rider types the origin or the destination address. The texts are those
 * of the input fields; the visibilities are View constants for the input and edit views.
 */
public interface EditIdleAddressStateInterface<Payload> extends StateInterface<Payload> {

    String getOriginAddressInputText();

    String getDestinationAddressInputText();

    SerializableSuggestion getSelectedOriginSuggestion();

    SerializableSuggestion getSelectedDestinationSuggestion();

    SerializableSuggestion getSuggestionToAddToFavorites();

    int getOriginInputAddressVisibility();

    int getDestinationInputAddressVisibility();

    int getOriginEditVisibility();

    int getDestinationEditVisibility();

    int getEditAddressVisibility();
}
