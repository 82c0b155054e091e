package via.rider.eventbus.event;

/**
 * The fare details (personal meter) of the ride with this id are requested.
 */
public class PersonalMeterEvent {

    private final Long id;

    public PersonalMeterEvent(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
