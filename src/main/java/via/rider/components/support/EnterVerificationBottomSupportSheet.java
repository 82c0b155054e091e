package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.components.map.BaseLayoutView;

/**
 * The sheet of the verification-code screen that rises from the bottom with what to do when no
 * code came: send it again by SMS, have it read out in a call, contact support, or cancel. The
 * screen listens to its options; resending can be held back for a while.
 */
public class EnterVerificationBottomSupportSheet extends BaseLayoutView {

    private View sheet;
    private View resendCodeButton;
    private View callMeButton;
    private View contactSupportButton;
    private View cancelButton;
    private TextView timerView;
    private boolean expanded;

    public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_enter_verification_support_sheet;
    }

    @Override
    protected void initViews() {
        super.initViews();
        sheet = findViewById(R.id.llSupportSheet);
        resendCodeButton = findViewById(R.id.resendCode);
        callMeButton = findViewById(R.id.callMe);
        contactSupportButton = findViewById(R.id.contactSupport);
        cancelButton = findViewById(R.id.cancelButton);
        timerView = findViewById(R.id.tvResendTimer);
        // Tapping outside the sheet folds it away.
        setOnTouchOutside();
        setVisibility(GONE);
    }

    private void setOnTouchOutside() {
        super.setOnClickListener(v -> collapse());
    }

    /**
     * The listener hears the sheet's options (resend, call me, contact support, cancel).
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        resendCodeButton.setOnClickListener(listener);
        callMeButton.setOnClickListener(listener);
        contactSupportButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        setVisibility(VISIBLE);
        sheet.post(() -> {
            sheet.setTranslationY(sheet.getHeight());
            sheet.animate().translationY(0).start();
        });
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        sheet.animate().translationY(sheet.getHeight()).withEndAction(() -> {
            if (!expanded) {
                setVisibility(GONE);
            }
        }).start();
    }

    /**
     * The countdown until the code can be asked for again; hidden once resending is allowed.
     */
    public void setTimerText(@Nullable CharSequence text) {
        timerView.setText(text);
    }

    /**
     * Whether the code can be asked for again (by SMS or by a call).
     */
    public void setEnabledResend(boolean enabled) {
        resendCodeButton.setEnabled(enabled);
        callMeButton.setEnabled(enabled);
        resendCodeButton.setAlpha(enabled ? 1f : 0.5f);
        callMeButton.setAlpha(enabled ? 1f : 0.5f);
        timerView.setVisibility(enabled ? GONE : VISIBLE);
    }
}
