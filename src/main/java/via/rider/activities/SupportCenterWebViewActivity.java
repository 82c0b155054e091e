/*
 * A web view screen that clears the page's history when the toolbar home button is tapped, before
 * the default handling, and that disables back navigation.
 */
package via.rider.activities;

import android.view.MenuItem;

public class SupportCenterWebViewActivity extends GenericWebViewActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getWebView().clearHistory();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return false;
    }
}
