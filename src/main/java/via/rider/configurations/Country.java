package via.rider.configurations;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A country of the phone number pickers: its name, ISO code, dialling code and flag. The flag is
 * named in config.json (icon_name) and resolved to a resource id by the app.
 */
public class Country implements Serializable {

    private final String name;
    private final String iso;
    private final String phoneCode;
    private final String iconName;
    @DrawableRes
    private int flagResId;

    @JsonCreator
    public Country(@JsonProperty("name") String name,
                   @JsonProperty("iso") String iso,
                   @JsonProperty("phone_code") String phoneCode,
                   @JsonProperty("icon_name") String iconName) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.iconName = iconName;
    }

    /**
     * A country given its flag drawable directly, without a flag name (0 for no flag), as the
     * picker's letter headers are.
     */
    public Country(String name, String iso, String phoneCode, @DrawableRes int flagResId) {
        this(name, iso, phoneCode, (String) null);
        this.flagResId = flagResId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("iso")
    public String getIso() {
        return iso;
    }

    @JsonProperty("phone_code")
    public String getPhoneCode() {
        return phoneCode;
    }

    @JsonProperty("icon_name")
    public String getIconName() {
        return iconName;
    }

    @JsonIgnore
    public int getFlagResId() {
        return flagResId;
    }

    @JsonIgnore
    public void setFlagResId(@DrawableRes int flagResId) {
        this.flagResId = flagResId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Country)) return false;
        Country country = (Country) o;
        return iso != null ? iso.equals(country.iso) : country.iso == null;
    }

    @Override
    public int hashCode() {
        return iso != null ? iso.hashCode() : 0;
    }
}
