/*
 * Formats the field on each change: it keeps the first ten digits of its text, groups them as
 * (XXX) XXX-XXXX and writes the result back only when it differs, with the cursor at the end.
 */
package via.rider.util;

import android.widget.EditText;

/**
 * Formats a US phone number (without its country code) as it is typed: (XXX) XXX-XXXX.
 */
public class UsPhoneFormatter extends EditTextWatcher {

    private static final int MAX_DIGITS = 10;
    // "(XXX) XXX-XXXX"
    private static final int MAX_LENGTH = 14;

    /**
     * Set while the formatted text is written back, so a change event raised by that write returns
     * early instead of formatting again.
     */
    private boolean isFormatting;

    public UsPhoneFormatter(EditText editText) {
        super(editText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFormatting) {
            return;
        }
        // Example: "(55) 512" yields the digits "55512".
        String digits = getText().replaceAll("\\D", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        String formatted = format(digits);
        if (!formatted.equals(getText())) {
            isFormatting = true;
            setTextValue(formatted);
            setCursorPosition(formatted.length());
            isFormatting = false;
        }
        setMaxLength(MAX_LENGTH);
    }

    /**
     * Examples: "555" stays "555", "5551" gives "(555) 1", and "5551234" gives "(555) 123-4".
     */
    static String format(String digits) {
        int length = digits.length();
        if (length <= 3) {
            return digits;
        }
        StringBuilder formatted = new StringBuilder("(").append(digits, 0, 3).append(") ");
        if (length <= 6) {
            return formatted.append(digits.substring(3)).toString();
        }
        return formatted.append(digits, 3, 6).append('-').append(digits.substring(6)).toString();
    }
}
