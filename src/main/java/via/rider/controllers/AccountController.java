/*
 * Each toolbar child is looked up once by id in the constructor and stays null when the layout
 * lacks it, so every method checks for null and skips a missing view. Show and hide go through
 * setVisible, which switches between VISIBLE and GONE. Apart from the views, the only state kept
 * is the spinner flag, which disables and dims the profile/payment view, and the WAV info, which
 * sets the WAV button's selected state and content description. Some methods only forward to
 * another one, such as setProfileClickListener, setMenuBadgeVisibility and onPersonaChangeStarted.
 */
package via.rider.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.infra.frontend.error.APIError;

/**
 * The toolbar of the legacy map (layout_map_toolbar): menu icon with its inbox badge, the
 * profile/payment view, the WAV button, the ride action button and the in-ride header. With an
 * active ride the in-ride header replaces the profile/payment view.
 */
public class AccountController {

    @NonNull
    private final View toolbarView;
    @Nullable
    private final ImageView menuIcon;
    @Nullable
    private final View badge;
    @Nullable
    private final ToolbarProfilePaymentView profilePaymentView;
    @Nullable
    private final ImageView wavButton;
    @Nullable
    private final View rideActionButton;
    @Nullable
    private final View inRideView;
    @Nullable
    private WavInfo wavInfo;
    private boolean spinnerMode;

    public AccountController(@NonNull View toolbarView) {
        this.toolbarView = toolbarView;
        // findViewById returns null when no child has the id, which is why these fields are
        // nullable.
        menuIcon = toolbarView.findViewById(R.id.menuIcon);
        badge = toolbarView.findViewById(R.id.toolbarBadge);
        profilePaymentView = toolbarView.findViewById(R.id.profilePaymentView);
        wavButton = toolbarView.findViewById(R.id.wavButton);
        rideActionButton = toolbarView.findViewById(R.id.cancelProposalButton);
        inRideView = toolbarView.findViewById(R.id.inRideView);
    }

    /** The toolbar of the map without a ride: menu and profile, no ride views, no spinner. */
    public void reset() {
        spinnerMode = false;
        setVisible(menuIcon, true);
        setVisible(profilePaymentView, true);
        // The WAV button and the badge are left as they are.
        setVisible(rideActionButton, false);
        setVisible(inRideView, false);
    }

    /**
     * This listener goes on the profile/payment view, not on the menu icon; the menu icon's
     * listener is set through setDrawerClickListener. A later call replaces the earlier listener.
     */
    public void setMenuClickListener(@Nullable View.OnClickListener listener) {
        if (profilePaymentView != null) {
            profilePaymentView.setOnClickListener(listener);
        }
    }

    public void setProfileClickListener(@Nullable View.OnClickListener listener) {
        setMenuClickListener(listener);
    }

    public void setDrawerClickListener(@Nullable View.OnClickListener listener) {
        if (menuIcon != null) {
            menuIcon.setOnClickListener(listener);
        }
    }

    public void setSecondaryClickListener(@Nullable View.OnClickListener listener) {
        if (rideActionButton != null) {
            rideActionButton.setOnClickListener(listener);
        }
    }

    public void setWavClickListener(@Nullable View.OnClickListener listener) {
        if (wavButton != null) {
            wavButton.setOnClickListener(listener);
        }
    }

    /**
     * The value goes straight to the badge, so it should be one of View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void setBadgeVisibility(int visibility) {
        if (badge != null) {
            badge.setVisibility(visibility);
        }
    }

    public void setMenuBadgeVisibility(int visibility) {
        setBadgeVisibility(visibility);
    }

    public void onShowMenuInToolbarEvent(@NonNull ShowMenuInToolbarEvent event) {
        // The event only shows or hides the menu icon; its listener and the badge are untouched.
        setVisible(menuIcon, event.isVisible());
    }

    /** A failed account request ends the spinner and tells the rider. */
    public void showError(@NonNull APIError error) {
        setSpinnerMode(false);
        // The spinner ends in every case, but the toast appears only when the error carries a
        // message.
        if (error.getMessage() != null) {
            Toast.makeText(toolbarView.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** While the profile is being switched the profile view takes no clicks. */
    public void setSpinnerMode(@Nullable Boolean spinnerMode) {
        // Boolean.TRUE.equals maps null to false, so passing null ends spinner mode.
        this.spinnerMode = Boolean.TRUE.equals(spinnerMode);
        if (profilePaymentView != null) {
            profilePaymentView.setEnabled(!this.spinnerMode);
            // In spinner mode the view is disabled and drawn at alpha 0.5; otherwise it is enabled
            // and fully opaque.
            profilePaymentView.setAlpha(this.spinnerMode ? 0.5f : 1f);
        }
    }

    public void onPersonaChangeStarted() {
        setSpinnerMode(true);
    }

    /** Shows the profile/payment view, opened on the payment part when openPayment is set. */
    public void showPaymentView(boolean animate, boolean canCollapse, boolean openPayment) {
        if (profilePaymentView != null) {
            profilePaymentView.setVisibility(View.VISIBLE);
            profilePaymentView.setCanCollapsePaymentComponentIfExpanded(canCollapse);
            // Without openPayment the view keeps whatever expanded or collapsed state it had.
            if (openPayment) {
                profilePaymentView.expand();
            }
        }
    }

    public void setProfilePaymentState(boolean expanded, boolean visible, boolean canCollapse) {
        if (profilePaymentView != null) {
            profilePaymentView.setVisibility(visible ? View.VISIBLE : View.GONE);
            profilePaymentView.setCanCollapsePaymentComponentIfExpanded(canCollapse);
            if (expanded) {
                profilePaymentView.expand();
            } else if (profilePaymentView.isExpanded()) {
                profilePaymentView.collapse();
            }
        }
    }

    public void updateButtons(boolean showRideAction, boolean showWav, boolean showInRide) {
        setVisible(rideActionButton, showRideAction);
        setVisible(wavButton, showWav);
        setVisible(inRideView, showInRide);
    }

    public void bindWavButton(boolean show, @Nullable WavInfo wavInfo) {
        // The info is stored before the button is updated, so isWavEnabled below reads the new
        // value.
        this.wavInfo = wavInfo;
        setWavButtonVisible(show);
        if (wavButton != null) {
            // Null info leaves the button unselected and clears its content description.
            wavButton.setSelected(isWavEnabled());
            wavButton.setContentDescription(wavInfo != null ? wavInfo.getWavTitle() : null);
        }
    }

    public void setWavButtonVisible(boolean visible) {
        setVisible(wavButton, visible);
    }

    public boolean isWavEnabled() {
        return wavInfo != null && wavInfo.isWav();
    }

    @Nullable
    public WavInfo getWavInfo() {
        return wavInfo;
    }

    @Nullable
    public View getRideActionButton() {
        return rideActionButton;
    }

    public int getToolbarHeight() {
        // This is 0 until the toolbar has been laid out. InRideController uses it as the height
        // covered at the top of the map.
        return toolbarView.getHeight();
    }

    /** With a ride the in-ride header replaces the profile view. */
    public void onActiveRide() {
        setVisible(inRideView, true);
        setVisible(profilePaymentView, false);
    }

    public void onActiveRideRestored() {
        // Unlike onActiveRide, this also ends spinner mode.
        onActiveRide();
        setSpinnerMode(false);
    }

    public void onNoActiveRide() {
        // This reverses onActiveRide; spinner mode and the other buttons are unchanged.
        setVisible(inRideView, false);
        setVisible(profilePaymentView, true);
    }

    private static void setVisible(@Nullable View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no room in the toolbar.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
