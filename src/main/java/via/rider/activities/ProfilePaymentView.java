/*
 * Profile row that shows the payment method: an icon, the card info, a personal card name or a
 * corporate card name. initViews binds the child views from the payment layout, and every setter
 * dereferences those fields, so the setters must only be called after initViews has run.
 * setCardViewMode picks which text views are visible, and setPaymentEnabled dims the row and
 * blocks clicks on the icon.
 */
package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.RiderConsts;
import via.rider.components.CustomTextView;
import via.rider.components.ProfileItemView;

public class ProfilePaymentView extends ProfileItemView {

    private ImageView creditCardIcon;
    private CustomTextView creditCardInfoView;
    private CustomTextView creditCardNameView;
    private CustomTextView corporateCCNameView;

    private View paymentContentFrame;

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaymentEnabled(boolean paymentEnabled) {
        creditCardIcon.setClickable(paymentEnabled);
        // Enabled rows use RiderConsts.DEFAULT_SCALE as alpha and disabled rows use HALF_FACTOR;
        // the name views keep their alpha.
        creditCardIcon.setAlpha(paymentEnabled ? RiderConsts.DEFAULT_SCALE : RiderConsts.HALF_FACTOR);
        creditCardInfoView.setAlpha(paymentEnabled ? RiderConsts.DEFAULT_SCALE : RiderConsts.HALF_FACTOR);
    }

    /**
     * A corporate card shows only the corporate name. Otherwise the info shows, and the personal
     * name shows only if available; for example false/false gives corporate GONE, name GONE, info
     * VISIBLE.
     */
    public void setCardViewMode(boolean isCorpCard, boolean isCCNameAvailable) {
        corporateCCNameView.setVisibility(isCorpCard ? VISIBLE : GONE);
        creditCardNameView.setVisibility(!isCCNameAvailable || isCorpCard ? GONE : VISIBLE);
        creditCardInfoView.setVisibility(isCorpCard ? GONE : VISIBLE);
    }

    public void setCreditCardNameVisible(boolean isVisible) {
        creditCardNameView.setVisibility(isVisible ? VISIBLE : GONE);
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component;
    }

    @Override
    protected void initViews() {
        // The base views must be bound first, because this class also uses the inherited iconView.
        super.initViews();

        creditCardInfoView = findViewById(R.id.tvProfileCCInfo);
        corporateCCNameView = findViewById(R.id.tvCCName);

        paymentContentFrame = findViewById(R.id.flPaymentContent);

        creditCardIcon = findViewById(R.id.ivProfileCC);
        creditCardNameView = findViewById(R.id.tvProfileCCName);
    }

    /**
     * Setting the corporate credit card name
     *
     * @param ccInfo to set into the profile view
     */
    public void setCorporateCCName(@Nullable String ccInfo) {
        corporateCCNameView.setText(ccInfo);
    }

    /**
     * Setting the credit card icon visibility
     *
     * @param visibility of the icon
     */
    public void setCreditCardIconVisibility(int visibility) {
        // Acts on the inherited iconView, not on creditCardIcon.
        iconView.setVisibility(visibility);
    }

    /**
     * Setting the credit card info text
     *
     * @param creditCardInfo to set into the profile view
     */
    public void setCreditCardInfo(@Nullable String creditCardInfo) {
        creditCardInfoView.setText(creditCardInfo);
    }

    /**
     * Setting the credit card name text
     *
     * @param creditCardName to set into the profile view
     */
    public void setCreditCardName(@Nullable String creditCardName) {
        creditCardNameView.setText(creditCardName);
    }

    @Override
    public void setFullWidth(boolean fullWidth) {
        // The width is written into the existing layout params of the content frame, so it follows
        // the row between match-parent and wrap-content.
        super.setFullWidth( fullWidth );
        if (fullWidth) {
            paymentContentFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            paymentContentFrame.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
