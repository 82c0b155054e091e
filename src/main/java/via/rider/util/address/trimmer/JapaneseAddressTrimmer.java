/*
 * When the address starts with the fixed prefix, every occurrence of that prefix is removed.
 */
package via.rider.util.address.trimmer;

public class JapaneseAddressTrimmer implements AddressTrimmer {

    @Override
    public String trim(String address) {
        if (address.startsWith("日本、")) {
            return address.replace("日本、", "");
        }
        return address;
    }
}
