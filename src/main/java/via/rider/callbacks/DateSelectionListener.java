/*
 * Delivers a chosen Date together with its source View and a showTime flag.
 */
package via.rider.callbacks;

import android.view.View;

import java.util.Date;

public interface DateSelectionListener {
    void onDateSelected(View view, Date date, boolean showTime);
}
