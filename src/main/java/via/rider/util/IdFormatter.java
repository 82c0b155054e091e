package via.rider.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import via.rider.infra.ViaInfra;
import via.rider.components.CustomTypefaceSpan;
import via.rider.infra.logging.ViaLogger;

/**
 * Text helpers of the screens: ids, prices, search matching, styled parts of a text and the raw
 * resources read as text.
 */
public class IdFormatter {

    private static final ViaLogger logger = ViaLogger.getLogger(IdFormatter.class);

    /**
     * The account id as shown to the rider and to support (or the text given in its place).
     */
    public static String formatId(Object id) {
        return id != null ? String.valueOf(id) : "";
    }

    /**
     * An amount in cents in the currency it comes with (an ISO code or a symbol), written as the
     * rider's locale writes amounts; in the locale's currency when it comes with none known.
     */
    public static String formatPrice(Integer amountInCents, String currency) {
        if (amountInCents == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            format.setCurrency(Currency.getInstance(GooglePayUtils.getCurrencyCode(currency)));
        } catch (IllegalArgumentException | NullPointerException unknown) {
            logger.warning("price without a known currency: " + currency);
        }
        return format.format(amountInCents / 100.0);
    }

    /**
     * Whether the text holds the filter, ignoring case; an empty filter matches every text.
     */
    public static boolean matches(String text, String filter) {
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()).trim());
    }

    /**
     * The text in the base font with each of the given parts in the highlight font (fonts by the
     * string resources holding their asset paths).
     */
    public static CharSequence formatWithTypeface(Context context, String text, List<String> highlightedParts,
                                                  int baseTypefaceRes, int highlightTypefaceRes) {
        if (text == null) {
            return "";
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(context, context.getString(baseTypefaceRes))),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (highlightedParts != null) {
            for (String part : highlightedParts) {
                if (TextUtils.isEmpty(part)) {
                    continue;
                }
                int start = text.indexOf(part);
                if (start >= 0) {
                    styled.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(context, context.getString(highlightTypefaceRes))),
                            start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return styled;
    }

    /**
     * The text between two occurrences of the placeholder gets the span, and the two
     * placeholders are taken out ("I agree to the #a#privacy policy#a#"). Other spans of the text
     * stay.
     */
    public static CharSequence replacePlaceholder(CharSequence text, String placeholder, Object span) {
        if (text == null || TextUtils.isEmpty(placeholder)) {
            return text;
        }
        String plain = text.toString();
        int start = plain.indexOf(placeholder);
        int end = start >= 0 ? plain.indexOf(placeholder, start + placeholder.length()) : -1;
        if (start < 0 || end < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.delete(end, end + placeholder.length());
        builder.delete(start, start + placeholder.length());
        builder.setSpan(span, start, end - placeholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * A raw resource (e.g. the map style) as UTF-8 text; empty when it can't be read.
     */
    public static String readRawString(int rawResId) {
        try (InputStream input = ViaInfra.getApplicationContext().getResources().openRawResource(rawResId);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("readRawString failed", e);
            return "";
        }
    }
}
