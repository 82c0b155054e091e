package via.rider.util;

import androidx.annotation.Nullable;

import java.util.Currency;
import java.util.Locale;

/**
 * Helpers for the values Google Pay (and the analytics that mirror it) expect.
 */
public class GooglePayUtils {

    /**
     * The ISO 4217 code of {@code currency} in upper case, as Google Pay takes it: a code the
     * server sends ("usd") is normalised, a symbol ("€") is looked up among the known currencies.
     * Null when there is no currency; the text itself, upper-cased, when it matches none.
     */
    public static String getCurrencyCode(@Nullable String currency) {
        if (currency == null || currency.trim().isEmpty()) {
            return null;
        }
        String value = currency.trim();
        try {
            return Currency.getInstance(value.toUpperCase(Locale.US)).getCurrencyCode();
        } catch (IllegalArgumentException notACode) {
            for (Currency candidate : Currency.getAvailableCurrencies()) {
                if (value.equals(candidate.getSymbol(Locale.getDefault())) || value.equals(candidate.getSymbol(Locale.US))) {
                    return candidate.getCurrencyCode();
                }
            }
            return value.toUpperCase(Locale.US);
        }
    }
}
