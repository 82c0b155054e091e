package via.rider.eventbus.event;

/**
 * The fare info popup of the ride with this id is to be shown; its details are requested first.
 */
public class FareInfoPopupEvent extends PersonalMeterEvent {

    public FareInfoPopupEvent(Long id) {
        super(id);
    }
}
