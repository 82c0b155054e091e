package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import hannover.rider.R;

/**
 * Texts of the screens' views: shown when there is one and hidden otherwise, emphasized parts, and
 * the wording screen readers get.
 */
public class StyledTextUtils {

    /**
     * Sets the text and shows the view, or hides it when the text is empty.
     */
    public static void setText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The text in bold.
     */
    public static CharSequence style(String text) {
        if (text == null) {
            return "";
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * The message as a screen reader should say it: a time window "10:30 - 10:45" is read as
     * "10:30 to 10:45".
     */
    public static String getContentDescription(String message, Context context) {
        if (message == null) {
            return "";
        }
        return message.replaceAll("(\\d)\\s*[-\u2013]\\s*(\\d)", "$1 " + context.getString(R.string.time_range_to) + " $2");
    }
}
