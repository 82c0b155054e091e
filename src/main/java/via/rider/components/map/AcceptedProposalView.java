/*
 * Drives a ride-accepted screen made of a top card, an optional inter-modal header and a bottom
 * sheet that holds the driver scene, driver info, ride action buttons and a QR scan popup.
 * initViews binds the child views, enters the first driver scene and sets up a BottomSheetBehavior
 * whose callbacks update the arrow, forward each state to an optional SheetCallback and close the
 * QR popup on collapse. The popup opens by switching to the second driver scene and sliding the
 * scan view in, and closes the same way in reverse. Both paths recompute the sheet's peek height
 * by measuring views against the display width. Images load through Glide, call-driver motion uses
 * animator sets taken from the top view, and getDimensions reports the top and bottom heights this
 * view covers.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.List;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.SheetCallback;
import via.rider.callbacks2.RefreshCallback;
import via.rider.components.CallDriverView;
import via.rider.components.CustomButton;
import via.rider.components.DriverInfoView;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.QrEnterManuallyView;
import via.rider.components.QrScanView;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.van.VanInfoHolder;
import via.rider.eventbus.event.QrPopupVisibilityEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.ConfigManager;
import via.rider.util.RtlUtils;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionValue;
import via.smvvm.dimensions.DimensionsProvider;

/**
 * Every view field is assigned in initViews, and most public methods use those fields without a
 * null check, so they must only be called after initViews has run; only the top-view helpers and
 * isQrFlipperVisible check for null.
 */
