package via.rider.eventbus.event;

/**
 * The rider tips: a fixed amount, or else one of the offered options.
 */
public class TippingEvent {

    private final Integer tipAmount;
    private final Integer tipOption;

    public TippingEvent(Integer tipAmount, Integer tipOption) {
        this.tipAmount = tipAmount;
        this.tipOption = tipOption;
    }

    public Integer getTipAmount() {
        return tipAmount;
    }

    public Integer getTipOption() {
        return tipOption;
    }
}
