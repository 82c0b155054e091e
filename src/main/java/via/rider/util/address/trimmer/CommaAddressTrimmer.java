/*
 * Keeps the leading comma-separated parts of an address, dropping up to two trailing ones.
 */
package via.rider.util.address.trimmer;

public class CommaAddressTrimmer implements AddressTrimmer {

    @Override
    public String trim(String address) {
        StringBuilder trimmedAddress = new StringBuilder();
        String[] split = address.split(",");

        // Five parts keep three, and three parts keep two; a single part is kept as is.
        int numLinesToUse = Math.max(2, split.length - 2); // reduce address lines by two if possible

        for (int i = 0; i < Math.min(numLinesToUse, split.length); i++) {
            if (i != 0) {
                trimmedAddress.append(",");
            }
            trimmedAddress.append(split[i]);
        }

        return trimmedAddress.toString();
    }
}
