package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * Visibilities of the idle address sheet (View constants).
 */
public interface IdleStateInterface<Payload> extends StateInterface<Payload> {

    /**
     * The origin address row of the sheet.
     */
    int getOriginAddressVisibility();

    /**
     * The read-only origin address, shown instead of the origin input.
     */
    int getReadOnlyOriginAddressVisibility();

    /**
     * The passengers count section.
     */
    int getPassengerSectionVisibility();
}
