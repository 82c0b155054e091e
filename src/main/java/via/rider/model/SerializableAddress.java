package via.rider.model;

import android.location.Address;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An address kept between screens and runs (history, favorites, suggestions): its position, its
 * full text ({@link #getDesc()}), its short text and a name.
 */
public class SerializableAddress implements Serializable {

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("desc")
    private String desc;

    @JsonProperty("shortName")
    private String shortName;

    @JsonProperty("name")
    protected String name;

    public SerializableAddress() {
    }

    public SerializableAddress(double latitude, double longitude, String desc) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.desc = desc;
    }

    public SerializableAddress(double latitude, double longitude, String desc, String shortName) {
        this(latitude, longitude, desc);
        this.shortName = shortName;
    }

    /**
     * The address's position (0 while it has none, as a place found by autocomplete before its
     * details are fetched), its address lines joined with ", " as the text, and its first line as
     * the short text.
     */
    public SerializableAddress(Address address) {
        this.latitude = address.hasLatitude() ? address.getLatitude() : 0;
        this.longitude = address.hasLongitude() ? address.getLongitude() : 0;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(line);
        }
        this.desc = text.toString();
        this.shortName = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDesc() {
        return desc;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }
}
