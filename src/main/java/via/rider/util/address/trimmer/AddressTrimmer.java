/*
 * Shortens a display address string; each implementation picks which parts to keep.
 */
package via.rider.util.address.trimmer;

public interface AddressTrimmer {
    String trim(String address);
}
