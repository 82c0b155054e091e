/*
 * Shows a profile section and a payment-method section side by side, and gives the base class the
 * proposal_payment_component layout id. initViews must run before any setter, because every setter
 * uses the child views it looks up. Two setters share layout state. setSchedulerButtonVisible
 * changes the payment section's weight, and setProfileVisible changes the profile section's
 * visibility. Each one then recomputes the card-icon alignment from the state the other one left.
 * The result can therefore depend on which of the two was called last.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.components.map.BaseLayoutView;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ImageLoaderUtils;
import via.rider.util.ProfileUtils;

public class ProposalProfilePaymentView extends BaseLayoutView {

    private static final ViaLogger LOG = ViaLogger.getLogger(ProposalProfilePaymentView.class);
    private LinearLayout profileLayout;
    private CustomTextView profileName;
    private ImageView profileIcon;
    private ImageView profileProgress;

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RelativeLayout paymentMethodLayout;

    private LinearLayout cardIconsHolder;
    private CustomTextView paymentMethodName;
    private CustomTextView paymentMethodInfo;
    private ImageView primaryPaymentLogo;
    private ImageView secondaryPaymentLogo;
    private ImageView paymentMethodsProgress;
    private CustomTextView payingWithLabel;
    private CustomTextView paidByLabel;
    private View divider;
    /**
     * True only after setSchedulerButtonVisible(true) has set the weight to 0, or if the XML
     * starts it at 0. The cast requires the payment section's parent to be a LinearLayout,
     * otherwise it throws ClassCastException.
     */
    private boolean isPaymentMethodWeightless() {
        return ((LinearLayout.LayoutParams)paymentMethodLayout.getLayoutParams()).weight == 0f;
    }

    @Override
    protected void initViews() {
        super.initViews();

        profileLayout = findViewById(R.id.llProposalProfile);
        profileName = findViewById(R.id.tvProposalProfileName);
        profileIcon = findViewById(R.id.ivProposalProfileIcon);
        profileProgress = findViewById(R.id.ivProposalProfileProgress);

        paymentMethodLayout = findViewById(R.id.rlProposalPaymentMethod);
        cardIconsHolder = findViewById(R.id.rlProposalPaymentCardIconsHolder);
        paymentMethodName = findViewById(R.id.tvProposalPaymentMethodName);
        paymentMethodInfo = findViewById(R.id.tvProposalPaymentMethodInfo);
        primaryPaymentLogo = findViewById(R.id.ivProposalPaymentMethodLogo);
        secondaryPaymentLogo = findViewById(R.id.ivProposalAdditionalPaymentMethodLogo);
        paymentMethodsProgress = findViewById(R.id.ivProposalPaymentMethodsProgress);
        payingWithLabel = findViewById(R.id.tvProposalPayingWithLabel);
        paidByLabel = findViewById(R.id.tvProposalPaidByLabel);
        divider = findViewById(R.id.divider);
        // The divider starts hidden, and no other method here shows it again.
        divider.setVisibility(GONE);
    }

    /**
     * The drawable resource is the placeholder, shown while the URL image loads or if it can't be
     * loaded.
     */
    public void loadPrimaryPaymentLogo(@DrawableRes int defaultImgRes, String url) {
        ImageLoaderUtils.loadImageWithPlaceholder(url, defaultImgRes, primaryPaymentLogo);
    }

    public void updatePayingWithLabel(boolean visible, @Nullable PaymentMethodType paymentMethodType) {
        // A null type falls through to the generic "paying with" title, as does every type other
        // than GOOGLE_PAY.
        boolean isPayingWithGooglePay = paymentMethodType != null && PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType);
        payingWithLabel.setText(isPayingWithGooglePay ? R.string.proposal_paying_with_gpay_title : R.string.proposal_paying_with_title);
        payingWithLabel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaymentMethodsProgressVisible(boolean visible) {
        paymentMethodsProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Right alignment pins the icon holder to the parent's end and drops END_OF. Otherwise the
     * icons sit just after the "paying with" label.
     */
    public void setCardIconsShouldAlignRight(boolean shouldAlignRight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardIconsHolder.getLayoutParams();
        if (shouldAlignRight) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.END_OF);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.tvProposalPayingWithLabel);
        }
        // Reassigning the changed params makes the new rules take effect in the next layout pass.
        cardIconsHolder.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_payment_component;
    }

    //pay view
    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        paymentMethodLayout.setOnClickListener(listener);
    }

    //pay view
    public void setPaymentMethodInfo(@Nullable String paymentMethodInfo) {
        this.paymentMethodInfo.setText(paymentMethodInfo);
    }

    //pay view
    public void setPaymentMethodInfoVisible(boolean visible) {
        paymentMethodInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    //pay view
    public void setPaymentMethodName(@Nullable String paymentMethodName) {
        this.paymentMethodName.setText(paymentMethodName);
    }

    //pay view
    public void setPaymentMethodNameVisible(boolean visible) {
        paymentMethodName.setVisibility(visible ? VISIBLE : GONE);
    }

    //pay view
    public void setPrimaryPaymentLogoVisible(boolean visible) {
        primaryPaymentLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    //pay view
    public void setPrimaryPaymentMethodLogo(@DrawableRes int resPath) {
        primaryPaymentLogo.setImageResource(resPath);
    }

    //profile view
    public void setProfileClickListener(View.OnClickListener listener) {
        profileLayout.setOnClickListener(listener);
    }

    //profile view
    public void setProfileIcon(@DrawableRes int resPath) {
        profileIcon.setImageResource(resPath);
    }

    //profile view
    public void setProfileName(@Nullable String profileName) {
        this.profileName.setText(profileName);
        // Styling runs after the text is set, so it is applied to the new name.
        ProfileUtils.styleProfileName(this.profileName);
    }

    //pay view
    public void setSchedulerButtonVisible(boolean visible) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)paymentMethodLayout.getLayoutParams();
        // Weight 0 lets the section wrap its content and leaves room for the scheduler button.
        // Weight 1 makes it fill the remaining width.
        layoutParams.weight = visible ? 0F : 1F;
        paymentMethodLayout.setLayoutParams(layoutParams);
        // Icons align right only when the scheduler button is hidden and the profile is not
        // visible. Example: profile GONE and visible=false give true.
        setCardIconsShouldAlignRight(!visible && profileLayout.getVisibility() != VISIBLE);
    }

    //pay view
    public void setSecondaryPaymentLogoVisible(boolean visible) {
        secondaryPaymentLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    //pay view
    public void setSecondaryPaymentMethodLogo(@DrawableRes int resPath) {
        secondaryPaymentLogo.setImageResource(resPath);
    }

    //profile view
    public void setProfileVisible(boolean visible) {
        profileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // With the profile shown, the payment content moves to the end, next to it. Without it,
        // the content starts at the left edge.
        paymentMethodLayout.setGravity(visible ? (Gravity.END | Gravity.CENTER_VERTICAL) : (Gravity.START | Gravity.CENTER_VERTICAL));
        // Weight is nonzero when the scheduler button is hidden. Example: visible=false with
        // weight 1 gives true, so the icons move to the far end.
        setCardIconsShouldAlignRight(!visible && !isPaymentMethodWeightless());
    }

    //profile view
    public void setProfileProgressVisible(boolean visible) {
        profileProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPaidByLabelVisible(boolean visible) {
        // The paid-by label and the whole payment-method section are mutually exclusive. Showing
        // the label hides the clickable section.
        paymentMethodLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        paidByLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
