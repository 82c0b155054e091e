/*
 * Holds eight fixed addresses in one city, which the server classes answer from through three
 * look-ups: text matching, the address nearest a point, and an address by place id. The service
 * area is a rectangle drawn around those addresses.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The small address list the stand-in servers ship: a handful of named streets of one city, with
 * coordinates. GoogleServer geocodes and completes from it; RideServer names pickups and dropoffs
 * and draws its one service area around it.
 */
final class Addresses {

    static final long CITY_ID = 1;
    static final String CITY_NAME = "Hannover";
    static final String COUNTRY = "Germany";
    static final double[] CITY_CENTER = {52.3745, 9.7386};

    static final class Address {
        final String placeId;
        final String street;
        final String number;
        final String postcode;
        final double[] point;

        Address(String placeId, String street, String number, String postcode, double lat, double lng) {
            this.placeId = placeId;
            this.street = street;
            this.number = number;
            this.postcode = postcode;
            this.point = new double[]{lat, lng};
        }

        String shortDescription() {
            return street + " " + number;
        }

        String description() {
            return street + " " + number + ", " + postcode + " " + CITY_NAME + ", " + COUNTRY;
        }
    }

    static final List<Address> ALL = Arrays.asList(
            new Address("addr-georgstrasse", "Georgstraße", "10", "30159", 52.3745, 9.7386),
            new Address("addr-bahnhofstrasse", "Bahnhofstraße", "5", "30159", 52.3757, 9.7390),
            new Address("addr-lange-laube", "Lange Laube", "22", "30159", 52.3774, 9.7297),
            new Address("addr-koenigstrasse", "Königstraße", "7", "30175", 52.3780, 9.7475),
            new Address("addr-friedrichswall", "Friedrichswall", "15", "30159", 52.3699, 9.7372),
            new Address("addr-hildesheimer-strasse", "Hildesheimer Straße", "110", "30173", 52.3600, 9.7530),
            new Address("addr-podbielskistrasse", "Podbielskistraße", "160", "30177", 52.3930, 9.7640),
            new Address("addr-limmerstrasse", "Limmerstraße", "40", "30451", 52.3760, 9.7060));

    private Addresses() {
    }

    static Address nearest(double[] point) {
        return ALL.stream().min(Comparator.comparingDouble(a -> Json.distanceMeters(a.point, point))).orElseThrow();
    }

    static Address byPlaceId(String placeId) {
        for (Address address : ALL) {
            if (address.placeId.equals(placeId)) return address;
        }
        return null;
    }

    /** Addresses whose text contains every word typed, ignoring case. */
    static List<Address> matching(String text) {
        List<Address> matches = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return matches;
        String[] words = text.toLowerCase(Locale.ROOT).split("[\\s,]+");
        for (Address address : ALL) {
            String haystack = address.description().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                if (!word.isEmpty() && !haystack.contains(word)) {
                    all = false;
                    break;
                }
            }
            if (all) matches.add(address);
        }
        return matches;
    }

    /** The service area: the box around every address, 1 km wider on each side. */
    static List<double[]> serviceArea() {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Address address : ALL) {
            minLat = Math.min(minLat, address.point[0]);
            maxLat = Math.max(maxLat, address.point[0]);
            minLng = Math.min(minLng, address.point[1]);
            maxLng = Math.max(maxLng, address.point[1]);
        }
        double dLat = 0.009, dLng = 0.015;
        return Arrays.asList(new double[]{minLat - dLat, minLng - dLng}, new double[]{minLat - dLat, maxLng + dLng},
                new double[]{maxLat + dLat, maxLng + dLng}, new double[]{maxLat + dLat, minLng - dLng});
    }

    static boolean inServiceArea(double[] point) {
        List<double[]> box = serviceArea();
        return point[0] >= box.get(0)[0] && point[0] <= box.get(2)[0] && point[1] >= box.get(0)[1] && point[1] <= box.get(2)[1];
    }
}