public class AcceptedProposalView extends BaseLayoutView implements DimensionsProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalView.class);

    /**
     * Receives every state change reported by the default sheet callbacks, through
     * notifyBottomSheetStateCallback; while it is null, nobody outside is told.
     */
    @Nullable
    private SheetCallback bottomSheetStateCallback;
    /**
     * Read once, when the runnable posted in setupBottomSheet runs, so setInitialBottomSheetState
     * only has effect if it is called before then; the constructor sets it to expanded.
     */
    private int initialBottomSheetState;
    /**
     * Makes the no-show transition in setDriverCallState start only once for each change from
     * having no call number to having one; it goes back to false when the number disappears.
     */
    private boolean isDriverShown = false;

    /**
     * Both holders wrap the same scene root, and every setter writes to both, so whichever scene
     * is entered shows the same plate, identifier, photo and text.
     */
    private VanInfoHolder.VanInfoDefaultHolder vanSceneOne;
    private VanInfoHolder.VanInfoPopupHolder vanSceneTwo;
    /**
     * Root of both scenes; its measured height is the base of both the peek height and
     * getBottomViewHeight.
     */
    private FrameLayout driverSceneLayout;

    private AcceptedProposalTopView topView;
    private InterModalTopView interModalTopView;
    private LinearLayout bottomSheetLayout;
    private View bottomSheetStateButton;
    private AppCompatImageView bottomSheetStateArrow;
    private DriverInfoView verticalDriverInfo;
    private DriverInfoView horizontalDriverInfo;
    /**
     * Either the vertical or the horizontal driver info, chosen by setDriverInfoMode; name, image
     * and call-button setters only touch this one, so the other keeps whatever it held before a
     * mode switch.
     */
    private DriverInfoView currentDriverInfo;
    private View cancelRideContainer;
    /**
     * Whether these buttons have text and are shown decides, in isRideActionsEmpty, whether the
     * cancel container and the state button can appear.
     */
    private CustomButton cancelRideButton, boardRideButton;
    private FrameLayout scanLayout;
    private View boardingPassView, dividerView;
    private View rideInfoContainer, driverStateContainer;
    private ViewFlipper vanInfoFlipper;
    private TextView driverStateTitle, driverStateSubTitle;
    private ImageView reassigningPin;
    private LottieAnimationView reassigningAnimationView;
    /**
     * Filled by a cast in setupBottomSheet, so the sheet layout must declare this behavior type or
     * setup throws ClassCastException.
     */
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    /**
     * Does the same steps as the callback installed in setupBottomSheet;
     * setBottomSheetStateWithCallback forwards to it and installs it again once the requested
     * state has been reached.
     */
    private BottomSheetBehavior.BottomSheetCallback defaultBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            logger.debug("WFR_BottomSheet: new state = " + newState);
            setBottomSheetArrowState(newState);
            notifyBottomSheetStateCallback(newState);
            // Any collapse, whether from a drag or from setBottomSheetState, closes the QR popup
            // through hideScanView.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                setShowScanPopup(false);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
        }
    };

    private View horizontalDivider;
    /**
     * Picks the taxi or van default icon and the call button's talkback text; while it is null,
     * the van icon and the plain call text are used.
     */
    private RideSupplier rideSupplier;

    // QR scan views
    private ViewFlipper qrScanFlipper;
    private QrScanView qrScanView;
    private QrEnterManuallyView qrEnterManuallyView;

    /**
     * Only an XML-style constructor exists; expanded stays the initial sheet state until
     * setInitialBottomSheetState replaces it.
     */
    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.accepted_proposal_layout;
    }

    /**
     * Looks up every child view, enters the first scene, chooses the vertical driver info, styles
     * the sheet and buttons, then sets up the sheet behavior last, because that step measures
     * views found here.
     */
    @Override
    protected void initViews() {
        super.initViews();
        driverSceneLayout = findViewById(R.id.flDriverSceneLayout);

        vanSceneOne = new VanInfoHolder.VanInfoDefaultHolder(driverSceneLayout);
        vanSceneTwo = new VanInfoHolder.VanInfoPopupHolder(driverSceneLayout);

        // Scene one is entered at once, so the default driver layout fills driverSceneLayout
        // before anything measures it or reads its views.
        vanSceneOne.getScene().enter();

        topView = findViewById(R.id.topView);
        interModalTopView = findViewById(R.id.accepted_proposal_inter_modal_top_view);
        bottomSheetLayout = findViewById(R.id.llAcceptedProposalBottomSheet);

        bottomSheetStateButton = findViewById(R.id.flBottomSheetStateButton);
        bottomSheetStateArrow = findViewById(R.id.ivBottomSheetStateArrow);
        verticalDriverInfo = findViewById(R.id.verticalDriverInfo);
        horizontalDriverInfo = findViewById(R.id.horizontalDriverInfo);
        cancelRideContainer = findViewById(R.id.cancelRideBtnContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        boardRideButton = findViewById(R.id.btnBoardRide);
        vanInfoFlipper = findViewById(R.id.vfVanInfo);
        rideInfoContainer = findViewById(R.id.clRideInfoContainer);
        driverStateContainer = findViewById(R.id.rlDriverStateContainer);
        driverStateTitle = findViewById(R.id.tvDriverStateTitle);
        driverStateSubTitle = findViewById(R.id.tvDriverStateSubTitle);
        reassigningPin = findViewById(R.id.ivReassigningAnimationPin);
        scanLayout = findViewById(R.id.flScanLayout);
        horizontalDivider = findViewById(R.id.horizontalDivider);
        reassigningAnimationView = findViewById(R.id.reassigningAnimationView);
        boardingPassView = findViewById(R.id.ivBoardingPass);
        dividerView = findViewById(R.id.divider);

        // QR scan views
        qrScanFlipper = findViewById(R.id.vfQRScanOrEnterManually);
        qrScanView = findViewById(R.id.qrScanView);
        qrEnterManuallyView = findViewById(R.id.qrEnterManuallyView);

        // Vertical is the starting layout; setDriverInfoMode can switch to the horizontal one once
        // the scan layout or boarding pass is shown.
        currentDriverInfo = verticalDriverInfo;

        // The outline rounds the top corners, and clipping makes the sheet's children follow those
        // corners.
        bottomSheetLayout.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        bottomSheetLayout.setClipToOutline(true);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelRideButton.setLetterSpacing(0.04f);
            boardRideButton.setLetterSpacing(0.04f);
        }

        // Shows the ride info child on a transparent background; flipToView does nothing if that
        // child is already displayed.
        flipToView(vanInfoFlipper, rideInfoContainer, R.color.transparent);
        setupBottomSheet();
    }

    /**
     * Casts the behavior, sets the first peek height, installs the state callback, posts the
     * initial state and wires the arrow button; the posted step runs after this method returns.
     */
    private void setupBottomSheet() {
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetLayout);
        // Uses the visibilities as they are now; later changes to the driver scene or the popup
        // call refreshPeekHeight again.
        refreshPeekHeight();

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }

            // Same order as defaultBottomSheetCallback: arrow first, then the outside listener,
            // then the QR popup is closed on collapse.
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                logger.debug("WFR_BottomSheet: new state = " + newState);
                setBottomSheetArrowState(newState);
                notifyBottomSheetStateCallback(newState);
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    setShowScanPopup(false);
                }
            }
        });

        // Deferred to the next main-thread message; the state read then is whatever
        // setInitialBottomSheetState last stored, and it is applied unlocked.
        bottomSheetLayout.post(this::applyInitialBottomSheetState);

        bottomSheetStateButton.setOnClickListener(this::toggleBottomSheetState);
    }

    /**
     * Example: cancel has text and is visible while board is GONE, so the first clause is false
     * and the result is false; it becomes true only when both clauses hold.
     */
    private boolean isRideActionsEmpty() {
        // true when neither button has text while being shown
        return (TextUtils.isEmpty(cancelRideButton.getText()) || cancelRideButton.getVisibility() == GONE) &&
                (TextUtils.isEmpty(boardRideButton.getText()) || boardRideButton.getVisibility() == GONE);
    }

    /**
     * Always unlocks, because applyBottomSheetState is passed false for locked.
     */
    private void applyInitialBottomSheetState() {
        applyBottomSheetState(initialBottomSheetState, false);
    }

    /**
     * Toggles bottom sheet state between STATE_EXPANDED and STATE_COLLAPSED
     */
    private void toggleBottomSheetState(View v) {
        // A locked sheet ignores the button, and dragging or settling states match neither branch,
        // so a tap in the middle of a move does nothing.
        if (!bottomSheetBehavior.isLocked()) {
            if (getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    public void setTopViewProgress(int progress) {
        topView.setProgress(progress);
    }

    /**
     * true opens the popup with a transition and a slide-in; false slides it out and returns to
     * scene one.
     */
    public void setShowScanPopup(boolean showScanPopup) {
        if (showScanPopup) {
            showScanView();
        } else {
            hideScanView();
        }
    }

    /**
     * The image's parent must be a ConstraintLayout, since its params are cast; the end margin is
     * the space reserved beside the image when the bottom call button is shown.
     */
    private void applyDriverImageMargin(ImageView imageView) {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Undoes applyDriverImageMargin; the same ConstraintLayout parent is required.
     */
    private void clearDriverImageMargin(ImageView imageView) {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMarginEnd(0);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Posts the visible event first, then moves to scene two; only once that transition has ended
     * are the state button hidden, the flipper shown on the scan child and the scan view slid and
     * faded into place.
     */
    private void showScanView() {
        //notify on qr popup visibility change
        ViaRiderApplication.getInstance().getEventBus().post(new QrPopupVisibilityEvent(true));
        TransitionSet set = new AutoTransition();
        set.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                setBottomSheetStateButtonVisibility(GONE);
                qrScanFlipper.setVisibility(VISIBLE);
                showFlipperChild(qrScanFlipper, qrScanView);
                qrScanView.setVisibility(VISIBLE);
                // The camera is switched off while the popup opens; nothing in this method turns
                // it on, since setQrScanActive is the call that passes an active flag to the scan
                // view.
                qrScanView.setCameraEnabled(false);
                // The flipper now counts toward the peek because it is VISIBLE; the peek is worked
                // out again after the slide, once refreshScanState has updated the content.
                refreshPeekHeight();

                qrScanView.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                qrScanView.refreshScanState(false);
                                refreshPeekHeight();
                            }
                        });
            }
        });

        // Scene two is entered with an AutoTransition, and the listener above runs when that
        // transition finishes.
        TransitionManager.go(vanSceneTwo.getScene(), set);
    }

    /**
     * Slides the scan view down while fading it; the popup views are hidden, the state button is
     * restored, scene one comes back and the hidden event is posted, all only when the slide has
     * finished.
     */
    private void hideScanView() {
        // Example: a 900 px scan view and a 300 px bottom area move it down by 600 px; a bottom
        // area taller than the scan view gives a negative offset, which moves it up.
        int heightToTranslate = qrScanView.getHeight() - getBottomViewHeight();
        // Runs while the flipper is still VISIBLE, so this peek still includes the popup; the
        // final peek is set after the slide.
        refreshPeekHeight();

        qrScanView.setCameraEnabled(false);
        qrScanView.animate()
                .translationY(heightToTranslate)
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        qrScanFlipper.setVisibility(GONE);
                        qrScanView.setVisibility(GONE);

                        // Goes through the helper, so the button stays GONE when there are no ride
                        // actions and no horizontal driver info.
                        setBottomSheetStateButtonVisibility(VISIBLE);

                        DriverSceneTransition transition = new DriverSceneTransition();
                        // DriverSceneTransition animates the move back to scene one; the peek is
                        // refreshed straight after the call, not when the transition ends.
                        TransitionManager.go(vanSceneOne.getScene(), transition);
                        refreshPeekHeight();

                        //notify on qr popup visibility change
                        ViaRiderApplication.getInstance().getEventBus().post(new QrPopupVisibilityEvent(false));
                    }
                });
    }

    /**
     * Skipped when no callback is set; the sheet layout is passed as the view that changed.
     */
    private void notifyBottomSheetStateCallback(int newState) {
        if (bottomSheetStateCallback != null) {
            bottomSheetStateCallback.onStateChanged(bottomSheetLayout, newState);
        }
    }

    /**
     * Sets bottom sheet peek height from the driver scene, the state button and the QR popup
     * (the QR popup height is scaled by heightMultiplier)
     */
    private void updatePeekHeight(float heightMultiplier) {
        // Example: driver scene 400 px, state button 48 px visible, flipper 600 px visible and
        // multiplier 1.0 give a peek of 1048 px; refreshPeekHeight is the only caller and it
        // always passes 1.0.
        int qrPopupHeight = 0;
        int bottomSheetStateButtonHeight = 0;
        // A GONE or INVISIBLE flipper adds nothing, so a closed popup never adds to the peek.
        if (qrScanFlipper.getVisibility() == VISIBLE) {
            qrPopupHeight = (int) (heightMultiplier * measureViewHeight(qrScanFlipper));
        }

        if (bottomSheetStateButton.getVisibility() == VISIBLE) {
            bottomSheetStateButtonHeight = measureViewHeight(bottomSheetStateButton);
        }

        bottomSheetBehavior.setPeekHeight(measureViewHeight(driverSceneLayout) + bottomSheetStateButtonHeight + qrPopupHeight);
    }

    /**
     * Measures the view as if it were as wide as the display minus two horizontal margins, and at
     * most as tall as the display; the result comes from this spec and not from the real parent's
     * size.
     */
    private int measureViewHeight(View view) {
        Context context = getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // requestLayout and invalidate queue a normal layout and redraw, so the forced measure
        // below does not take the place of the parent's own pass.
        view.requestLayout();
        view.invalidate();
        // Example: a 1080 px wide display with a 16 px margin gives an EXACTLY 1048 px width spec.
        view.measure(
                MeasureSpec.makeMeasureSpec(size.x - 2 * getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.AT_MOST));

        return view.getMeasuredHeight();
    }

    private void refreshPeekHeight() {
        updatePeekHeight(1.0f);
    }

    /**
     * Stops auto-flipping, then rebuilds the children in a fixed order, ride info at index 0 and
     * driver state at index 1, which flipToView finds by index.
     */
    public void resetVanFlipper() {
        vanInfoFlipper.stopFlipping();
        vanInfoFlipper.removeAllViews();
        vanInfoFlipper.addView(rideInfoContainer);
        vanInfoFlipper.addView(driverStateContainer);
        // With first-view animation off, showing child 0 right after the rebuild plays no
        // in-animation.
        vanInfoFlipper.setAnimateFirstView(false);
        vanInfoFlipper.setDisplayedChild(0);
    }

    /**
     * The state button is only changed while the QR flipper is GONE; while the popup is up, the
     * button stays hidden as showScanView left it.
     */
    public void lockBottomSheet(boolean lock) {
        logger.debug("WFR_BottomSheet: lock current bottom sheet state; lock = " + lock);
        bottomSheetBehavior.setLocked(lock);
        if (qrScanFlipper.getVisibility() == GONE) {
            setBottomSheetStateButtonVisibility(lock ? GONE : VISIBLE);
        }
    }

    /**
     * The end state of the no-show change: the call button becomes INVISIBLE, so it keeps its
     * space, and the image's translation and end margin are cleared.
     */
    private void setNoShowState(boolean needAnimation) {
        topView.setNoShowState(needAnimation);
        setCallDriverBtnVisibility(INVISIBLE);
        currentDriverInfo.getDriverImageView().setTranslationX(0.0f);
        clearDriverImageMargin(currentDriverInfo.getDriverImageView());
    }

    /**
     * Runs the top view's colour and layout animators together for 300 ms; when
     * isCallDriverVisible is true, a second set follows that fades the bottom call button, slides
     * the driver image by the margin and moves the call button.
     */
    private void animateCallDriverTransition(boolean isCallDriverVisible, ImageView driverImageView, CallDriverView callDriverView) {

        AnimatorSet topViewAnimator = topView.getNoShowAnimatorSet(isCallDriverVisible);

        // Captured before any motion so that both listener paths can put the image back at this X.
        float currentX = driverImageView.getX();
        float bottomViewDeltaX = (float) getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin);

        // Animates translationX from the current X to X plus the margin; the listeners then reset
        // X and clear the translation through setNoShowState.
        ObjectAnimator driverImageTranslationAnimator = ObjectAnimator.ofFloat(driverImageView, "translationX", currentX, bottomViewDeltaX + currentX);
        // animate call driver button movement
        ValueAnimator callDriverTranslationAnimator = topView.getCallDriverTranslationAnimator();

        //animate top view background color change
        ValueAnimator backgroundColorAnimator = topView.getBackgroundColorAnimator();

        // animate description color change
        ValueAnimator descriptionColorAnimator = topView.getDescriptionColorAnimator();

        // animate divider color change
        ValueAnimator dividersColorAnimator = topView.getDividerColorAnimator();

        AnimatorSet topViewAnimatorSet = new AnimatorSet();
        topViewAnimatorSet.playTogether(
                topViewAnimator,
                backgroundColorAnimator,
                descriptionColorAnimator,
                dividersColorAnimator
        );
        topViewAnimatorSet.setDuration(300);

        AnimatorSet bottomViewAnimatorSet = new AnimatorSet();
        bottomViewAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(callDriverView, "alpha", RiderConsts.DEFAULT_SCALE.floatValue(), RiderConsts.ZERO_FLOAT.floatValue()),
                driverImageTranslationAnimator,
                callDriverTranslationAnimator
        );
        // Within the sequence this delay starts after the top set's 300 ms, so the bottom motion
        // begins about 600 ms in and ends about 900 ms in.
        bottomViewAnimatorSet.setStartDelay(300);
        bottomViewAnimatorSet.setDuration(300);

        AnimatorSet resultAnimator = new AnimatorSet();
        if (isCallDriverVisible) {
            resultAnimator.playSequentially(topViewAnimatorSet, bottomViewAnimatorSet);
        } else {
            resultAnimator.play(topViewAnimatorSet);
        }
        // Cancel and end run the same steps, so the view reaches the no-show state whether or not
        // the animation finishes.
        resultAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                driverImageView.setX(currentX);
                setNoShowState(isCallDriverVisible);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                driverImageView.setX(currentX);
                setNoShowState(isCallDriverVisible);
            }
        });

        resultAnimator.start();
    }

    /**
     * Does nothing unless the top view has call-driver enabled. Having a number for the first time
     * starts the no-show change, losing the number resets it, and having a number again while
     * already shown only updates the top view.
     */
    public void setDriverCallState(boolean hasDriverCallNumber, boolean needAnimation) {
        if (topView.isCallDriverEnabled()) {
            if (hasDriverCallNumber && !isDriverShown) {
                isDriverShown = true;
                // An animation only plays while this view is VISIBLE; otherwise the end state is
                // set at once.
                if (getVisibility() == VISIBLE) {
                    // needAnimation is passed as isCallDriverVisible, so it decides whether the
                    // bottom set runs after the top one.
                    animateCallDriverTransition(needAnimation, currentDriverInfo.getDriverImageView(), currentDriverInfo.getCallDriverView());
                } else {
                    setNoShowState(needAnimation);
                }
            } else if (!hasDriverCallNumber) {
                isDriverShown = false;
                topView.resetNoShowState();

                // needAnimation true shows the bottom call button and reserves the image margin;
                // false hides the button as INVISIBLE and clears the margin.
                setCallDriverBtnVisibility(needAnimation ? VISIBLE : INVISIBLE);
                if (needAnimation) {
                    applyDriverImageMargin(currentDriverInfo.getDriverImageView());
                } else {
                    clearDriverImageMargin(currentDriverInfo.getDriverImageView());
                }
            } else {
                topView.updateNoShowState(needAnimation);
            }
        }
    }

    /**
     * Does nothing when the view is not a child (index -1) or is already displayed; otherwise it
     * sets the background, unless -1 is passed, and then flips.
     */
    private void flipToView(ViewFlipper viewFlipper, View view, int backgroundColorRes) {
        int currentChild = viewFlipper.getDisplayedChild();
        int viewIndex = viewFlipper.indexOfChild(view);
        logger.debug("ProposalFlipper: current = " + currentChild + "; target = " + viewIndex);
        // Example: ride info at 0 is shown and the target driver state is at 1, so the flipper
        // turns the given colour and shows child 1.
        if (viewIndex != currentChild && viewIndex >= 0) {
            if (backgroundColorRes != -1) {
                viewFlipper.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
            }
            viewFlipper.setDisplayedChild(viewIndex);
        }
    }

    /**
     * Passing -1 leaves the flipper's background as it is.
     */
    private void showFlipperChild(ViewFlipper viewFlipper, View view) {
        flipToView(viewFlipper, view, -1);
    }

    public void hideInterModalView() {
        interModalTopView.setVisibility(GONE);
    }

    /**
     * Uses the current rideSupplier, so setRideSupplier must come first for the taxi icon to show.
     */
    public void resetVanImages() {
        vanSceneOne.getPhotoView().setImageResource(getVehicleIcon(rideSupplier));
        vanSceneTwo.getPhotoView().setImageResource(getVehicleIcon(rideSupplier));
    }

    public void resetDriverImage() {
        currentDriverInfo.getDriverImageView().setImageResource(R.drawable.default_driver_icon);
    }

    @DrawableRes
    protected int getVehicleIcon(@NonNull RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                R.drawable.default_taxi_icon :
                R.drawable.default_van_icon;
    }

    /**
     * The same URL and listener are used for both scene photos, so the listener can be called once
     * per scene.
     */
    public void loadVanImages(@NonNull String photoUrl, RequestListener<String, GlideDrawable> requestListener) {
        loadImage(photoUrl, vanSceneOne.getPhotoView(), getVehicleIcon(rideSupplier), requestListener);
        loadImage(photoUrl, vanSceneTwo.getPhotoView(), getVehicleIcon(rideSupplier), requestListener);
    }

    public void loadDriverImage(@NonNull String photoUrl, RequestListener<String, GlideDrawable> requestListener) {
        loadImage(photoUrl, currentDriverInfo.getDriverImageView(), R.drawable.default_driver_icon, requestListener);
    }

    /**
     * Loads only while the context is an Activity that is not finishing; otherwise nothing happens
     * and the target keeps its current image.
     */
    private void loadImage(@Nullable String url, ImageView target, @DrawableRes int placeholder, RequestListener<String, GlideDrawable> requestListener) {
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            // Binding Glide to the application instance ties the request to the application's
            // lifecycle rather than the activity's.
            DrawableRequestBuilder<String> request = Glide.with(ViaRiderApplication.getInstance()).load(url);
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            request.placeholder(placeholder);
            request.dontTransform();
            request.dontAnimate();
            request.listener(requestListener);
            // The placeholder also serves as the error image, so a failed load leaves the default
            // icon showing.
            request.error(placeholder);
            request.into(target);
        }
    }

    /**
     * END under right-to-left locales and START otherwise, so the text lines up with the reading
     * direction.
     */
    private void alignTextForLocale(TextView textView) {
        if (RtlUtils.isRtl(textView.getContext())) {
            textView.setGravity(Gravity.END);
        } else {
            textView.setGravity(Gravity.START);
        }
    }

    private int getBottomSheetState() {
        return bottomSheetBehavior.getState();
    }

    /**
     * Only ever hides the state button here; making it visible again is left to
     * setBottomSheetStateButtonVisibility calls made elsewhere.
     */
    private void updateCancelRideVisibility() {
        boolean isEmpty = isRideActionsEmpty();
        cancelRideContainer.setVisibility(isEmpty ? GONE : VISIBLE);

        if (isEmpty && horizontalDriverInfo.getVisibility() == GONE) {
            setBottomSheetStateButtonVisibility(GONE);
        }
    }

    /**
     * A minus sign before an attribute marks that state as off in the drawable state set; only
     * collapsed, expanded and dragging are handled, so settling or hidden leave the arrow and its
     * talkback text unchanged.
     */
    private void setBottomSheetArrowState(int bottomSheetState) {
        switch (bottomSheetState) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheetStateArrow.setImageState(new int[]{
                        R.attr.state_collapsed,
                        -R.attr.state_dragging,
                        -R.attr.state_expanded
                }, true);
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_expand_ride_actions));
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                bottomSheetStateArrow.setImageState(new int[]{
                        -R.attr.state_collapsed,
                        -R.attr.state_dragging,
                        R.attr.state_expanded
                }, true);
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_collapse_ride_actions));
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                bottomSheetStateArrow.setImageState(new int[]{
                        -R.attr.state_collapsed,
                        R.attr.state_dragging,
                        -R.attr.state_expanded
                }, true);
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_drag_ride_actions));
                break;
        }
    }

    /**
     * The requested visibility is overridden with GONE when the sheet has nothing to reveal.
     * Example: VISIBLE is asked for, both buttons are empty and the horizontal info is GONE, so
     * the button ends up GONE.
     */
    private void setBottomSheetStateButtonVisibility(int visibility) {
        boolean isActionsHidden = isRideActionsEmpty() && horizontalDriverInfo.getVisibility() == GONE;

        bottomSheetStateButton.setVisibility(isActionsHidden ? GONE : visibility);
    }

    /**
     * An INVISIBLE scan layout counts as not visible, so only VISIBLE views keep the divider
     * shown.
     */
    private void updateBoardingPassDividerVisibility() {
        boolean isBoardingPassVisible = boardingPassView.getVisibility() == VISIBLE;
        boolean isScanLayoutVisible = scanLayout.getVisibility() == VISIBLE;
        dividerView.setVisibility(isBoardingPassVisible || isScanLayoutVisible ? VISIBLE : GONE);
    }

    /**
     * Hides the keyboard first, then returns to the scan child; the camera is not switched back on
     * here.
     */
    private void onManualQrBack(View v) {
        KeyboardUtils.hideKeyboard(getContext(), v);
        showFlipperChild(qrScanFlipper, qrScanView);
    }

    /**
     * Switches the camera off, resizes the manual view, sets the code, flips to it, resets it and
     * installs the back handler; the flipper must already be VISIBLE for the flip to be seen.
     */
    public void showEnterQrManually(Integer verificationCode) {
        qrScanView.setCameraEnabled(false);
        // Giving the manual view the scan view's measured height keeps the flipper, and so the
        // peek, the same height across the flip.
        int scanViewHeight = measureViewHeight(qrScanView);
        ViewGroup.LayoutParams layoutParams = qrEnterManuallyView.getLayoutParams();
        layoutParams.height = scanViewHeight;
        qrEnterManuallyView.setLayoutParams(layoutParams);
        qrEnterManuallyView.setQRVerificationCode(verificationCode);
        showFlipperChild(qrScanFlipper, qrEnterManuallyView);
        qrEnterManuallyView.resetState();
        qrEnterManuallyView.setOnBackClickListener(this::onManualQrBack);
    }

    public void startManualQrFlow(boolean isEmbedded, Activity activity, RefreshCallback refreshQrCallback, boolean showInfoPopup) {
        qrEnterManuallyView.showScanResult(isEmbedded, activity, refreshQrCallback, showInfoPopup);
    }

    public void showTopContent() {
        topView.showContent();
    }

    public void hideTopContent() {
        topView.hideContent();
    }

    /**
     * rideSupplier is read at call time, so the top view only sees a supplier set before this
     * call.
     */
    public void updateTopView(int entryPointsFeature, int viewHeight, Boolean saveMotto) {
        topView.update(
                entryPointsFeature,
                viewHeight,
                rideSupplier,
                saveMotto
        );
    }

    /**
     * Sets the wait for ride text; the identifier is used in the talkback description
     *
     * @param fullText   text to show
     * @param identifier vehicle identifier
     */
    public void setWaitForRideText(@NonNull String fullText, @NonNull String identifier) {
        // A SPANNABLE buffer lets spans be applied to the text later.
        vanSceneOne.getPlateNumberView().setText(fullText, TextView.BufferType.SPANNABLE);
        vanSceneTwo.getPlateNumberView().setText(fullText, TextView.BufferType.SPANNABLE);
        // The same formatted talkback text goes to both scenes, with the identifier filled into
        // the resource string.
        vanSceneOne.getPlateNumberView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number), identifier));
        vanSceneTwo.getPlateNumberView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number), identifier));
        // Plate text can change the driver scene's height, so the peek is recomputed.
        refreshPeekHeight();
    }

    public void setDriverName(String driverName) {
        // Null or empty hides the name; the image's content description is only set for a real
        // name, so an earlier description stays when the name is cleared.
        if (!TextUtils.isEmpty(driverName)) {
            currentDriverInfo.getDriverNameTextView().setVisibility(VISIBLE);
            currentDriverInfo.getDriverNameTextView().setText(driverName);
            currentDriverInfo.getDriverImageView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_driver_name), driverName));
        } else {
            currentDriverInfo.getDriverNameTextView().setVisibility(GONE);
        }
    }

    /**
     * True if either the bottom call button is VISIBLE or the top view reports its own call button
     * as shown; INVISIBLE counts as hidden.
     */
    public boolean isCallDriverShown() {
        return currentDriverInfo.getCallDriverView().getVisibility() == VISIBLE || topView.isCallDriverVisible();
    }

    public void setScanClickListener(@Nullable View.OnClickListener clickListener) {
        scanLayout.setOnClickListener(clickListener);
    }

    public void setCallDriverBtnVisibility(int visibility) {
        currentDriverInfo.getCallDriverView().setContentDescription(getContext().getString(
                rideSupplier == RideSupplier.SHARED_TAXI ?
                        R.string.talkback_wait_for_ride_ask_to_call : R.string.talkback_wait_for_ride_call));
        // Alpha goes back to DEFAULT_SCALE because the call-driver animation fades it to
        // ZERO_FLOAT.
        currentDriverInfo.getCallDriverView().setAlpha(RiderConsts.DEFAULT_SCALE);
        currentDriverInfo.getCallDriverView().setVisibility(visibility);
    }

    /**
     * Both the bottom and the top call controls get the same listener.
     */
    public void setCallDriverClickListener(@Nullable View.OnClickListener clickListener) {
        currentDriverInfo.getCallDriverView().setOnClickListener(clickListener);
        topView.setCallDriverClickListener(clickListener);
    }

    public void setCanUpdatePassengersIcon(boolean canUpdatePassengersIcon) {
        topView.setCanUpdatePassengersIcon(canUpdatePassengersIcon);
    }

    public void setBoardingPassClickListener(@Nullable View.OnClickListener clickListener) {
        boardingPassView.setOnClickListener(clickListener);
    }

    public void setInterModalClickListener(@Nullable View.OnClickListener clickListener) {
        interModalTopView.setOnClickListener(clickListener);
    }

    public void setInterModalData(@Nullable InterModalData interModalData) {
        interModalTopView.setInterModalData(interModalData);
    }

    /**
     * Empty text keeps the previous label, so the cancel button's text can never be cleared
     * through this method; visibility is still recomputed.
     */
    public void setCancelButtonText(String cancelButtonText) {
        if (!TextUtils.isEmpty(cancelButtonText)) {
            cancelRideButton.setText(cancelButtonText);
        }
        updateCancelRideVisibility();
    }

    /**
     * R.id.divider is also dividerView, which updateBoardingPassDividerVisibility sets too, so
     * whichever call runs last decides its visibility.
     */
    public void setBoardButtonTextOrHide(String boardButtonText) {
        if (TextUtils.isEmpty(boardButtonText)) {
            boardRideButton.setVisibility(GONE);
            findViewById(R.id.divider).setVisibility(GONE);
        } else {
            boardRideButton.setText(boardButtonText);
            boardRideButton.setVisibility(VISIBLE);
            // The cancel text colour is only set here; hiding the board button later does not
            // restore it.
            cancelRideButton.setTextColor(
                    ResourcesCompat.getColor(getResources(), R.color.proposal_distance_color, null)
            );
            findViewById(R.id.divider).setVisibility(VISIBLE);
        }

        updateCancelRideVisibility();
    }

    /**
     * Sets the bottom sheet state (collapsed, expanded, etc.)
     *
     * @param state - new state (use constants from {@link BottomSheetBehavior})
     */
    public void setBottomSheetState(int state) {
        // The arrow is set right away, before the behavior reports the state; the callback sets it
        // again when the state arrives.
        logger.debug("WFR_BottomSheet: set bottom sheet state = " + state);
        bottomSheetBehavior.setState(state);
        setBottomSheetArrowState(state);
    }

    /**
     * Sets state to bottom sheet with a callback that will let you know when state changes
     *
     * @param state    new bottom sheet state (use constants from {@link BottomSheetBehavior})
     * @param callback callback to notify about a new state and slide offset
     */
    public void setBottomSheetStateWithCallback(int state, @NonNull SheetCallback callback) {
        // When the sheet is already in the state, the callback fires at once with the sheet
        // layout; otherwise a wrapper is installed that calls it once and then installs the
        // default callback again.
        if (bottomSheetBehavior.getState() != state) {
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only the target state triggers the outside callback; until it is reported
                    // the wrapper stays in place and passes every change through.
                    if (state == newState) {
                        callback.onStateChanged(bottomSheet, newState);
                        bottomSheetBehavior.setBottomSheetCallback(defaultBottomSheetCallback);
                    }

                    // Runs on every change, target included, so the arrow, the outside listener
                    // and the popup close behave as they do without a wrapper.
                    defaultBottomSheetCallback.onStateChanged(bottomSheet, newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    callback.onSlide(bottomSheet, slideOffset);
                    defaultBottomSheetCallback.onSlide(bottomSheet, slideOffset);
                }
            });

            setBottomSheetState(state);
        } else {
            callback.onStateChanged(bottomSheetLayout, state);
        }
    }

    public void setTitle(String vehicleName) {
        topView.setTitle(vehicleName);
    }

    public void setVanIdentifier(@Nullable String vanIdentifier) {
        // Gravity is set after the text, using the identifier view's own locale check; null text
        // is accepted and shows nothing.
        TextView vanIdentifierViewOne = vanSceneOne.getIdentifierView();
        vanIdentifierViewOne.setText(vanIdentifier);

        TextView vanIdentifierViewTwo = vanSceneTwo.getIdentifierView();
        vanIdentifierViewTwo.setText(vanIdentifier);

        alignTextForLocale(vanIdentifierViewOne);
        alignTextForLocale(vanIdentifierViewTwo);
    }

    public void setVanIconContentDescription(String contentDescription) {
        vanSceneOne.getPhotoView().setContentDescription(contentDescription);
        vanSceneTwo.getPhotoView().setContentDescription(contentDescription);
    }

    public void setVanIdentifierVisibility(int visibility) {
        vanSceneOne.getIdentifierView().setVisibility(visibility);
        vanSceneTwo.getIdentifierView().setVisibility(visibility);
    }

    public void setQRScanContactSupportClickListener(OnClickListener onClickListener) {
        qrScanView.setQRScanContactSupportClickListener(onClickListener);
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener onClickListener) {
        qrScanView.setEnterQRCodeManuallyClickListener(onClickListener);
    }

    public void setQrScanConfig(boolean isEmbedded, RefreshCallback refreshQrCallback, boolean showInfoPopup) {
        // Passes the embedded, refresh and info-popup options straight to the scan view.
        qrScanView.showScanResult(isEmbedded, refreshQrCallback, showInfoPopup);
    }

    public void setScanViewTitle(String titleText) {
        qrScanView.setTitle(titleText);
    }

    public void setScanCloseClickListener(View.OnClickListener onClickListener) {
        qrScanView.setOnCloseClickListener(onClickListener);
    }

    public void setScanResultListener(QrScanView.QrScanResultListener qrScanResultListener) {
        qrScanView.setQrScanResultListener(qrScanResultListener);
    }

    public void setManualQrResultListener(QrScanView.QrScanResultListener qrScanResultListener) {
        qrEnterManuallyView.setQrScanResultListener(qrScanResultListener);
    }

    public void setScanTryAgainClickListener(View.OnClickListener onTryAgainListener) {
        qrScanView.setOnTryAgainClickListener(onTryAgainListener);
    }

    public void setViaCleText(@Nullable String cleText) {
        vanSceneOne.getCleView().setText(cleText);
        vanSceneTwo.getCleView().setText(cleText);
    }

    public void setViaCleVisibility(int visibility) {
        vanSceneOne.getCleView().setVisibility(visibility);
        vanSceneTwo.getCleView().setVisibility(visibility);
    }

    public void setBoardingPassVisible(boolean isBoardingPassVisible) {
        // GONE removes the pass from layout, and the shared divider is recomputed right after.
        boardingPassView.setVisibility(isBoardingPassVisible ? VISIBLE : GONE);
        updateBoardingPassDividerVisibility();
    }

    public void setPickupAddress(@NonNull String addressName) {
        topView.setPickupAddress(addressName);
    }

    public void setDriverInfoMode(boolean isDriverInfoVisible) {

        // Reads the scan layout and boarding pass visibility, so it must be called after
        // setScanLayoutVisible and setBoardingPassVisible to pick the right layout.
        if (isScanLayoutVisible() || boardingPassView.getVisibility() == VISIBLE) {
            verticalDriverInfo.setVisibility(GONE);
            horizontalDriverInfo.setVisibility(isDriverInfoVisible ? VISIBLE : GONE);
            // INVISIBLE when the driver info is off keeps the divider's space in the horizontal
            // layout.
            horizontalDivider.setVisibility(isDriverInfoVisible ? VISIBLE : INVISIBLE);
            // Clones the driver-info constraints, ties the plate number's end to the divider's
            // start and applies the result to the same layout.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) findViewById(R.id.clDriverInfo));
            constraintSet.connect(vanSceneOne.getPlateNumberView().getId(),
                    ConstraintSet.END, dividerView.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.clDriverInfo));
            // Name, image and call setters now target the horizontal view; values set earlier stay
            // on the vertical one.
            currentDriverInfo = horizontalDriverInfo;
        } else {
            verticalDriverInfo.setVisibility(isDriverInfoVisible ? VISIBLE : GONE);
            horizontalDriverInfo.setVisibility(GONE);
            horizontalDivider.setVisibility(GONE);
            currentDriverInfo = verticalDriverInfo;
        }
    }

    public void showInterModalTitle(@NonNull String destinationName) {
        // Shown before the title is set; hideInterModalView is the only call here that hides it
        // again.
        interModalTopView.setVisibility(VISIBLE);
        TextView tvTitle = interModalTopView.findViewById(R.id.tvInterModalTopTitle);
        tvTitle.setText(getContext().getString(R.string.your_trip_to, destinationName));
    }

    public void setScanLayoutVisible(boolean isScanLayoutVisible) {
        // INVISIBLE keeps the layout's space, yet isScanLayoutVisible then reports false.
        scanLayout.setVisibility(isScanLayoutVisible ? VISIBLE : INVISIBLE);
        updateBoardingPassDividerVisibility();
    }

    /**
     * Restores default images by supplier, returns the driver scene to ride info and puts the top
     * view in its DEFAULT state.
     */
    public void resetView() {
        resetDriverImage();
        resetVanImages();
        resetDriverScene();
        topView.setViewState(AcceptedProposalTopView.ViewState.DEFAULT);
    }

    public void resetDriverScene() {
        // Stops the reassigning animation before flipping back to ride info on white.
        if (reassigningAnimationView.isAnimating()) {
            reassigningAnimationView.cancelAnimation();
        }
        flipToView(vanInfoFlipper, rideInfoContainer, R.color.white);
    }

    public void expandTopView() {
        // The null and VISIBLE checks let this run before initViews or while the top view is
        // hidden.
        if (topView != null && topView.getVisibility() == VISIBLE) {
            topView.expand();
        }
    }

    public void collapseTopView() {
        if (topView != null && topView.getVisibility() == VISIBLE) {
            topView.collapse();
        }
    }

    public boolean isTopViewExpanded() {
        return topView != null && topView.isExpanded();
    }

    /**
     * Whether the bottom sheet (the drawer with the ride actions) is expanded.
     */
    public boolean isDrawerExpanded() {
        return getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Takes down what lies over the sheet at once, without animating: the QR popup (camera off,
     * back to scene one, state button back) and the manual-entry keyboard. The van flipper is
     * rebuilt on the ride info child and the top card is collapsed.
     */
    public void hideOverlayAndReset() {
        // Only an open popup is taken down, and the hidden event is posted only in that case.
        if (isQrFlipperVisible()) {
            KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
            qrScanView.setCameraEnabled(false);
            // Any running slide on the scan view is cancelled before the views are hidden.
            qrScanView.animate().cancel();
            qrScanFlipper.setVisibility(GONE);
            qrScanView.setVisibility(GONE);
            setBottomSheetStateButtonVisibility(VISIBLE);
            // Entering scene one directly swaps the scene with no transition.
            vanSceneOne.getScene().enter();
            refreshPeekHeight();
            ViaRiderApplication.getInstance().getEventBus().post(new QrPopupVisibilityEvent(false));
        }
        resetVanFlipper();
        collapseTopView();
    }

    public boolean isInterModalVisible() {
        return interModalTopView.getVisibility() == VISIBLE;
    }

    public int getTopViewHeight() {
        // Adds the inter-modal header's measured height only while it is VISIBLE.
        int topViewHeight = measureViewHeight(topView);
        if (isInterModalVisible()) {
            topViewHeight += measureViewHeight(interModalTopView);
        }

        return topViewHeight;
    }

    /**
     * Example: scene 400 px, button 48 px, cancel 120 px and horizontal info 100 px plus 16 px
     * padding give 684 px when expanded, and 448 px when collapsed, since the hidden parts only
     * count when expanded.
     */
    public int getBottomViewHeight() {
        int driverViewHeight = 0;
        // The horizontal info is left out while manual QR entry is showing.
        if (horizontalDriverInfo.getVisibility() == VISIBLE && !isManualQrShowing()) {
            driverViewHeight = measureViewHeight(horizontalDriverInfo) +
                    getResources().getDimensionPixelSize(R.dimen.proposal_driver_info_padding);
        }
        int cancelButtonViewHeight = 0;
        if (cancelRideContainer.getVisibility() == VISIBLE) {
            cancelButtonViewHeight = measureViewHeight(cancelRideContainer);
        }
        int bottomSheetStateButtonHeight = 0;
        if (bottomSheetStateButton.getVisibility() == VISIBLE) {
            bottomSheetStateButtonHeight = measureViewHeight(bottomSheetStateButton);
        }

        int bottomSheethiddenInnerHeight = 0;
        if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheethiddenInnerHeight = cancelButtonViewHeight + driverViewHeight;
        }

        return measureViewHeight(driverSceneLayout) + bottomSheetStateButtonHeight + bottomSheethiddenInnerHeight;
    }

    public void setQrScanActive(boolean isActive) {
        qrScanView.refreshScanState(isActive);
    }

    public CustomButton getCancelRideButton() {
        return cancelRideButton;
    }

    public CustomButton getBoardRideButton() {
        return boardRideButton;
    }

    @SuppressLint("RestrictedApi")
    public void showReassigning(String title, String subTitle) {
        // Shows the driver state child on white; resetDriverScene returns it to ride info.
        flipToView(vanInfoFlipper, driverStateContainer, R.color.white);
        reassigningPin.setImageResource(ConfigManager.PickupDropoffConfig.getReassigningIconResId());
        // Tints every layer under the key path with the primary colour using SRC_ATOP; a new value
        // callback is added on each call.
        reassigningAnimationView.addValueCallback(new KeyPath("Clue Radar", "**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)));
        reassigningAnimationView.playAnimation();
        driverStateTitle.setText(title);
        driverStateSubTitle.setText(subTitle);
    }

    public boolean isManualQrShowing() {
        // True only when the popup is visible and its current child is the manual entry view.
        return isQrFlipperVisible() && qrScanFlipper.getCurrentView() == qrEnterManuallyView;
    }

    public boolean isTopViewState(AcceptedProposalTopView.ViewState viewState) {
        return topView.isViewState(viewState);
    }

    public boolean isScanLayoutVisible() {
        return scanLayout.getVisibility() == VISIBLE;
    }

    public boolean isQrFlipperVisible() {
        // Null-safe, so it can be called before initViews.
        return qrScanFlipper != null && qrScanFlipper.getVisibility() == VISIBLE;
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        // Does not redraw icons itself; resetVanImages, loadVanImages, updateTopView and the call
        // button read it later.
        this.rideSupplier = rideSupplier;
    }

    public void setInitialBottomSheetState(int initialBottomSheetState) {
        logger.debug("WFR_BottomSheet: setInitialBottomSheetState; state = " + initialBottomSheetState);
        this.initialBottomSheetState = initialBottomSheetState;
    }

    /**
     * Sets the state first, then the lock, which also decides whether the state button shows.
     */
    public void applyBottomSheetState(int state, boolean locked) {
        logger.debug("WFR_BottomSheet: lock new bottom sheet; state = " + state + " lock = " + locked);
        setBottomSheetState(state);
        lockBottomSheet(locked);
    }

    public void setBottomSheetStateCallback(@Nullable SheetCallback callback) {
        bottomSheetStateCallback = callback;
    }

    /**
     * While this view is VISIBLE it reports the measured top and bottom heights, otherwise zeros;
     * both entries are keyed by AcceptedProposalTopView and carry this view's measured width, and
     * measuring here re-measures the child views.
     */
    @Nullable
    @Override
    public List<DimensionValue> getDimensions() {
        if (getVisibility() == VISIBLE) {
            int topHeight = getTopViewHeight();
            int bottomHeight = getBottomViewHeight();
            logger.debug("AcceptedProposalView getDimensions top height: " + topHeight + "; bottom height: " + bottomHeight);
            return Arrays.asList(
                    new DimensionValue(AcceptedProposalTopView.class, DimensionType.TOP, topHeight, getMeasuredWidth()),
                    new DimensionValue(AcceptedProposalTopView.class, DimensionType.BOTTOM, bottomHeight, getMeasuredWidth())
            );
        } else {
            return Arrays.asList(
                    new DimensionValue(AcceptedProposalTopView.class, DimensionType.TOP, 0, getMeasuredWidth()),
                    new DimensionValue(AcceptedProposalTopView.class, DimensionType.BOTTOM, 0, getMeasuredWidth())
            );
        }
    }
}
