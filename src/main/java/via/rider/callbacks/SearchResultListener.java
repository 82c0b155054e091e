/*
 * On a selection, passes the activity, title, subtitle, toolbar flag, progress view and nav-bar
 * string; onCleared reports that the result was cleared.
 */
package via.rider.callbacks;

import android.view.View;

import via.rider.activities.BaseRiderActivity;

public interface SearchResultListener {
    void onResultSelected(BaseRiderActivity activity, String title, String subtitle, boolean showToolbar, View progressView, String navBarString);
    void onCleared();
}
