/*
 * When true, AddressFinder drops responses older than the latest recorded one for each
 * AddressType.
 */
package via.rider.util.address.finder;

public class NewestResultPolicy {

    private final boolean newestOnly;

    public NewestResultPolicy(boolean newestOnly) {
        this.newestOnly = newestOnly;
    }

    public boolean getNewestOnly() {
        return newestOnly;
    }

}
