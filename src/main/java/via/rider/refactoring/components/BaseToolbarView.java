/*
 * Shared base for toolbar sheet views that host a profile and payment component, which subclasses
 * supply through getProfilePaymentView. showPaymentMethods reads the current persona from
 * ProfileUtils and works out its display name and whether it is corporate. It then decides whether
 * the component is hidden, collapsed, expanded or simply shown. The remaining setters forward
 * listeners, visibility and enabled flags straight to that component.
 */
package via.rider.refactoring.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hannover.rider.R;

import java.util.List;

import mvvm.base.BaseSheetView;
import lib.viewmodel.ViewModelInterface;

import via.rider.components.ProfilePaymentView;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;
import via.smvvm.dimensions.DimensionResolver;
import via.smvvm.dimensions.DimensionValue;

public abstract class BaseToolbarView<Binding extends ViewDataBinding, CustomViewModel extends ViewModelInterface>
extends BaseSheetView<Binding, CustomViewModel> {
  
  private static final ViaLogger logger = ViaLogger.getLogger(BaseToolbarView.class);
  
  public BaseToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Persona data is gathered first and applied to the component afterwards. With no current
   * persona, the name stays null and the persona counts as non-corporate. The main branch runs
   * only when the component is a ToolbarProfilePaymentView; for any other component type the
   * method only logs.
   */
  public void showPaymentMethods(boolean isRideFlow,
                                 boolean isProposalsAvailable,
                                 boolean shouldCollapsePaymentView,
                                 boolean isAnimationRequired,
                                 boolean shouldChangePersona) {
    Context context = getContext();
    boolean shouldShowPaymentView =
        ProfileUtils.shouldShowProfilePaymentView(context, getProfilePaymentView(), isRideFlow, true);
    String personaName = null;
    PersonaInfo personaInfo = ProfileUtils.getCurrentPersona();
    boolean isCorporatePersona = false;
    
    if (personaInfo != null) {
      PersonaType personaType = personaInfo.getPersonaType();
      isCorporatePersona = personaType == PersonaType.CORPORATE_BUSINESS;
      // Corporate personas take their name from the card holder name of the default payment
      // method. When that name is null or empty they fall back to default_corporate_profile_name.
      // Other personas use their type's text resource.
      if (isCorporatePersona) {
        PaymentMethodDetails paymentMethodDetails = ProfileUtils.getPaymentMethodDetails(personaInfo.getDefaultPaymentMethodId());
        if (paymentMethodDetails != null && paymentMethodDetails.getViewableCardDetails() != null) {
          personaName = paymentMethodDetails.getViewableCardDetails().getCCName();
        }
        if (TextUtils.isEmpty(personaName)) {
          personaName = getResources().getString(R.string.default_corporate_profile_name);
        }
      } else {
        personaName = getResources().getString(personaType.getTextId());
      }
    }
  
    logger.debug("RIDER_PROFILE, showPaymentMethods: "
                     + "isRideFlow = " + isRideFlow + ", "
                     + "hideView = " + isProposalsAvailable + ", "
                     + "canCollapsePaymentView = " + shouldCollapsePaymentView + ", "
                     + "isAnimationRequired = " + isAnimationRequired);
  
    // Auto-collapse is allowed only for non-corporate personas: shouldCollapsePaymentView true
    // with a corporate persona passes false.
    if (getProfilePaymentView() instanceof ToolbarProfilePaymentView) {
      ((ToolbarProfilePaymentView) getProfilePaymentView()).setCanCollapsePaymentComponentIfExpanded(shouldCollapsePaymentView && !isCorporatePersona);
      // Persona info is pushed here only when a name was found and the caller asked for a persona
      // change.
      if (!TextUtils.isEmpty(personaName) && shouldChangePersona) {
        ((ToolbarProfilePaymentView) getProfilePaymentView()).setPersonaInfo(isCorporatePersona, personaName);
      }
      boolean isFirstTimeShown = ((ToolbarProfilePaymentView) getProfilePaymentView()).isFirstTimeShown();
      logger.debug("RIDER_PROFILE, showPaymentMethods, wasFirstTimeShown = " + isFirstTimeShown);
  
      // Branch order matters: available proposals hide the component ahead of every other rule.
      // Otherwise, a non-corporate persona whose component should show is collapsed or expanded if
      // it has been shown before or animation is requested. For example, a first showing without
      // animation falls through to the last branch.
      if (isProposalsAvailable) {
        getProfilePaymentView().setVisibility(GONE);
      } else if (shouldShowPaymentView && (!isFirstTimeShown || isAnimationRequired) && !isCorporatePersona) {
          if (shouldCollapsePaymentView) {
            ((ToolbarProfilePaymentView) getProfilePaymentView()).collapse();
          } else {
            ((ToolbarProfilePaymentView) getProfilePaymentView()).expand();
          }
      } else {
        // In the fallback branch, visibility follows shouldShowPaymentView. When a persona is
        // selected, the component expands unless collapse was asked for, and it receives the
        // persona info even when the name is null.
        getProfilePaymentView().setVisibility(shouldShowPaymentView ? VISIBLE : GONE);
        if (ProfileUtils.isPersonaSelected()) {
          if (!shouldCollapsePaymentView) {
            ((ToolbarProfilePaymentView) getProfilePaymentView()).expand();
          }
          ((ToolbarProfilePaymentView) getProfilePaymentView()).setPersonaInfo(isCorporatePersona, personaName);
        }
      }
    }
  }
  
  public void setPaymentMethodClickListener(OnClickListener payListener) {
    getProfilePaymentView().setPaymentMethodClickListener(payListener);
  }
  
  public void setProfilePaymentViewVisibility(int visibility) {
    getProfilePaymentView().setVisibility(visibility);
  }
  
  public void setProfileSelectionClickListener(OnClickListener onClickListener) {
    getProfilePaymentView().setProfileSelectionClickListener(onClickListener);
  }
  
  /**
   * One flag drives all five interaction settings of the component, so they stay in step.
   */
  public void setViewEnabled(boolean enabled) {
    getProfilePaymentView().setEnabled(enabled);
    getProfilePaymentView().setClickable(enabled);
    getProfilePaymentView().setProfilesSwitchable(enabled);
    getProfilePaymentView().setCreditCardsEnabled(enabled);
    getProfilePaymentView().setProfilesEnabled(enabled);
  }
  
  
  @Nullable
  @Override
  public List<DimensionValue> getDimensions() {
    // Dimensions are computed by DimensionResolver from this view rather than declared here.
    return DimensionResolver.resolve(this);
  }
  
  /**
   * Must return the hosted component; every method above calls it without a null check.
   */
  public abstract ProfilePaymentView getProfilePaymentView();
}
