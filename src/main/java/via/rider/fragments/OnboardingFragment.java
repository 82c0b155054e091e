/*
 * Runs the rider welcome screen in one of two modes picked by
 * OnboardingToggles.isLegacyOnboardingEnabled(). The legacy mode is a four-page ViewPager whose
 * scroll events drive street and cloud parallax, wheel rotation and text and pin fading, with a
 * pin, star and car animation on the third page. The template mode instead styles backgrounds,
 * guidelines, logos and the car size from TemplatesConfigs. onCreateView inflates the layout,
 * binds the shared header, subheader, button and status views, then runs one of the two setups;
 * onStart plays the legacy intro once and logs a welcome impression. The Get Started button checks
 * connectivity, fetches rider configuration if this session has no response yet, and then opens
 * the kiosk message, phone login or email login. The pinAnimating and textAnimating flags keep the
 * scroll-driven alpha updates from overwriting a fade that is still running.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionSet;
import androidx.viewpager.widget.ViewPager;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.mparticle.MParticle;

import com.forter.mobile.fortersdk.ForterSDK;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.activities.BaseRiderActivity;
import via.rider.adapters.EducationalPagerAdapter;
import via.rider.analytics.enums.WelcomeScreenEntryPoint;
import via.rider.analytics.logs.authentication.GetStartedResultAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.WelcomeScreenImpressionAnalyticsLog;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.configurations.TemplatesConfigs;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.RiderConfigListener;
import via.rider.managers.ConfigManager;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.RtlUtils;
import via.rider.util.DialogUtils;
import via.rider.util.login.LoginNavigator;

/**
 * Acts as its own click listener, but onClick only does work for the Get Started button that
 * onCreateView registers.
 */
