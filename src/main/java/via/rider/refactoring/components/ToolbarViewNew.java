/*
 * Map toolbar view that binds a ToolbarViewModel to the toolbar layout and hosts the profile and
 * payment component plus an in-ride header driven by a bottom sheet. On each view model change it
 * updates the payment progress indicator and pushes persona changes. It also sets profile
 * switching from the proposal state and collapses payment in proposal state. Bottom sheet
 * callbacks fade the in-ride view with the slide offset and pick the status bar color. The view
 * needs an Activity context, because status bar colors are written to its window.
 */
package via.rider.refactoring.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import java.util.Arrays;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.InRideView2;
import via.rider.callbacks.SheetDefaults;
import via.rider.components.ProfilePaymentView;
import via.rider.databinding.MapToolbarBinding;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.util.TypefaceUtils;
import via.rider.viewmodel.ToolbarViewModel;
import via.smvvm.dimensions.DimensionResolver;
import via.smvvm.dimensions.DimensionValue;

public class ToolbarViewNew
extends BaseToolbarView<MapToolbarBinding, ToolbarViewModel>
implements InRideView2
  {
  
  static {
    ViaLogger.getLogger(ToolbarViewNew.class);
  }
  
  /**
   * Last collapse value passed to showPaymentMethods; it is null until the first
   * setShouldPaymentCollapsed call, so that first call always applies.
   */
  private Boolean paymentCollapsed;
  
  public ToolbarViewNew(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  
  @ColorInt
  private int resolveColor(@ColorRes int colorRes) {
    return ContextCompat.getColor(getContext(), colorRes);
  }
  
  @Override
  public int getStateToPerformCloseAction() {
    return SheetDefaults.getDefaultState(this);
  }
  
  private void setWavButtonVisibility(int visibility) {
    getBinding().wavButton.setVisibility(visibility);
  }
  
  public void setOpenMenuClickListener(OnClickListener openMenuClickListener) {
  
  }
  
  private void onPaymentMethodClick(View view) {
    getViewModel().onPaymentMethodClick();
  }
  
  private void onProfileSelectionClick(View view) {
    getViewModel().onProfileSwitcherClick();
  }
  
  /**
   * Precedence: RequestingProposalState gives true, then either requesting-accept preschedule
   * state gives true, then ProposalState gives the config flag (false if it cannot be resolved),
   * and anything else gives false. The fallback arguments are built before the outer check runs,
   * so the view model LiveData must hold a view model.
   */
  private Boolean shouldDisableProfileSwitching() {
    return getViewModelLiveData()
      .getValue()
      .resolveIfState(RequestingProposalState.class,
         (requestingProposalState) -> Boolean.TRUE, getViewModelLiveData()
          .getValue()
          .resolveIfAnyState(
            Arrays.asList(
              RequestingAcceptPrescheduleProposalState.class,
              RequestingImmediateAcceptPrescheduleProposalState.class),
            (requestingAcceptPrescheduleProposalState) -> Boolean.TRUE,
            getViewModelLiveData()
              .getValue()
              .resolveIfState(ProposalState.class, (proposalState) -> ObjectUtils.resolveOrElse(
                () -> AppRepositories.getInstance()
                  .getRiderConfigurationRepository()
                  .getAppConfigurationMap()
                  .shouldDisableProfileSwitcherOnProposalScreen(), Boolean.FALSE), Boolean.FALSE)));
  }
  
  @Override
  protected int getLayoutResourceId() {
    return R.layout.layout_map_toolbar;
  }
  
  @Override
  protected void initView() {
    super.initView();
    // Clicks on the payment method and on the profile selector are routed to the view model
    // instead of being handled in this view.
    getBinding().profilePaymentView.setPaymentMethodClickListener(
      (view) -> onPaymentMethodClick(view));
    getBinding().profilePaymentView.setProfileSelectionClickListener(
      (view) -> onProfileSelectionClick(view));
  }
  
  @Override
  public void onStateChanged(@NonNull View bottomSheet, int newState) {
    // Sheet state 4 gives status_bar_color and every other state gives colorPrimary.
    setStatusBarColor(newState == 4
      ? R.color.status_bar_color
      : R.color.colorPrimary);
  }
  
  public ImageView getCancelProposalButton() {
    return getBinding().cancelProposalButton;
  }
  
  public ImageView getCloseAddressSuggestionsButton() {
    return getBinding().closeAddressSuggestionsButton;
  }
  
  public int getHeightForProposal() {
    // Specs of 0, 0 measure the component unconstrained, so its natural height is used, while the
    // toolbar's own height comes from its last measure pass. The result is the component height
    // plus half of the remaining toolbar height: a toolbar of 200 with a component of 80 gives 80
    // + 60 = 140. Integer division drops an odd pixel.
    getProfilePaymentView().measure(0, 0);
    int paymentHeight = getProfilePaymentView().getMeasuredHeight();
    return paymentHeight + (getMeasuredHeight() - paymentHeight) / 2;
  }
  
  @Override
  public ProfilePaymentView getProfilePaymentView() {
    return getBinding().profilePaymentView;
  }
  
  //region TRIP IN PROGRESS
  @Override
  public void resetInRideView() {
    // Returns the in-ride view to its hidden, default-styled state: gone at HIDDEN_ALPHA, white
    // background, do icon visible, default header colors and fonts, and the default status bar
    // color.
    getBinding().inRideView.setVisibility(GONE);
    getBinding().inRideView.setAlpha(RiderConsts.HIDDEN_ALPHA);
    setInRideViewBackgroundColor(R.color.white);
    setInRideDoIconVisibility(VISIBLE);
    setInRideMenuIconColor(R.color.colorPrimary);
    setInRideHeaderTextColor(R.color.colorAccent);
    setInRideHeaderTextFont(R.string.typeface_medium);
    setInRideSubHeaderTextColor(R.color.main_dark_color);
    setInRideSubHeaderTextFont(R.string.typeface_light);
    setStatusBarColor(R.color.status_bar_color);
  }
  
  @Override
  protected void bindViewModel(MutableLiveData<ToolbarViewModel> liveData) {
    getBinding().setViewModel(liveData);
  }
  
  @Override
  public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    // Alpha tracks the slide offset directly, and the view is visible only for offsets above 0:
    // 0.3 shows it at 30% opacity, while 0 hides it. Visibility is written only when it actually
    // changes.
    getBinding().inRideView.setAlpha(slideOffset);
    int newVis = slideOffset > 0 ? VISIBLE : GONE;
    if (getBinding().inRideView.getVisibility() != newVis) {
      getBinding().inRideView.setVisibility(newVis);
    }
  }
  
  @Override
  public void setInRideDoIconVisibility(int visibility) {
    getBinding().inRideDoIcon.setVisibility(visibility);
  }
  
  @Override
  public void setInRideHeaderText(@NonNull String text) {
    getBinding().inRideHeaderText.setText(text);
  }
  
  @Override
  public void setInRideHeaderTextColor(@ColorRes int colorResource) {
    getBinding().inRideHeaderText.setTextColor(resolveColor(colorResource));
  }
  
  @Override
  public void setInRideHeaderTextFont(@StringRes int fontRes) {
    getBinding().inRideHeaderText.setTypeface(
      TypefaceUtils.getTypeface(getContext(), getResources().getString(fontRes)));
  }
  
  @Override
  public void setInRideMenuIconColor(@ColorRes int tintRes) {
    ImageViewCompat.setImageTintList(
      getBinding().menuIcon,
      ColorStateList.valueOf(resolveColor(tintRes)));
  }
  
  @Override
  public void setInRideSubHeaderText(@NonNull String text) {
    getBinding().inRideSubHeaderText.setText(text);
  }
  
  @Override
  public void setInRideSubHeaderTextColor(@ColorRes int colorResource) {
    getBinding().inRideSubHeaderText.setTextColor(resolveColor(colorResource));
  }
  
  @Override
  public void setInRideSubHeaderTextFont(@StringRes int fontRes) {
    getBinding().inRideSubHeaderText.setTypeface(
      TypefaceUtils.getTypeface(getContext(), getResources().getString(fontRes)));
  }
  
  @Override
  public void setInRideViewBackgroundColor(@ColorRes int colorRes) {
    getBinding().inRideView.setBackgroundColor(resolveColor(colorRes));
  }
  
  //endregion
  
  public void setPaymentProfileProgress(boolean showProgress) {
    // Progress is toggled only when the requested state differs from what the component already
    // shows, so repeated calls do nothing.
    if (showProgress != getProfilePaymentView().isProgressVisible()) {
      if (showProgress) {
        getProfilePaymentView().showProgress();
      } else {
        getProfilePaymentView().hideProgress();
      }
    }
  }
  
  public void setShouldChangePersona(boolean should) {
    // Only a true value triggers a refresh. Available proposals hide the component, proposal state
    // requests collapse, animation is forced and persona info is pushed.
    if (should) {
      showPaymentMethods(true,
                         getViewModel().getProposalCount() != 0,
                         getViewModel().isProposalState(),
                         true,
                         should);
    }
  }
  
  public void setShouldPaymentCollapsed(boolean should) {
    // showPaymentMethods re-runs only on a change: the sequence true, true, false triggers it on
    // the first and third calls. Each run passes no proposals, animation on and no persona change.
    if (paymentCollapsed == null || paymentCollapsed != should) {
      showPaymentMethods(true, false, should, true, false);
      paymentCollapsed = should;
    }
  }
  
  public void setStatusBarColor(@ColorRes int colorResource) {
    // The cast requires the view's context to be an Activity; any other context throws
    // ClassCastException. The window is written only when its color differs.
    Window window = ((Activity) getContext()).getWindow();
    int color = resolveColor(colorResource);
    if (window.getStatusBarColor() != color) {
      window.setStatusBarColor(color);
    }
  }
  
  public void setToolbarBadgeVisibility(int visibility) {
    getBinding().toolbarBadge.setVisibility(visibility);
  }
  
  public void refreshProfilePaymentView() {
    // Checks the LiveData and its value before reading the view model. Animation is not forced,
    // and the persona changes only when consumePersonaChangeSuccess returns true.
    if (getViewModelLiveData() != null && getViewModelLiveData().getValue() != null) {
      showPaymentMethods(true,
                         getViewModel().getProposalCount() != 0,
                         getViewModel().isProposalState(),
                         false,
                         getViewModel().consumePersonaChangeSuccess());
    }
  }
  
  @Override
  public void onViewModelChanged(ToolbarViewModel model) {
    super.onViewModelChanged(model);
    // Progress is applied first, then any persona change, then the interaction flags, then the
    // collapse state, which acts only when isProposalState differs from the last applied value.
    setPaymentProfileProgress(model.isPaymentPersonaChangeSent());
    setShouldChangePersona(model.consumePersonaChangeSuccess());
    // Each of the five flags is set from the negated shouldDisableProfileSwitching result, so in a
    // requesting state the whole component is disabled.
    getBinding().profilePaymentView.setEnabled(!shouldDisableProfileSwitching());
    getBinding().profilePaymentView.setClickable(!shouldDisableProfileSwitching());
    getBinding().profilePaymentView.setProfilesSwitchable(!shouldDisableProfileSwitching());
    getBinding().profilePaymentView.setCreditCardsEnabled(!shouldDisableProfileSwitching());
    getBinding().profilePaymentView.setProfilesEnabled(!shouldDisableProfileSwitching());
    setShouldPaymentCollapsed(model.isProposalState());
  }
  
  @Nullable
  @Override
  public List<DimensionValue> getDimensions() {
    // Dimensions come from DimensionResolver applied to this view.
    return DimensionResolver.resolve(this);
  }
}
