package via.rider.util;

import android.widget.EditText;

/**
 * Formats an Israeli phone number (after the +972 code) as it is typed: XX-XXX-XXXX, or with the
 * local leading zero 0XX-XXX-XXXX.
 */
public class IlPhoneFormatter extends EditTextWatcher {

    private static final int MAX_DIGITS = 10;
    // "0XX-XXX-XXXX"
    private static final int MAX_LENGTH = 12;

    private boolean isFormatting;

    public IlPhoneFormatter(EditText editText) {
        super(editText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFormatting) {
            return;
        }
        String digits = getText().replaceAll("\\D", "");
        boolean withZero = digits.startsWith("0");
        int maxDigits = withZero ? MAX_DIGITS : MAX_DIGITS - 1;
        if (digits.length() > maxDigits) {
            digits = digits.substring(0, maxDigits);
        }
        String formatted = format(digits, withZero ? 3 : 2);
        if (!formatted.equals(getText())) {
            isFormatting = true;
            setTextValue(formatted);
            setCursorPosition(formatted.length());
            isFormatting = false;
        }
        setMaxLength(MAX_LENGTH);
    }

    private static String format(String digits, int prefixLength) {
        int length = digits.length();
        if (length <= prefixLength) {
            return digits;
        }
        StringBuilder formatted = new StringBuilder(digits.substring(0, prefixLength)).append('-');
        if (length <= prefixLength + 3) {
            return formatted.append(digits.substring(prefixLength)).toString();
        }
        return formatted.append(digits, prefixLength, prefixLength + 3).append('-')
                .append(digits.substring(prefixLength + 3)).toString();
    }
}
