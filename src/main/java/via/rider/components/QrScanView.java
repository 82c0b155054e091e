/*
 * A camera QR scanner panel. CameraController reports decoded codes to onQrCodeScanned, which
 * stops scanning and passes the code to the QrScanResultListener. The caller then answers through
 * showScanResult. refreshScanState has three outcomes. With camera permission it scans. Without it
 * and with checkPermission set, it asks for the permission or opens app settings. Otherwise it
 * only shows the permission-required message. Becoming visible triggers a refresh through
 * onVisibilityAggregated. A polling timer, started only before opening settings, watches for a
 * permission change made outside the app. It is disposed on detach or when a child view is
 * removed.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.otaliastudios.cameraview.CameraView;

import hannover.rider.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import via.rider.callbacks2.RefreshCallback;
import via.rider.frontend.entity.rider.QRManualInput;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CameraController;
import via.rider.util.PermissionHelper;

public class QrScanView extends ConstraintLayout implements CameraController.QrCodeScanListener {

    private static final ViaLogger logger = ViaLogger.getLogger(QrScanView.class);

    /**
     * The subscription of the permission-polling timer. There is at most one at a time, because
     * startScanTimer disposes the old one first.
     */
    private Disposable disposable;

    private TextView title;
    private View resultBackground;
    private Button tryAgainButton;
    private Button contactSupportButton;
    private Button enterManuallyButton;
    private LottieAnimationView resultAnimation;
    private TextView resultText;
    private LottieAnimationView progressAnimation;
    private CameraView cameraView;
    private CameraController cameraHelper;
    private ImageView closeButton;

    private View resultIndicator;

    private QrScanResultListener listener;

    /**
     * The permission state last seen. The timer compares against it to detect a change.
     */
    private boolean cameraPermissionGranted;

    public QrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_qr_scan, this);
        logger.debug("init was called");
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.qr_view_bottom_padding));
        setBackgroundResource(R.color.primaryPickupColor);
        title = findViewById(R.id.tvDialogTitle);
        resultText = findViewById(R.id.tvScanResult);
        resultAnimation = findViewById(R.id.lottieScanResult);
        resultBackground = findViewById(R.id.qrScanResultBg);
        tryAgainButton = findViewById(R.id.btnScanTryAgain);
        contactSupportButton = findViewById(R.id.btnContactSupport);
        enterManuallyButton = findViewById(R.id.btnEnterManually);
        progressAnimation = findViewById(R.id.lottieProgressBar);
        cameraView = findViewById(R.id.cameraView);
        resultIndicator = findViewById(R.id.qrResultIndicator);
        closeButton = findViewById(R.id.ivClose);
        // This view is passed in as the listener that receives decoded codes.
        cameraHelper = new CameraController(this);
    }

    private boolean isCameraPermissionGranted() {
        return PermissionHelper.hasPermissions(getContext(), PermissionHelper.CAMERA_PERMISSIONS);
    }


    private QRManualInput fetchQRManualInput() {
        return RiderConfigurationRepository.getInstance(getContext()).getAppConfigurationMap().getQRManualInput();
    }

    private QRManualInput getQRManualInput() {
        return ObjectUtils.resolveOrElse(() -> fetchQRManualInput(), QRManualInput.FIXED);
    }

    /**
     * The granted flag is ignored, and the real permission is checked again. Passing false means a
     * denial shows the message without prompting again.
     */
    private void onPermissionResult(Boolean isGranted) {
        refreshScanState(false);
    }

    private void onScanTick(Long progress) throws Exception {
        //adding a timer to check if permission was changed in background
        if (cameraPermissionGranted != isCameraPermissionGranted()) {
            // The cached state is updated before refreshing, so the same change isn't handled
            // again on the next tick.
            cameraPermissionGranted = isCameraPermissionGranted();
            refreshScanState(false);
        }
    }

    private void startScanTimer() {
        if (disposable != null) {
            disposable.dispose();
        }
        // The baseline is taken before polling starts, so only a later change counts.
        cameraPermissionGranted = isCameraPermissionGranted();
        // Emits 30 ticks, 0 to 29, with the first immediately and then one per second, so polling
        // stops after about 29 seconds. Ticks are observed on the main thread because
        // refreshScanState updates views.
        disposable = Observable.intervalRange(0L, 30L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanTick);
    }

    private void setEnterManuallyButtonVisibility(int visibility) {
        // A DISABLED manual-input configuration hides the button whatever visibility is requested.
        int finalVisibility = QRManualInput.DISABLED.equals(getQRManualInput()) ? View.GONE : visibility;
        enterManuallyButton.setVisibility(finalVisibility);
    }

    @Override
    public void onQrCodeScanned(String qrCode) {
        // Without a listener the code is dropped and the camera keeps scanning.
        if (listener != null) {
            cameraView.setEnabled(false);
            cameraHelper.stopScanning(cameraView);
            progressAnimation.setVisibility(View.GONE);
            listener.onQrScanResult(qrCode);
        }
    }

    public void refreshScanState(boolean checkPermission) {
        // The previous result's indicator, animation and text are cleared in every branch.
        resultIndicator.setVisibility(GONE);
        resultAnimation.cancelAnimation();
        resultAnimation.setImageBitmap(null);
        resultText.setText(null);
        if (isCameraPermissionGranted()) {
            cameraView.setEnabled(true);
            cameraHelper.startScanning(cameraView);
            progressAnimation.setVisibility(View.VISIBLE);
            progressAnimation.setAnimation("lottie_scan_process.json");
            progressAnimation.playAnimation();
            resultBackground.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
            setEnterManuallyButtonVisibility(VISIBLE);
            contactSupportButton.setVisibility(View.GONE);
        } else if (checkPermission){
            // A permanently denied permission can't be requested again. Settings are opened
            // instead, and the timer starts so the returning grant is noticed.
            if (new PermissionHelper().isPermanentlyDenied(PermissionHelper.CAMERA_PERMISSIONS)) {
                startScanTimer();
                PermissionHelper.openAppSettings(getContext());
            } else {
                // The request result comes back through onPermissionResult, which refreshes
                // without prompting again.
                new PermissionHelper().requestPermissions(((Activity) getContext()), 8, this::onPermissionResult, PermissionHelper.CAMERA_PERMISSIONS);
            }
            // Disabling the camera shows the result background over it and stops scanning.
            setCameraEnabled(false);
            progressAnimation.setVisibility(View.GONE);
            tryAgainButton.setVisibility(VISIBLE);
            tryAgainButton.setText(R.string.qr_scan_permission_button);
            setEnterManuallyButtonVisibility(VISIBLE);
            resultText.setText(R.string.qr_scan_permission_required);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
        } else {
            setCameraEnabled(false);
            progressAnimation.setVisibility(View.GONE);
            tryAgainButton.setVisibility(VISIBLE);
            tryAgainButton.setText(R.string.qr_scan_permission_button);
            setEnterManuallyButtonVisibility(VISIBLE);
            resultText.setText(R.string.qr_scan_permission_required);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
        }
    }

    public void showScanResult(boolean success, final RefreshCallback refreshCallback, boolean isNetworkError) {
        progressAnimation.setVisibility(View.GONE);
        resultBackground.setVisibility(View.VISIBLE);
        resultIndicator.setVisibility(View.VISIBLE);

        if (success) {
            resultAnimation.setAnimation("lottie_scan_success.json");
            resultText.setText(R.string.qr_scan_success);
            tryAgainButton.setVisibility(View.GONE);
            setEnterManuallyButtonVisibility(View.GONE);
            contactSupportButton.setVisibility(View.GONE);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_success));
        } else if(isNetworkError) {
            // Goes back to scanning, or to a permission prompt. It also hides the indicator and
            // clears the result set above. The listener and playAnimation below still run, so
            // refreshCallback waits for that animation to end or be cancelled.
            refreshScanState(true);
        } else {
            resultAnimation.setAnimation("lottie_scan_fail.json");
            resultText.setText(R.string.qr_scan_fail);
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setText(R.string.try_again);
            contactSupportButton.setVisibility(View.VISIBLE);
            setEnterManuallyButtonVisibility(View.GONE);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
            // On failure the camera stays off until the caller refreshes the state, for example
            // through the try-again button.
            cameraView.setEnabled(false);
            cameraHelper.stopScanning(cameraView);
        }

        // Listeners from an earlier result are removed, so a new callback doesn't fire alongside
        // an old one.
        resultAnimation.removeAllAnimatorListeners();

        resultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (refreshCallback != null) {
                    refreshCallback.onComplete();
                }
                // The listener removes itself after firing, so onComplete runs once per playback.
                resultAnimation.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (refreshCallback != null) {
                    refreshCallback.onComplete();
                }
                resultAnimation.removeAllAnimatorListeners();
            }
        });

        resultAnimation.playAnimation();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Removing any child also stops the permission-polling timer.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is disposed before detaching, so no tick refreshes a view that has left the
        // window.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        //this is called when the visibility of this view or one of its parents changes
        super.onVisibilityAggregated(isVisible);
        logger.debug("onVisibilityAggregated is called");
        if (isVisible) {
            // The cached permission state is refreshed here. Passing false means that becoming
            // visible never triggers a permission prompt.
            cameraPermissionGranted = isCameraPermissionGranted();
            refreshScanState(false);
            if (cameraPermissionGranted) {
                logger.debug("onVisibilityAggregated: isVisible and isCameraPermissionGranted are true");
                // The context must be a LifecycleOwner, otherwise this cast throws. Binding ties
                // the camera's open and close to that lifecycle.
                cameraView.setLifecycleOwner(((LifecycleOwner) getContext()));
            }
        }
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        // Enabling only sets the flag, and scanning is started by refreshScanState. Disabling also
        // covers the camera and stops scanning.
        cameraView.setEnabled(cameraEnabled);
        if (!cameraEnabled) {
            resultBackground.setVisibility(View.VISIBLE);
            cameraHelper.stopScanning(cameraView);
        }
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener onClickListener){
        enterManuallyButton.setOnClickListener(onClickListener);
    }

    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        closeButton.setOnClickListener(onCloseClickListener);
    }

    public void setOnTryAgainClickListener(OnClickListener onClickListener){
        tryAgainButton.setOnClickListener(onClickListener);
    }

    public void setQRScanContactSupportClickListener(OnClickListener onClickListener) {
        contactSupportButton.setOnClickListener(onClickListener);
    }

    public void setQrScanResultListener(QrScanResultListener qrScanResultListener) {
        this.listener = qrScanResultListener;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Receives a decoded or typed code. QrEnterManuallyView uses it as well.
     */
    public interface QrScanResultListener {
        void onQrScanResult(String qrCode);
    }

}
