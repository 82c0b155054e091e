package via.rider.util.address.trimmer;

import java.util.Locale;

import via.rider.managers.ConfigManager;

public class AddressTrimmerFactory {

    /**
     * AddressTrimmerFactory for trimming the Japanese address and other
     *
     * @return AddressTrimmer object corresponding to specific locale and country
     */

    public static AddressTrimmer create() {
        // The Japanese trimmer needs both the device language "jpn" and the configured country
        // "JP". Either one alone gives the comma trimmer. Both are read on every call.
        String locale_lang = Locale.getDefault().getISO3Language();
        String transit_country = ConfigManager.LocationManagerConfig.getCountry().getIso();

        boolean isJapanese = locale_lang.contentEquals("jpn");
        boolean isJapan = transit_country.contentEquals("JP");

        if (isJapanese && isJapan) {
            return new JapaneseAddressTrimmer();
        }
        return new CommaAddressTrimmer();
    }
}
