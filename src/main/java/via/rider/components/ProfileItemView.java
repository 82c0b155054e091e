package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.components.map.BaseLayoutView;

/**
 * A row about the rider's current profile (persona): the profile part (icon and name, a tap
 * chooses another profile) and the subclass's content (a tap there acts on the row itself, e.g.
 * changes the payment method). A progress indicator replaces the profile part while a change is
 * being saved. The subclass's layout holds the profile part's views.
 */
public abstract class ProfileItemView extends BaseLayoutView {

    protected ImageView iconView;
    protected CustomTextView profileNameView;
    protected View profileLayout;
    protected View progressView;

    public ProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        iconView = findViewById(R.id.ivProfileItemIcon);
        profileNameView = findViewById(R.id.tvProfileItemName);
        profileLayout = findViewById(R.id.llProfileItem);
        progressView = findViewById(R.id.pbProfileItem);
    }

    /**
     * Whether the row takes the whole width of its parent or only what it needs.
     */
    public void setFullWidth(boolean fullWidth) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    /**
     * Names the current profile: personal or business.
     */
    public void setPersonalProfile(boolean personal) {
        if (profileNameView != null) {
            profileNameView.setText(personal ? R.string.persona_type_personal : R.string.persona_type_self_business);
        }
    }

    public void setProfileSelectionClickListener(@Nullable View.OnClickListener listener) {
        if (profileLayout != null) {
            profileLayout.setOnClickListener(listener);
        }
    }

    public void setPaymentMethodClickListener(@Nullable View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
        }
        if (profileLayout != null) {
            profileLayout.setVisibility(INVISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
        if (profileLayout != null) {
            profileLayout.setVisibility(VISIBLE);
        }
    }
}
