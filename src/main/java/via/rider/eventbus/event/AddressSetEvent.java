package via.rider.eventbus.event;

/**
 * The map camera came to rest and the address at its centre is to be shown.
 */
public class AddressSetEvent {

    private final boolean appReturnedToForeground;
    private final String address;

    public AddressSetEvent(boolean appReturnedToForeground, String address) {
        this.appReturnedToForeground = appReturnedToForeground;
        this.address = address;
    }

    public boolean isAppReturnedToForeground() {
        return appReturnedToForeground;
    }

    public String getAddress() {
        return address;
    }
}
