/*
 * A panel for typing a QR code by hand. The configured QRManualInput mode picks the input. FIXED
 * uses the fixed-length InputCodeView, which reports complete codes through onCodeEntered. CUSTOM
 * uses a free text field confirmed with the Done button. Both paths hand the code to the
 * QrScanResultListener and then clear the input. The caller then reports the outcome through
 * showScanResult, which either plays a success animation or brings the input back and clears it or
 * shows a failure dialog. The RefreshCallback's onComplete marks the end of that handling.
 * resetState returns the panel to its input state.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import hannover.rider.R;

import via.rider.callbacks2.RefreshCallback;
import via.rider.components.verification.InputCodeView;
import via.rider.frontend.entity.rider.QRManualInput;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;

public class QrEnterManuallyView extends LinearLayout implements InputCodeView.CodeEnteredListener {

    private TextView title;
    private View doneButton;
    private ImageView backButton;
    private View inputCodeLayout;
    private ViewGroup customInputCodeLayout;
    private InputCodeView inputCodeView;

    private LottieAnimationView scanResultAnimation;

    private View scanResultView;
    private TextView customQrCodeText;

    /**
     * Without this listener neither input path delivers a code, and the entered text is kept.
     */
    private QrScanView.QrScanResultListener qrScanResultListener;

    public QrEnterManuallyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_qr_scan_enter_manually, this);
        findViewById(R.id.rlInstructions).setBackgroundResource(R.color.primaryPickupColor);

        title = findViewById(R.id.tvDialogTitle);
        backButton = findViewById(R.id.ivBack);
        inputCodeLayout = findViewById(R.id.llInputCode);
        inputCodeView = findViewById(R.id.inputCodeView);
        inputCodeView.setCodeEnteredListener(this);
        inputCodeView.initInput();
        inputCodeView.setEnabled(true);
        scanResultView = findViewById(R.id.clScanResult);
        scanResultAnimation = findViewById(R.id.lottieScanResult);
        customInputCodeLayout = findViewById(R.id.llInputCodeCustom);
        doneButton = findViewById(R.id.btnDone);
        customQrCodeText = findViewById(R.id.tvCustomQRCode);
        // The watcher is attached before resetState runs below. That way resetState's setText("")
        // already passes through it, and Done starts disabled.
        customQrCodeText.addTextChangedListener(getCustomQRCodeWatcher());
        doneButton.setOnClickListener(getDoneClickListener());
        resetState();
    }

    private boolean isServerValidationRequired() {
        // Uses false as the fallback when the configuration value can't be resolved.
        return ObjectUtils.resolveOrElse(() -> isQRServerValidation(), false);
    }

    private void onDoneClicked(View view) {
        if (qrScanResultListener != null) {
            String code = customQrCodeText.getText().toString();
            // An empty field delivers nothing. Clearing the field afterwards re-disables Done
            // through the watcher.
            if (!TextUtils.isEmpty(code)) {
                qrScanResultListener.onQrScanResult(code);
                customQrCodeText.setText("");
            }
        }
    }

    private QRManualInput fetchQRManualInput() {
        return RiderConfigurationRepository.getInstance(getContext()).getAppConfigurationMap().getQRManualInput();
    }

    private TextWatcher getCustomQRCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed before the check. For example, "  " gives length 0, so
                // whitespace alone can't enable Done.
                if (s.toString().trim().length() == 0) {
                    doneButton.setEnabled(false);
                } else {
                    doneButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Do Nothing
            }
        };
    }

    private View.OnClickListener getDoneClickListener() {
        return this::onDoneClicked;
    }

    private QRManualInput getQRManualInput() {
        // Uses FIXED as the fallback, so the fixed-length input is used when the configuration
        // can't be read.
        return ObjectUtils.resolveOrElse(() -> fetchQRManualInput(), QRManualInput.FIXED);
    }

    private Boolean isQRServerValidation() {
        return RiderConfigurationRepository.getInstance(getContext()).getAppConfigurationMap().isQRServerValidation();
    }

    /**
     * Closing the failure dialog clears both inputs so the user can try again.
     */
    private void onScanFailDialogClick(DialogInterface dialog, int which) {
        inputCodeView.clear();
        customQrCodeText.setText("");
    }

    private void setInputCodeLayoutVisibility(int visibility) {
        final QRManualInput qrManualInput = getQRManualInput();
        // At most one layout takes the requested visibility. Example: CUSTOM with VISIBLE shows
        // the custom layout and hides the fixed one. Any other mode, such as DISABLED, hides both.
        inputCodeLayout.setVisibility(QRManualInput.FIXED.equals(qrManualInput) ? visibility : GONE);
        customInputCodeLayout.setVisibility(QRManualInput.CUSTOM.equals(qrManualInput) ? visibility : GONE);
    }

    @Override
    public void onCodeEntered(String value, boolean valid) {
        // Invalid or incomplete entries are ignored. The delivered code is read back from the
        // view, not taken from the value argument.
        if (valid && qrScanResultListener != null) {
            String code = inputCodeView.getCode();
            qrScanResultListener.onQrScanResult(code);
            inputCodeView.resetCode(true);
        }
    }

    public void resetState() {
        setInputCodeLayoutVisibility(VISIBLE);
        scanResultView.setVisibility(GONE);
        customQrCodeText.setText("");
        inputCodeView.resetCode(true);
        inputCodeView.setEnabled(true);
    }

    public void showScanResult(boolean success, Activity context, final RefreshCallback refreshCallback, boolean isNetworkError) {
        // Input is disabled on success, so the user can't enter another code while the animation
        // plays. On failure it stays enabled.
        inputCodeView.setEnabled(!success);
        if (success) {
            scanResultView.setVisibility(VISIBLE);
            setInputCodeLayoutVisibility(GONE);
            scanResultAnimation.setAnimation("qr_code_manual_success.json");
            // Listeners from an earlier call are dropped first, so only this call's callback can
            // fire.
            scanResultAnimation.removeAllAnimatorListeners();

            scanResultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (refreshCallback != null) {
                        refreshCallback.onComplete();
                    }
                    // Each listener removes itself after firing, so onComplete runs once per
                    // playback whether it ends or is cancelled.
                    scanResultAnimation.removeAllAnimatorListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (refreshCallback != null) {
                        refreshCallback.onComplete();
                    }
                    scanResultAnimation.removeAllAnimatorListeners();
                }
            });

            scanResultAnimation.playAnimation();
        } else {
            scanResultView.setVisibility(GONE);
            scanResultAnimation.cancelAnimation();
            setInputCodeLayoutVisibility(VISIBLE);
            // With server validation or a network error the inputs are cleared silently. Otherwise
            // a failure dialog is shown, and the inputs are cleared only when it is dismissed.
            if(isServerValidationRequired() || isNetworkError) {
                inputCodeView.clear();
                customQrCodeText.setText("");
            } else {
                DialogUtils.showMessageDialog(context, context.getString(R.string.qr_scan_fail), (dialog, which) -> onScanFailDialogClick(dialog, which));
            }
            // On failure the callback completes right away instead of waiting for an animation.
            if (refreshCallback != null) {
                refreshCallback.onComplete();
            }
        }
    }

    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        backButton.setOnClickListener(onBackClickListener);
    }

    /**
     * Only the digit count of the number is used, as the input's length. For example, 4821 gives
     * "4821", so the length is 4. The code itself is never filled in.
     */
    public void setQRVerificationCode(int qrCode) {
        if (inputCodeView != null) {
            String value = String.valueOf(qrCode);
            if (!TextUtils.isEmpty(value)) {
                inputCodeView.setCodeLength(value.length());
            }
        }
    }

    public void setQrScanResultListener(QrScanView.QrScanResultListener qrScanResultListener) {
        this.qrScanResultListener = qrScanResultListener;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

}
