package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import via.rider.frontend.entity.person.PersonName;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The rider's name as the screens show it: the full name the server sends, else the first and
 * last name in the order the app's language writes names (family name first in Chinese,
 * Japanese, Korean and Hungarian).
 */
public class NameFormatUtil {

    private static final List<String> FAMILY_NAME_FIRST_LANGUAGES = Arrays.asList("zh", "ja", "ko", "hu");

    private NameFormatUtil() {
    }

    /**
     * Null for no name. The order follows the context's language (the screens pass their rider
     * configuration along; it holds no name format of its own).
     */
    @Nullable
    public static String formatName(@Nullable Context context, @Nullable RiderConfigurationRepository configurationRepository,
                                    @Nullable PersonName name) {
        if (name == null) {
            return null;
        }
        if (!TextUtils.isEmpty(name.getFullName())) {
            return name.getFullName().trim();
        }
        String first = name.getFirstName() != null ? name.getFirstName().trim() : "";
        String last = name.getLastName() != null ? name.getLastName().trim() : "";
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        boolean familyNameFirst = locale != null && FAMILY_NAME_FIRST_LANGUAGES.contains(locale.getLanguage());
        String formatted = familyNameFirst ? last + " " + first : first + " " + last;
        return formatted.trim();
    }
}