public class OnboardingFragment extends Fragment implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(OnboardingFragment.class);

    /**
     * Bound and faded in only in legacy mode; in template mode it stays null.
     */
    protected LinearLayout buttonsLayout;

    private CustomTextView headerText;
    private CustomTextView subheaderText;
    private View getStartedButton;
    private ViewPager viewPager;
    private EducationalPagerAdapter pagerAdapter;

    private HorizontalScrollView cloudsScroll;
    private HorizontalScrollView streetScroll;
    private RelativeLayout pinAndStars;
    private ImageView mapPin;
    private ImageView carImage;

    private RelativeLayout carLayout;
    private ImageView carBody;
    private ImageView wheelLeft;
    private ImageView wheelRight;

    private LinearLayout pointsLayout;
    private CheckableImageView pointOne;
    private CheckableImageView pointTwo;
    private CheckableImageView pointThree;
    private CheckableImageView pointFour;

    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private LinearLayout textLayout;
    /**
     * Display width in pixels, set in setupLegacyViews; the scroll handlers treat it as the width
     * of one full page swipe.
     */
    private int screenWidth;
    /**
     * Measured content width of the street scroller; the street's resting scroll positions are
     * fractions of this value, and the clouds' starting offset is too.
     */
    private int streetWidth;
    private int streetHeight;
    /**
     * Measured content width of the clouds scroller; scrollClouds keeps scroll positions below it.
     */
    private int cloudsWidth;
    /**
     * Screens whose pixel height is below this value hide the subheader in legacy mode.
     */
    private int minScreenHeight = 801;
    private View loginStatusView;
    /**
     * True while fadePinAndStars is running, so updatePinAlpha does not overwrite the fade with
     * scroll-based alpha.
     */
    private boolean pinAnimating;
    /**
     * True while fadeInText's animator runs, so updateTextAlpha leaves the fade alone.
     */
    private boolean textAnimating;
    /**
     * Kept so a page change can cancel it; fadeInText refuses to start a second one while this one
     * runs.
     */
    private ObjectAnimator textFadeAnimator;
    /**
     * Kept so a page change can cancel the drive; animateCarIn will not start again while it runs.
     */
    private AnimatorSet carAnimatorSet;
    /**
     * The current star loop. The loop restarts itself only while it is still the set held here, so
     * stopStars ends it by clearing this field.
     */
    private AnimatorSet starsAnimatorSet;

    private FeatureToggleRepository featureToggleRepository;

    private ImageView customBackground;
    private View backgroundTop;
    private View backgroundBottom;
    private Guideline backgroundGuideline;
    private ImageView serviceLogo;
    private Guideline topPartGuideline;
    private ResizableImageView optionalTopImage;
    private ImageView optionalBottomImage;
    private ImageView separator;
    private ImageView additionalLogos;

    /**
     * Null means the default layout is inflated and setupTemplateViews applies no template
     * styling.
     */
    private TemplatesConfigs templatesConfigs;

    /**
     * Shows the same image as additionalLogos and is faded out one second after setupTransitions
     * runs.
     */
    private ImageView fakeLogo;
    private ResizableImageView skyline;

    private ImageView templateCar;

    private View bottomGradientTop;
    private View bottomGradientBottom;
    private Guideline bottomBackgroundGuideline;

    /**
     * Makes the legacy intro play only on the first onStart of this fragment instance, not again
     * when the screen returns to the foreground.
     */
    private boolean hasAnimated;

    /**
     * Turns pager scroll into the legacy screen's motion, and on each selection swaps the page
     * text and restarts the page-three animations.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Here position is the page at the left of the visible area, and positionOffsetPixels
            // runs from 0 up to the page width as the next page slides in.
            updateTextAlpha(position, positionOffsetPixels);
            updatePinAlpha(position, positionOffsetPixels);
            scrollStreet(position, positionOffsetPixels);
            scrollClouds(position, positionOffsetPixels);
            rotateWheels(positionOffsetPixels);
        }

        @Override
        public void onPageSelected(final int position) {
            int currentPosition = position;
            logger.info("Page selected: " + (currentPosition + 1));
            // Stops when the host activity is finishing, so no impression is logged and no
            // animation starts while the screen is closing.
            if (getActivity().isFinishing()) return;
            trackPageImpression(currentPosition + 1);
            // Setting the text to zero alpha also turns off updateTextAlpha until startTextFade
            // brings it back.
            textLayout.setAlpha(RiderConsts.ZERO_FLOAT);
            // Cancels the running fade because fadeInText returns early while one runs, which
            // would stop the new page's text from fading in.
            if (textFadeAnimator != null && textFadeAnimator.isRunning()) {
                textFadeAnimator.cancel();
            }

            // Cancels the car drive so that coming back to page three can start a fresh
            // animateCarIn after positionCar resets the car.
            if (carAnimatorSet != null && carAnimatorSet.isRunning()) {
                carAnimatorSet.cancel();
            }

            // The pin and stars are hidden on every page; only the PAGE_THREE case below shows
            // them and starts their animations again.
            pinAndStars.setVisibility(View.INVISIBLE);
            stopStars();
            // fall back to the first page when the position is past the enum values
            if (currentPosition > EducationalHomePageFragment.Page.values().length) currentPosition = 0;
            // The pager index is used as the ordinal of the Page enum, so index 2 is PAGE_THREE.
            EducationalHomePageFragment.Page page = EducationalHomePageFragment.Page.values()[currentPosition];
            updatePageIndicators(page);
            String title = null;
            String description = null;

            switch (page) {
                case PAGE_ONE: {

                    title = getResources().getString(R.string.home_first_page_title);
                    description = getResources().getString(R.string.home_first_page_description);

                    break;
                }
                case PAGE_TWO: {
                    title = getResources().getString(R.string.home_second_page_title);
                    description = getResources().getString(R.string.home_second_page_description);

                    break;
                }
                case PAGE_THREE: {
                    title = getResources().getString(R.string.home_third_page_title);
                    description = getResources().getString(R.string.home_third_page_description);
                    // positionCar resets the car before the pin fades in; when that fade ends,
                    // fadePinAndStars starts animateCarIn to move it from there.
                    positionCar();
                    pinAndStars.setVisibility(View.VISIBLE);
                    fadePinAndStars();
                    animateStars();
                    break;
                }
                case PAGE_FOUR: {
                    title = getResources().getString(R.string.home_fourth_page_title);
                    description = getResources().getString(R.string.home_fourth_page_description);

                    break;
                }
                default: {
                    break;
                }
            }

            // The text is replaced and faded in only when both strings are non-empty; the default
            // case leaves the text at zero alpha.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
                headerText.setText(title);
                subheaderText.setText(description);
                startTextFade();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Drives the car over the map pin. X movement and a 90-degree turn start together, with the
     * turn 300 ms late, and Y movement starts after 1000 ms, so the car moves sideways, turns and
     * then moves down. The targets are fractions of the pin's measured size: for a 400 by 600 pin
     * and a 40 px wide car, endX = 400 * 0.278 - 20 = 91.2 and endY = 600 * 0.449 - 40 = 229.4.
     */
    private void animateCarIn() {
        // Returns early while a drive is running so that repeated pin-fade ends do not stack
        // drives on top of each other.
        if (carAnimatorSet != null && carAnimatorSet.isRunning()) return;
        float endX = (float) ((mapPin.getMeasuredWidth() * 0.278f) - (carImage.getMeasuredWidth() / 2));
        Animator carXAnimator = ObjectAnimator.ofFloat(carImage, "x", carImage.getX(), endX).setDuration(1000);
        Animator carRotation = ObjectAnimator.ofFloat(carImage, "rotation", 0F, 90F).setDuration(1000);
        float endY = (float) ((mapPin.getMeasuredHeight() * 0.449f) - carImage.getMeasuredWidth());
        Animator carYAnimator = ObjectAnimator.ofFloat(carImage, "y", carImage.getY(), endY).setDuration(1000);
        carYAnimator.setStartDelay(1000);
        carRotation.setStartDelay(300);
        carAnimatorSet = new AnimatorSet();
        carAnimatorSet.playTogether(carXAnimator, carRotation, carYAnimator);
        carAnimatorSet.start();
    }

    /**
     * Fades the pin and stars from 0 to full alpha over 500 ms and starts the car drive only when
     * that fade ends normally. A cancel just clears pinAnimating and does not move the car.
     */
    private void fadePinAndStars() {
        Animator animator = ObjectAnimator.ofFloat(pinAndStars, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pinAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the alpha at exactly 1 after the fade, which updatePinAlpha then reads as
                // its starting value.
                pinAndStars.setAlpha(1.0F);
                pinAnimating = false;
                animateCarIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                pinAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                pinAnimating = false;
            }
        });

        animator.start();
    }

    /**
     * Builds one twinkle animator per star and plays them together. Each star gets a different
     * bound for its random start delay, from 1 to 5, so the stars blink at staggered times. The
     * end listener then replays the same set for as long as it stays current and the pin is
     * visible.
     */
    private void animateStars() {
        Animator animator4 = createStarAnimator(starFour, 1);
        Animator animator3 = createStarAnimator(starThree, 2);
        Animator animator1 = createStarAnimator(starOne, 3);
        Animator animator5 = createStarAnimator(starFive, 4);
        Animator animator2 = createStarAnimator(starTwo, 5);

        final AnimatorSet starsSet = new AnimatorSet();
        starsSet.playTogether(animator4, animator1, animator5, animator2, animator3);
        starsSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // keep twinkling while the pin and stars are visible
                if (starsSet == starsAnimatorSet && pinAndStars.getAlpha() != RiderConsts.ZERO_FLOAT) {
                    starsSet.start();
                }
            }
        });
        // Stored before start so the identity check in the end listener matches this set from the
        // first pass.
        starsAnimatorSet = starsSet;
        starsSet.start();
    }

    /**
     * Clears the field before cancelling. AnimatorSet.cancel also reports onAnimationEnd, and
     * because the field no longer matches, the loop's listener does not restart the set.
     */
    private void stopStars() {
        AnimatorSet set = starsAnimatorSet;
        starsAnimatorSet = null;
        if (set != null) {
            set.cancel();
        }
    }

    /**
     * First-run intro for legacy mode. Clouds and street fade in over 700 ms. Text, page dots and
     * buttons fade in over 1200 ms after a 600 ms delay. Meanwhile the car slides from off screen
     * to the horizontal center, and each wheel turns once.
     */
    private void playIntroAnimation() {
        Animator cloudsScrollAnimator = ObjectAnimator.ofFloat(cloudsScroll, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(700);
        Animator streetScrollAnimator = ObjectAnimator.ofFloat(streetScroll, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(700);
        Animator textAnimator = ObjectAnimator.ofFloat(textLayout, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(1200);
        textAnimator.setStartDelay(600);
        Animator dotsAnimator = ObjectAnimator.ofFloat(pointsLayout, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(1200);
        dotsAnimator.setStartDelay(600);
        Animator buttonsAnimator = ObjectAnimator.ofFloat(buttonsLayout, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(1200);
        buttonsAnimator.setStartDelay(600);
        // measure(0, 0) uses unspecified specs, which gives the car's content width before layout
        // has run, for use in the start and end positions.
        carLayout.measure(0, 0);
        carLayout.setAlpha(RiderConsts.DEFAULT_SCALE);
        AnimatorSet carIntroAnimator = new AnimatorSet();

        // The car starts just past the leading edge. With a 1080 px screen and a 300 px car, LTR
        // starts at -300 and RTL at 1380, and both end at 1080 / 2 - 300 / 2 = 390.
        int startX = RtlUtils.selectByLayoutDirection(getContext(), new RtlUtils.RtlChoice<Integer>() {
            @Override
            public Integer getLtr() {
                return carLayout.getMeasuredWidth() * -1;
            }

            @Override
            public Integer getRtl() {
                return screenWidth + carLayout.getMeasuredWidth();
            }
        });

        carIntroAnimator.playTogether(
                cloudsScrollAnimator,
                streetScrollAnimator,
                ObjectAnimator.ofFloat(wheelLeft, "rotation", RiderConsts.ZERO_FLOAT, 360F).setDuration(1200),
                ObjectAnimator.ofFloat(wheelRight, "rotation", RiderConsts.ZERO_FLOAT, 360F).setDuration(1200),
                ObjectAnimator.ofFloat(carLayout, "x", startX, (screenWidth / 2) - (carLayout.getMeasuredWidth() / 2)).setDuration(1200),
                textAnimator,
                dotsAnimator,
                buttonsAnimator
        );

        carIntroAnimator.start();
    }

    /**
     * Fades a star from 0 to 1 over 500 ms and reverses once, so each twinkle takes 1000 ms. The
     * delay is nextInt(repeatNumber) * (nextInt(500) + 250). nextInt(n) returns 0 to n - 1, so
     * repeatNumber 1 always gives no delay, and repeatNumber 5 gives up to 4 * 749 = 2996 ms.
     */
    private Animator createStarAnimator(ImageView view, int repeatNumber) {
        Animator starAnimation = ObjectAnimator.ofFloat(view, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(500);
        ((ObjectAnimator) starAnimation).setRepeatMode(ObjectAnimator.REVERSE);
        ((ObjectAnimator) starAnimation).setRepeatCount(1);
        starAnimation.setStartDelay(new SecureRandom().nextInt(repeatNumber) * (new SecureRandom().nextInt(500) + 250));
        return starAnimation;
    }

    /**
     * Shows the login status view while the rider configuration loads. On error it logs a failed
     * Get Started result, hides the view and shows a generic error dialog, but only if the
     * fragment is still added. On success it hides the view and calls onComplete with null.
     */
    private void fetchConfigurationThen(ActionCallback onComplete) {
        setLoginStatusVisible(true);
        ((BaseRiderActivity) getActivity()).fetchRiderConfiguration(new RiderConfigListener() {
            @Override
            public void onConfigError(APIError apiError) {
                AnalyticsTracker.getInstance().trackAnalyticsLog(new GetStartedResultAnalyticsLog(null, "fail"));
                setLoginStatusVisible(false);
                if (isAdded()) {
                    DialogUtils.showMessageDialog(getActivity(), getString(R.string.gpay_regular_error), null);
                }
            }

            @Override
            public void onConfigLoaded(GetRiderConfigurationResponse configurationResponse) {
                setLoginStatusVisible(false);
                onComplete.call(null);
            }
        }, false);
    }

    /**
     * Fades the pin with the finger only on page three, while the pin is visible and not fading
     * in. Dragging forward from the current page sets alpha to 20 / offset: 40 px gives 0.5 and
     * 200 px gives 0.1. Dragging back sets it to 20 / (screenWidth - offset): on a 1080 px screen,
     * 1040 px gives 0.5. Once the alpha reaches 0 the guard fails, so the pin stays hidden until
     * the next selection.
     */
    private void updatePinAlpha(int index, int positionOffsetPixels) {
        if ((viewPager.getCurrentItem() == EducationalHomePageFragment.Page.PAGE_THREE.ordinal()) && (pinAndStars.getAlpha() != 0) && !pinAnimating) {
            float alpha = pinAndStars.getAlpha();
            if (viewPager.getCurrentItem() == index) {
                if (positionOffsetPixels == 0) {
                    alpha = RiderConsts.DEFAULT_SCALE;
                } else {
                    alpha = ((RiderConsts.DEFAULT_SCALE * 20) / positionOffsetPixels);
                }

            } else if (viewPager.getCurrentItem() > index) {
                if (positionOffsetPixels == 0) {
                    alpha = RiderConsts.ZERO_FLOAT;
                } else {
                    alpha = ((RiderConsts.DEFAULT_SCALE * 20) / (screenWidth - positionOffsetPixels));
                }

            }

            // Clamps into 0 to 1, because small offsets such as 10 px give 20 / 10 = 2.
            if (alpha > RiderConsts.DEFAULT_SCALE) {
                alpha = RiderConsts.DEFAULT_SCALE;
            } else if (alpha < RiderConsts.ZERO_FLOAT) {
                alpha = RiderConsts.ZERO_FLOAT;
            }
            pinAndStars.setAlpha(alpha);
        }
    }

    /**
     * Same falloff as updatePinAlpha, but with 50 px as the scale and on every page. An offset of
     * 100 px gives 0.5 and anything under 50 px stays fully visible. It only acts while the text
     * is visible and not fading in.
     */
    private void updateTextAlpha(int index, int positionOffsetPixels) {
        if (textLayout.getAlpha() != RiderConsts.ZERO_FLOAT && !textAnimating) {
            float alpha = textLayout.getAlpha();
            if (viewPager.getCurrentItem() == index) {
                if (positionOffsetPixels == 0) {
                    alpha = RiderConsts.DEFAULT_SCALE;
                } else {
                    alpha = ((RiderConsts.DEFAULT_SCALE * 50) / positionOffsetPixels);
                }

            } else if (viewPager.getCurrentItem() > index) {
                if (positionOffsetPixels == 0) {
                    alpha = RiderConsts.ZERO_FLOAT;
                } else {
                    alpha = ((RiderConsts.DEFAULT_SCALE * 50) / (screenWidth - positionOffsetPixels));
                }

            }

            if (alpha > RiderConsts.DEFAULT_SCALE) {
                alpha = RiderConsts.DEFAULT_SCALE;
            } else if (alpha < RiderConsts.ZERO_FLOAT) {
                alpha = RiderConsts.ZERO_FLOAT;
            }
            textLayout.setAlpha(alpha);
        }
    }

    /**
     * Matches the ActionCallback shape for fetchConfigurationThen and ignores its argument.
     */
    private void onConfigurationFetched(Object o) {
        proceedToNextScreen();
    }

    /**
     * Sign-up is OTP only when the configured type equals "otp" exactly, since String.equals is
     * case-sensitive. The caller wraps this call in ObjectUtils.resolveOrElse with Boolean.FALSE
     * as the fallback.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(getActivity()).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private void fadeOutFakeLogo() {
        Animator animator = ObjectAnimator.ofFloat(fakeLogo, "alpha", RiderConsts.DEFAULT_SCALE, RiderConsts.ZERO_FLOAT).setDuration(1000);
        animator.start();
    }

    /**
     * Does nothing unless the host is HomeActivity. The kiosk check comes first, so an enabled
     * kiosk mode without kiosk booking shows a message instead of any login. Otherwise OTP sign-up
     * opens the phone login, and every other case opens the email login. Both login paths log a
     * successful Get Started result with their method.
     */
    private void proceedToNextScreen() {
        if (getActivity() instanceof HomeActivity) {
            if (ConfigManager.KioskModeConfig.isKioskModeEnabled()
                    && !featureToggleRepository.allowKioskBooking()) {
                showKioskUnavailableMessage();
            } else if ((Boolean) ObjectUtils.resolveOrElse(() -> isOtpSignUp(), Boolean.FALSE)) {
                LoginNavigator.openPhoneLoginPage((BaseRiderActivity) getActivity());
                AnalyticsTracker.getInstance().trackAnalyticsLog(new GetStartedResultAnalyticsLog("otp", "success"));
            } else {
                LoginNavigator.openLogin((BaseRiderActivity) getActivity(), loginStatusView, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen);
                AnalyticsTracker.getInstance().trackAnalyticsLog(new GetStartedResultAnalyticsLog("email_password", "success"));
            }
        }
    }

    /**
     * Turns off the four application-level checks each time the welcome screen starts.
     */
    private void resetAppFlags() {
        ViaRiderApplication.getInstance().setInboxCheckEnabled(false);
        ViaRiderApplication.getInstance().setPromoCheckEnabled(false);
        ViaRiderApplication.getInstance().setRatingCheckEnabled(false);
        ViaRiderApplication.getInstance().setUpdateCheckEnabled(false);
    }

    /**
     * Sets the wheel rotation from the swipe offset, with one full page swipe giving one full
     * turn: 540 of 1080 px gives 180 degrees, and RTL turns the other way. Both wheels share one
     * matrix, with its pivot taken from the left wheel's measured size.
     */
    private void rotateWheels(final int pageOffset) {
        Matrix matrix = new Matrix();
        // setImageMatrix only has a visible effect on an ImageView whose scale type is MATRIX.
        wheelLeft.setScaleType(ImageView.ScaleType.MATRIX);
        wheelRight.setScaleType(ImageView.ScaleType.MATRIX);
        wheelLeft.measure(0, 0);

        float rotator = RtlUtils.selectByLayoutDirection(getContext(), new RtlUtils.RtlChoice<Float>() {
            @Override
            public Float getLtr() {
                return ((float) pageOffset * 360) / screenWidth;
            }

            @Override
            public Float getRtl() {
                return (getLtr() * -1);
            }
        });

        // A zero rotation, for example when a page settles at offset 0, leaves the wheels' current
        // matrices in place.
        if (rotator == 0F) return;
        matrix.postRotate(rotator, wheelLeft.getMeasuredWidth() / 2, wheelLeft.getMeasuredHeight() / 2);
        wheelLeft.setImageMatrix(matrix);
        wheelRight.setImageMatrix(matrix);
    }

    /**
     * Moves the clouds at one third of the pager's distance, starting from the same 3.27 percent
     * of street width that setupLegacyViews uses as the initial scroll. With a 3000 px street, a
     * 1080 px screen, page 1 and an offset of 540, LTR scroll = 98 + (1080 + 540) / 3 = 638. RTL
     * mirrors this against the cloud and parent widths.
     */
    private void scrollClouds(final int index, final int positionOffsetPixels) {
        int svgBias = (int) (streetWidth * 0.0327);
        int scrollDistance = RtlUtils.selectByLayoutDirection(getContext(), new RtlUtils.RtlChoice<Integer>() {
            @Override
            public Integer getLtr() {
                return svgBias + (int) ((index * screenWidth + positionOffsetPixels) / 3.0d);
            }

            @Override
            public Integer getRtl() {
                return cloudsWidth - getLtr() - ((View) cloudsScroll.getParent()).getWidth();
            }
        });

        // Only the upper bound is checked; positions at or past the content width are clamped to
        // cloudsWidth - 1.
        if (scrollDistance < cloudsWidth) {
            cloudsScroll.scrollTo(scrollDistance, 0);
        } else cloudsScroll.scrollTo(cloudsWidth - 1, 0);
    }

    /**
     * Each page index has a resting street position set as a fraction of street width. While the
     * user swipes, the position moves linearly toward the next page's resting position. With a
     * 3000 px street, index 1 rests at 870 and the next page at 1557, so an offset of 540 on a
     * 1080 px screen gives 870 + 343.5, which truncates to 1213. An index above 3 leaves both
     * values at 0.
     */
    private void scrollStreet(final int index, final int positionOffsetPixels) {
        double start = 0;
        double end = 0;
        if (index == 0) {
            end = (streetWidth * 0.0327d);
            start = (streetWidth * 0.29d);

        } else if (index == 1) {
            end = (streetWidth * 0.29d);
            start = (streetWidth * 0.519d);
        } else if (index == 2) {
            end = (streetWidth * 0.519d);
            start = (streetWidth * 0.745d);
        } else if (index == 3) {
            end = (streetWidth * 0.745d);
            start = (streetWidth);

        }
        // The offset scales the swipe fraction (positionOffsetPixels / screenWidth) by the
        // distance between the two resting positions.
        double offset = ((positionOffsetPixels * (start - end)) / (double) screenWidth);
        // An effectively final copy is needed for the anonymous class below, because end is
        // reassigned in the branches above.
        double finalEnd = end;

        int scrollDistance = RtlUtils.selectByLayoutDirection(getContext(), new RtlUtils.RtlChoice<Integer>() {
            @Override
            public Integer getLtr() {
                return (int) (finalEnd + offset);
            }

            @Override
            public Integer getRtl() {
                // RTL mirrors the LTR scroll against the street width minus the visible parent
                // width.
                return streetWidth - getLtr() - ((View) streetScroll.getParent()).getWidth();
            }
        });

        if (scrollDistance < streetWidth) {
            streetScroll.scrollTo(scrollDistance, 0);
        } else streetScroll.scrollTo(streetWidth - 1, 0);
    }

    /**
     * Animates each dot over 300 ms from its current alpha, so an interrupted change continues
     * smoothly. The selected page's dot goes to 1 and the others go to 0.5, and checked state is
     * set to match.
     */
    private void updatePageIndicators(EducationalHomePageFragment.Page newPage) {
        AnimatorSet pagingIndicatorAnimator = new AnimatorSet();
        pagingIndicatorAnimator.playTogether(
                ObjectAnimator.ofFloat(pointOne, "alpha", pointOne.getAlpha(), newPage == EducationalHomePageFragment.Page.PAGE_ONE ? 1.0f : 0.5f).setDuration(300),
                ObjectAnimator.ofFloat(pointTwo, "alpha", pointTwo.getAlpha(), newPage == EducationalHomePageFragment.Page.PAGE_TWO ? 1.0f : 0.5f).setDuration(300),
                ObjectAnimator.ofFloat(pointThree, "alpha", pointThree.getAlpha(), newPage == EducationalHomePageFragment.Page.PAGE_THREE ? 1.0f : 0.5f).setDuration(300),
                ObjectAnimator.ofFloat(pointFour, "alpha", pointFour.getAlpha(), newPage == EducationalHomePageFragment.Page.PAGE_FOUR ? 1.0f : 0.5f).setDuration(300)
        );

        pagingIndicatorAnimator.start();
        pointOne.setChecked(EducationalHomePageFragment.Page.PAGE_ONE.equals(newPage));
        pointTwo.setChecked(EducationalHomePageFragment.Page.PAGE_TWO.equals(newPage));
        pointThree.setChecked(EducationalHomePageFragment.Page.PAGE_THREE.equals(newPage));
        pointFour.setChecked(EducationalHomePageFragment.Page.PAGE_FOUR.equals(newPage));
    }

    /**
     * Resets the car to unrotated and places it at fractions of the freshly measured pin. For a
     * 400 by 600 pin and a 40 px tall car, x = 64 and y = (int) (112.2 - 20) = 92.
     */
    private void positionCar() {
        carImage.setRotation(0F);
        carImage.measure(0, 0);
        mapPin.measure(0, 0);

        int y = (int) ((mapPin.getMeasuredHeight() * 0.187) - (carImage.getMeasuredHeight() / 2));
        int x = (int) (mapPin.getMeasuredWidth() * 0.16);
        carImage.setX(x);
        carImage.setY(y);
        carImage.requestLayout();
    }

    /**
     * Fades the text from 0 to 1 over animTime ms and returns early if a fade is already running.
     * The listener raises textAnimating at start and lowers it on end, cancel or repeat.
     */
    private void fadeInText(int animTime) {
        if (textFadeAnimator != null && textFadeAnimator.isRunning()) return;
        textFadeAnimator = ObjectAnimator.ofFloat(textLayout, "alpha", RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE).setDuration(animTime);
        textFadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                textAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                textAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                textAnimating = false;
            }
        });
        textFadeAnimator.start();
    }

    /**
     * Formats the kiosk-unavailable text with the support email string as its argument.
     */
    private void showKioskUnavailableMessage() {
        String message = getString(R.string.kiosk_mode_service_not_available,
                getString(R.string.string_support_email));
        DialogUtils.showMessageDialog(getActivity(), message, null);
    }

    private void setLoginStatusVisible(boolean visible) {
        loginStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the drawable from application resources with no theme.
     */
    public Drawable getDrawableById(int id) {
        return ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), id, null);
    }

    /**
     * Logs a one-based page impression. The new_user property is added only when the credentials
     * mark a new user and no last login email is stored; otherwise the key is left out.
     */
    public void trackPageImpression(int pageNumber) {

        Map<String, String> properties = new HashMap<>();

        if (new CredentialsRepository(getActivity()).isNewUser() && TextUtils.isEmpty(new LoginEmailRepository(getActivity()).getLastLoginEmail())) {
            properties.put("new_user", "Yes");
        }
        properties.put("egw_page_number", String.valueOf(pageNumber));
        AnalyticsLogger.logCustomProperty("educational_gateway_impression", MParticle.EventType.Navigation, properties);
    }

    /**
     * Binds the template views and styles them from templatesConfigs, leaving the layout as
     * inflated when the config is null. When the onboarding config asks for a custom background,
     * that config supplies the background settings; otherwise they come from the common config.
     */
    public void setupTemplateViews(ViewGroup rootContainer) {
        backgroundTop = rootContainer.findViewById(R.id.bgTop);
        backgroundGuideline = rootContainer.findViewById(R.id.guidelineBG);
        backgroundBottom = rootContainer.findViewById(R.id.bgBottom);
        customBackground = rootContainer.findViewById(R.id.ivCustomBackground);
        serviceLogo = rootContainer.findViewById(R.id.ivLogoOfService);
        topPartGuideline = rootContainer.findViewById(R.id.guidelineForTopPart);
        optionalTopImage = rootContainer.findViewById(R.id.ivTopOptional);
        optionalBottomImage = rootContainer.findViewById(R.id.ivBottomOptional);
        separator = rootContainer.findViewById(R.id.ivSeparator);
        additionalLogos = rootContainer.findViewById(R.id.ivAdditionalLogos);
        fakeLogo = rootContainer.findViewById(R.id.ivFakeLogoForAnimation);
        skyline = rootContainer.findViewById(R.id.ivSkyline);
        templateCar = rootContainer.findViewById(R.id.ivCar);
        bottomGradientTop = rootContainer.findViewById(R.id.bottomGradientTop);
        bottomBackgroundGuideline = rootContainer.findViewById(R.id.guidelineBottomBG);
        bottomGradientBottom = rootContainer.findViewById(R.id.bottomGradientBottom);

        // The custom background image is shown again only by the IMAGE background type below.
        customBackground.setVisibility(View.GONE);

        if (templatesConfigs != null) {
            boolean showOnboardingBackground = templatesConfigs.getOnboardingConfigs().showCustomBackground();
            ConstraintLayout.LayoutParams backgroundParams = (ConstraintLayout.LayoutParams) backgroundGuideline.getLayoutParams();
            backgroundParams.guidePercent = showOnboardingBackground ?
                    templatesConfigs.getOnboardingConfigs().getBackgroundGuidelinePercent()
                    : templatesConfigs.getCommonConfigs().getBackgroundGuidelinePercent();
            backgroundGuideline.setLayoutParams(backgroundParams);

            String backgroundStartColor = showOnboardingBackground ?
                    templatesConfigs.getOnboardingConfigs().getBackgroundStartColor()
                    : templatesConfigs.getCommonConfigs().getBackgroundStartColor();
            String backgroundEndColor = showOnboardingBackground ?
                    templatesConfigs.getOnboardingConfigs().getBackgroundEndColor()
                    : templatesConfigs.getCommonConfigs().getBackgroundEndColor();

            // SOLID_COLOR and TWO_SOLID_COLORS paint the top area with the start color and the
            // bottom area with the end color, each only if set. GRADIENT needs both colors, blends
            // them over the top area and paints the bottom with the end color. IMAGE shows the
            // named drawable, and the view is made visible even when no such drawable exists.
            switch (showOnboardingBackground ?
                    templatesConfigs.getOnboardingConfigs().getBackgroundType()
                    : templatesConfigs.getCommonConfigs().getBackgroundType()) {
                case SOLID_COLOR:
                case TWO_SOLID_COLORS:
                    if (!TextUtils.isEmpty(backgroundStartColor)) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse.
                        backgroundTop.setBackgroundColor(Color.parseColor(backgroundStartColor));
                    }
                    if (!TextUtils.isEmpty(backgroundEndColor)) {
                        backgroundBottom.setBackgroundColor(Color.parseColor(backgroundEndColor));
                    }
                    break;
                case GRADIENT: {
                    if (!TextUtils.isEmpty(backgroundStartColor) && !TextUtils.isEmpty(backgroundEndColor)) {
                        int[] gradientColors = {
                                Color.parseColor(backgroundStartColor),
                                Color.parseColor(backgroundEndColor)
                        };
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                gradientColors);
                        backgroundTop.setBackground(gradient);
                        backgroundBottom.setBackgroundColor(Color.parseColor(backgroundEndColor));
                    }
                    break;
                }
                case IMAGE: {
                    String imageName = templatesConfigs.getOnboardingConfigs().showCustomBackground() ?
                            "ic_onboarding_background" :
                            "ic_splash_background";
                    // getIdentifier returns 0 when no drawable has that name, which the > 0 check
                    // below relies on.
                    int bgImageId = getResources().getIdentifier(imageName, "drawable", ViaRiderApplication.getInstance().getPackageName());
                    if (bgImageId > 0) {
                        customBackground.setImageResource(bgImageId);
                    }
                    customBackground.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                }
            }

            // Optional images are looked up by fixed resource names and are only assigned when the
            // resource exists; visibility depends on the config flags alone.
            optionalTopImage.setVisibility(templatesConfigs.getCommonConfigs().showOptionalTopImage() ?
                    View.VISIBLE : View.GONE);
            int optionalTopImageId = getResources().getIdentifier("ic_optional_top_image", "drawable", ViaRiderApplication.getInstance().getPackageName());
            if (optionalTopImageId > 0) {
                optionalTopImage.setImageResource(optionalTopImageId);
            }

            optionalBottomImage.setVisibility(templatesConfigs.getCommonConfigs().showOptionalBottomImage() ?
                    View.VISIBLE : View.GONE);
            int optionalBottomImageId = getResources().getIdentifier("ic_optional_bottom_image", "drawable", ViaRiderApplication.getInstance().getPackageName());
            if (optionalBottomImageId > 0) {
                optionalBottomImage.setImageResource(optionalBottomImageId);
            }

            // Moves the top-section guideline to the configured percent of the layout.
            ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) topPartGuideline.getLayoutParams();
            topParams.guidePercent = templatesConfigs.getOnboardingConfigs().getTopSectionPercent();
            topPartGuideline.setLayoutParams(topParams);

            ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) serviceLogo.getLayoutParams();
            logoParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getLogoOfServiceHeightPercent();
            serviceLogo.setLayoutParams(logoParams);

            separator.setVisibility(templatesConfigs.getOnboardingConfigs().showOptionalSeparator() ?
                    View.VISIBLE : View.GONE);
            // The separator icon is also a fixed-name resource and is applied only when found; its
            // height is then set to a configured percent.
            int separatorIconId = getResources().getIdentifier("ic_splash_separator", "drawable",
                    ViaRiderApplication.getInstance().getPackageName());
            separator.setVisibility(templatesConfigs.getOnboardingConfigs().showOptionalSeparator() ?
                    View.VISIBLE : View.GONE);

            if (separatorIconId > 0) {
                separator.setImageResource(separatorIconId);
            }
            ConstraintLayout.LayoutParams separatorParams = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
            separatorParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getSeparatorHeightPercent();
            separator.setLayoutParams(separatorParams);

            // With the separator shown, the header has no top margin. Without it, the margin is
            // the default plus an extra offset, presumably to fill the space the separator would
            // take.
            ConstraintLayout.LayoutParams headerLayoutParams = (ConstraintLayout.LayoutParams) headerText.getLayoutParams();
            int headerTopMargin = getResources().getDimensionPixelOffset(R.dimen.onboarding_header_margin_top_default);
            headerTopMargin = templatesConfigs.getOnboardingConfigs().showOptionalSeparator() ? 0 :
                    headerTopMargin + getResources().getDimensionPixelOffset(R.dimen.dimenHeaderExtraMarginTop);

            headerLayoutParams.setMargins(0, headerTopMargin, 0, 0);
            headerText.setLayoutParams(headerLayoutParams);

            // The fake logo mirrors the additional logos image so it can be faded out over them.
            // Both are hidden when the flag is off or the bottom-logos drawable is missing.
            if (templatesConfigs.getCommonConfigs().showAdditionalLogos()) {
                additionalLogos.setVisibility(View.VISIBLE);
                fakeLogo.setVisibility(View.VISIBLE);
                int additionalLogoId = getResources().getIdentifier("ic_splash_logos_bottom", "drawable", ViaRiderApplication.getInstance().getPackageName());
                if (additionalLogoId > 0) {
                    additionalLogos.setImageResource(additionalLogoId);
                    fakeLogo.setImageResource(additionalLogoId);
                } else {
                    additionalLogos.setVisibility(View.GONE);
                    fakeLogo.setVisibility(View.GONE);
                }
            } else {
                additionalLogos.setVisibility(View.GONE);
                fakeLogo.setVisibility(View.GONE);
            }

            // Tint and alpha are applied only to the real additional logos, not to the fake copy.
            if (!TextUtils.isEmpty(templatesConfigs.getOnboardingConfigs().getBottomLogoTintColor())) {
                ImageViewCompat.setImageTintList(additionalLogos, ColorStateList.valueOf(Color.parseColor(templatesConfigs.getOnboardingConfigs().getBottomLogoTintColor())));
            }

            if (templatesConfigs.getOnboardingConfigs().getBottomLogoAlpha() != null) {
                additionalLogos.setAlpha(templatesConfigs.getOnboardingConfigs().getBottomLogoAlpha().floatValue());
            }

            ConstraintLayout.LayoutParams logosParams = (ConstraintLayout.LayoutParams) additionalLogos.getLayoutParams();
            logosParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getAdditionalLogosHeightPercent();
            additionalLogos.setLayoutParams(logosParams);

            ConstraintLayout.LayoutParams fakeLogoParams = (ConstraintLayout.LayoutParams) fakeLogo.getLayoutParams();
            fakeLogoParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getAdditionalLogosHeightPercent();
            fakeLogo.setLayoutParams(fakeLogoParams);

            ConstraintLayout.LayoutParams skylineParams = (ConstraintLayout.LayoutParams) skyline.getLayoutParams();

            // The skyline chain uses spread-inside only when bottom logos are moved with a bias of
            // exactly 1.0; any other case uses spread.
            if (templatesConfigs.getCommonConfigs().moveAdditionalBottomLogos() &&
                    templatesConfigs.getCommonConfigs().getAdditionalBottomLogosBias() == 1.0F) {
                skylineParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
            } else {
                skylineParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            }
            skyline.setLayoutParams(skylineParams);

            String bottomSectionBackgroundStart = templatesConfigs.getOnboardingConfigs().getBackgroundBottomStartColor();
            String bottomSectionBackgroundEnd = templatesConfigs.getOnboardingConfigs().getBackgroundBottomEndColor();
            // The bottom gradient and its guideline change only when both bottom colors are set;
            // otherwise the inflated values stay.
            if (!TextUtils.isEmpty(bottomSectionBackgroundStart) && !TextUtils.isEmpty(bottomSectionBackgroundEnd)) {
                int[] gradientColors = {
                        Color.parseColor(bottomSectionBackgroundStart),
                        Color.parseColor(bottomSectionBackgroundEnd)
                };
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        gradientColors);
                bottomGradientTop.setBackground(gradient);
                bottomGradientBottom.setBackgroundColor(Color.parseColor(bottomSectionBackgroundEnd));

                ConstraintLayout.LayoutParams bottomBackgroundParams = (ConstraintLayout.LayoutParams) bottomBackgroundGuideline.getLayoutParams();
                bottomBackgroundParams.guidePercent = templatesConfigs.getOnboardingConfigs().getBottomBackgroundGuidelinePercent();
                bottomBackgroundGuideline.setLayoutParams(bottomBackgroundParams);
            }

            // Both the car and skyline drawables must exist, or the car keeps its layout size.
            int carDrawableId = getResources().getIdentifier("car_in_frame", "drawable", ViaRiderApplication.getInstance().getPackageName());
            int skylineDrawableId = getResources().getIdentifier("city_scap", "drawable", ViaRiderApplication.getInstance().getPackageName());
            if (carDrawableId > 0 && skylineDrawableId > 0) {
                templateCar.setImageResource(carDrawableId);
                skyline.setImageResource(skylineDrawableId);
                Drawable skylineDrawable = getDrawableById(skylineDrawableId);
                Drawable carDrawable = getDrawableById(carDrawableId);

                double skylineHeight = skylineDrawable.getIntrinsicHeight();
                double skylineWidth = skylineDrawable.getIntrinsicWidth();
                double carHeight = carDrawable.getIntrinsicHeight();
                double carWidth = carDrawable.getIntrinsicWidth();
                // For a 2000 by 500 skyline, a 400 by 200 car and a 1080 px display, the factor is
                // 0.54. That gives a car width of 216, and a height of 200 * (1080 * 500 / 2000) /
                // 500 = 108.
                double displayWidth = getResources().getDisplayMetrics().widthPixels;

                // scale the car by the same factor the skyline is stretched to the display width
                templateCar.getLayoutParams().width = (int) (carWidth * displayWidth / skylineWidth);
                templateCar.getLayoutParams().height = (int) ((carHeight * (displayWidth * skylineHeight / skylineWidth)) / skylineHeight);
            }
            // Header and subheader visibility comes only from the config, after the header margin
            // has been set.
            headerText.setVisibility(templatesConfigs.getOnboardingConfigs().showHeader() ?
                    View.VISIBLE : View.GONE);
            subheaderText.setVisibility(templatesConfigs.getOnboardingConfigs().showSubheader() ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Configures this fragment's transitions. Shared elements move over 1000 ms with a fade. After
     * a 1000 ms delay the buttons, texts, skyline, bottom gradients and logos fade in while the
     * car slides in from the start edge. Separately, the fake logo starts fading out on the main
     * thread after 1000 ms.
     */
    public void setupTransitions() {
        TransitionSet backgroundTransitions = new TransitionSet();
        Transition bgTransition = TransitionInflater.from(ViaRiderApplication.getInstance()).inflateTransition(android.R.transition.move);
        bgTransition.setDuration(1000);
        backgroundTransitions.addTransition(bgTransition);
        backgroundTransitions.addTransition(new Fade());
        setSharedElementEnterTransition(backgroundTransitions);

        TransitionSet componentsTransitions = new TransitionSet();
        Fade fade = new Fade(Fade.IN);
        fade.setDuration(1000);
        fade.addTarget(R.id.buttons);
        fade.addTarget(R.id.tvHeader);
        fade.addTarget(R.id.tvSubheader);
        fade.addTarget(R.id.ivSkyline);
        fade.addTarget(R.id.bottomGradientTop);
        fade.addTarget(R.id.bottomGradientBottom);
        fade.addTarget(R.id.ivAdditionalLogos);

        componentsTransitions.addTransition(fade);
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        slide.setDuration(1000);
        slide.addTarget(R.id.ivCar);
        componentsTransitions.addTransition(slide);
        componentsTransitions.setStartDelay(1000);

        setEnterTransition(componentsTransitions);

        ActivityUtil.scheduleOnMainThread(() -> fadeOutFakeLogo(), 1000);
    }

    /**
     * Prepares legacy mode. It hides the subheader on short screens and attaches the pager with
     * its listener. It measures the street and clouds to size the scroll math, then places the
     * clouds, car and wheels with margins derived from those sizes. Finally it sets the initial
     * scroll and logs the first page impression.
     */
    public void setupLegacyViews(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Uses the pixel height from the default display metrics; 800 px or less hides the
        // subheader.
        if (metrics.heightPixels < minScreenHeight) {
            if (subheaderText != null) {
                subheaderText.setVisibility(View.INVISIBLE);
            }
        }

        buttonsLayout = view.findViewById(R.id.llButtons);

        viewPager = view.findViewById(R.id.pager);
        // A limit of 4 pages on each side keeps all four pages alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new EducationalPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        textLayout = view.findViewById(R.id.llText);

        cloudsScroll = view.findViewById(R.id.cloudsScroll);
        streetScroll = view.findViewById(R.id.streetScroll);
        pinAndStars = view.findViewById(R.id.rlPinAndStars);
        mapPin = view.findViewById(R.id.ivMapPin);
        carImage = view.findViewById(R.id.ivCar);

        carLayout = view.findViewById(R.id.car);
        carBody = view.findViewById(R.id.ivCarBody);
        wheelLeft = view.findViewById(R.id.ivWheelLeft);
        wheelRight = view.findViewById(R.id.ivWheelRight);

        pointsLayout = view.findViewById(R.id.llPoints);
        pointOne = view.findViewById(R.id.pointOne);
        pointTwo = view.findViewById(R.id.pointTwo);
        pointThree = view.findViewById(R.id.pointThree);
        pointFour = view.findViewById(R.id.pointFour);

        starOne = view.findViewById(R.id.ivStar1);
        starTwo = view.findViewById(R.id.ivStar2);
        starThree = view.findViewById(R.id.ivStar3);
        starFour = view.findViewById(R.id.ivStar4);
        starFive = view.findViewById(R.id.ivStar5);

        // Text, dots and car start transparent so the intro can fade them in. Zero text alpha also
        // keeps updateTextAlpha idle until then.
        textLayout.setAlpha(RiderConsts.ZERO_FLOAT);
        pointsLayout.setAlpha(RiderConsts.ZERO_FLOAT);
        carLayout.setAlpha(RiderConsts.ZERO_FLOAT);

        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // screenWidth is the display's width in pixels, used as the page width in every scroll
        // calculation.
        screenWidth = point.x;

        streetScroll.measure(0, 0);
        streetWidth = streetScroll.getMeasuredWidth();
        streetHeight = streetScroll.getMeasuredHeight();

        cloudsScroll.measure(0, 0);
        cloudsWidth = cloudsScroll.getMeasuredWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cloudsScroll.getLayoutParams();
        // Sets the clouds' bottom margin to 78 percent of the street's height.
        layoutParams.setMargins(0, 0, 0, (int) (streetHeight * 0.78));
        cloudsScroll.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) carLayout.getLayoutParams();
        // The car's bottom margin is 53 percent of street height, and its left margin is minus the
        // car layout's current measured width.
        layoutParams.setMargins(-carLayout.getMeasuredWidth(), 0, 0, (int) (streetHeight * 0.53));
        carLayout.setLayoutParams(layoutParams);

        carBody.measure(0, 0);
        // Wheel positions are fractions of the car body. A 300 by 120 body puts the left wheel at
        // 30 px, the right wheel at 231 px and both tops at 80 px.
        int leftWheelMargin = (int) (carBody.getMeasuredWidth() * 0.102);
        layoutParams = (RelativeLayout.LayoutParams) wheelLeft.getLayoutParams();
        layoutParams.setMargins(leftWheelMargin, (int) (carBody.getMeasuredHeight() * 0.67), 0, 0);
        // The start margin is also set so the same offset applies from the leading edge in RTL
        // layouts.
        layoutParams.setMarginStart(leftWheelMargin);
        wheelLeft.setLayoutParams(layoutParams);

        leftWheelMargin = (int) (carBody.getMeasuredWidth() * 0.77);
        layoutParams = (RelativeLayout.LayoutParams) wheelRight.getLayoutParams();
        layoutParams.setMargins(leftWheelMargin, (int) (carBody.getMeasuredHeight() * 0.67), 0, 0);
        layoutParams.setMarginStart(leftWheelMargin);
        wheelRight.setLayoutParams(layoutParams);

        // 3.27 percent of street width equals page 0's resting street position and the clouds'
        // bias, so the first scroll event moves nothing abruptly.
        int initScroll = (int) (streetWidth * 0.0327);
        streetScroll.scrollTo(initScroll, 0);
        cloudsScroll.scrollTo(initScroll, 0);
        // Puts the car at its start point on the pin before page three is first shown.
        positionCar();
        logger.debug("Log page selected: " + (viewPager.getCurrentItem() + 1));
        // The first page is logged here because ViewPager does not call onPageSelected for the
        // page it shows first.
        trackPageImpression(viewPager.getCurrentItem() + 1);
    }

    /**
     * Fades the text in over 500 ms; the page change listener calls this after swapping the title
     * and description.
     */
    public void startTextFade() {
        fadeInText(500);
    }

    /**
     * Shows a no-connection dialog for any click while offline, before checking which view was
     * clicked.
     */
    @Override
    public void onClick(View view) {
        if (!ConnectivityUtils.isConnected(getActivity())) {
            DialogUtils.showNoConnectionDialog(getActivity(), null);
            return;
        }
        if (view.getId() == R.id.btnGetStarted) {
            RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(getActivity());
            // Fetches configuration only when no response has arrived in the current session;
            // otherwise it moves on at once.
            if (!repository.wasResponseReceivedInCurrentSession()) {
                fetchConfigurationThen(this::onConfigurationFetched);
            } else proceedToNextScreen();
        }
    }

    /**
     * The feature toggles and template config are read before inflation because the layout id and
     * setupTemplateViews depend on them. The header, subheader, button and status view are bound
     * here because both setup paths and the click flow use them.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        featureToggleRepository = new FeatureToggleRepository(getActivity());
        templatesConfigs = ConfigManager.getTemplatesConfigs();

        ViewGroup root = (ViewGroup) inflater.inflate(templatesConfigs != null ?
                templatesConfigs.getOnboardingConfigs().getLayoutId() :
                R.layout.onboarding_template_layout, container, false);

        headerText = root.findViewById(R.id.tvHeader);
        subheaderText = root.findViewById(R.id.tvSubheader);
        getStartedButton = root.findViewById(R.id.btnGetStarted);
        getStartedButton.setOnClickListener(this);
        loginStatusView = root.findViewById(R.id.login_status);

        // Configure Forter account identifier
        ForterSDK.getInstance().setAccountIdentifier(
                ForterAccountIDType.MERCHANT_ACCOUNT_ID,
                "");

        // Only one setup runs, so the legacy fields stay null in template mode and the template
        // fields stay null in legacy mode.
        if (OnboardingToggles.isLegacyOnboardingEnabled()) {
            setupLegacyViews(root);
        } else {
            setupTemplateViews(root);
        }

        return root;
    }

    /**
     * Ends the star loop so its end listener cannot restart it after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        stopStars();
        super.onDestroy();
    }

    /**
     * The welcome impression and the app flag reset happen on every start; the intro animation
     * plays only once and only in legacy mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (OnboardingToggles.isLegacyOnboardingEnabled()) {
            if (!hasAnimated) {
                hasAnimated = true;
                playIntroAnimation();
            }
        }
        AnalyticsTracker.getInstance().trackAnalyticsLog(new WelcomeScreenImpressionAnalyticsLog(WelcomeScreenEntryPoint.from(this)));
        resetAppFlags();
    }
}
