/*
 * Base activity that sets the content view and toolbar from layout and view ids supplied by
 * subclasses. It turns on the up button with a configurable icon and accessibility description,
 * and sets a title from rider configuration. Home presses and finish both hide the keyboard and
 * close the screen.
 */
package via.rider.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.utils.KeyboardUtils;

public abstract class ToolbarActivity extends BaseRiderActivity {

    protected Toolbar toolbar;

    @LayoutRes
    public abstract int getLayoutResId();

    @IdRes
    public abstract int getToolbarResId();

    /**
     * Default null; setToolbarTitle passes this key to the configuration lookup for the title.
     */
    protected String getScreenName() {
        return null;
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * The title is set only when the toolbar has a toolbar_title view and the configuration
     * returns non-empty text; otherwise the existing title stays.
     */
    protected void setToolbarTitle() {
        View titleView = toolbar.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            String strTitle = riderConfigurationRepository.getToolbarTitle(getScreenName());

            if (!TextUtils.isEmpty(strTitle)) {
                ((TextView) titleView).setText(strTitle);
                setTitle(strTitle);
            }
        }
    }

    protected void setHomeIcon(int icon) {
        // Needs a support action bar, so onCreate calls it only after setSupportActionBar.
        getSupportActionBar().setHomeAsUpIndicator(icon);
    }

    protected int getHomeIconResource() {
        return R.drawable.ic_close_white_24dp;
    }

    protected int getHomeContentDescriptionResId() {
        return R.string.talkback_back_button;
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity finishes.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A layout id of 0 skips the content view and all toolbar setup, leaving toolbar null.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        } else {
            return;
        }

        if (getToolbarResId() == 0) {
            return;
        }

        toolbar = this.findViewById(getToolbarResId());

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setHomeIcon(getHomeIconResource());
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            if (getHomeContentDescriptionResId() != 0) {
                getSupportActionBar().setHomeActionContentDescription(getString(getHomeContentDescriptionResId()));
            }

            // On API 18 and lower, tapping the navigation icon finishes the activity directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                toolbar.setNavigationOnClickListener(this::onNavigationClick);
            }

            setToolbarTitle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Marks up-navigation on the application before finishing; other items go to the
            // superclass.
            ViaRiderApplication.getInstance().setNavigatedUp(true);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
