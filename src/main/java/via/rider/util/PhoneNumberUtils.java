package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import via.rider.configurations.Country;
import via.rider.infra.logging.ViaLogger;

/**
 * Phone numbers as the server takes them (E.164) and the countries of the phone code pickers,
 * from the phone number library's regions.
 */
public class PhoneNumberUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(PhoneNumberUtils.class);

    /**
     * A number typed after its country's code ("+1(212) 555-0100") in E.164 ("+12125550100").
     * A number the library can't read keeps its digits and a leading "+".
     */
    public static String formatE164(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, null);
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            logger.warning("formatE164: can't parse the number: " + e.getErrorType());
            String digits = number.replaceAll("[^0-9]", "");
            return number.trim().startsWith("+") ? "+" + digits : digits;
        }
    }

    /**
     * The country with the ISO code (e.g. "US"), or null for a code the library doesn't know.
     */
    @Nullable
    public static Country getCountryByIso(Context context, String iso) {
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        String region = iso.toUpperCase(Locale.US);
        int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        if (phoneCode == 0) {
            return null;
        }
        String name = new Locale("", region).getDisplayCountry();
        Country country = new Country(name, region, "+" + phoneCode, region.toLowerCase(Locale.US) + "_flag");
        country.setFlagResId(context.getResources().getIdentifier(country.getIconName(), "mipmap", context.getPackageName()));
        return country;
    }

    /**
     * The (main) country of a phone code ("+972" or "972"), or null for an unknown code.
     */
    @Nullable
    public static Country getCountryByPhoneCode(Context context, String phoneCode) {
        if (TextUtils.isEmpty(phoneCode)) {
            return null;
        }
        try {
            int code = Integer.parseInt(phoneCode.replaceAll("[^0-9]", ""));
            String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code);
            return PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) || "ZZ".equals(region)
                    ? null : getCountryByIso(context, region);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
