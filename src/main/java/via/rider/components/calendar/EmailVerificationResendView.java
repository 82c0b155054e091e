package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.components.CustomTextView;
import via.rider.components.map.BaseLayoutView;

/**
 * The account screen's note that the e-mail address is not verified yet, with a button to send
 * the verification e-mail again. Once it has been resent the note says so and the button is
 * disabled.
 */
public class EmailVerificationResendView extends BaseLayoutView {

    private CustomTextView messageView;
    private View resendButton;

    public EmailVerificationResendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_email_verification_resend;
    }

    @Override
    protected void initViews() {
        super.initViews();
        messageView = findViewById(R.id.tvEmailVerificationMessage);
        resendButton = findViewById(R.id.btnResendEmail);
    }

    public void setResendButtonClickListener(@Nullable View.OnClickListener listener) {
        resendButton.setOnClickListener(listener);
    }

    public void setEmailResent(boolean resent) {
        messageView.setText(resent ? R.string.email_verification_resent : R.string.email_verification_not_verified);
        resendButton.setEnabled(!resent);
        resendButton.setAlpha(resent ? 0.5f : 1f);
    }
}
