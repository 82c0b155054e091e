/*
 * Shows a rider's payment methods in a RecyclerView, followed by an optional add-card row and an
 * optional redeem-voucher row. Rows are placed by position: indexes below the method count are
 * method rows, the next index is the add-card row while the count is below the feature-toggled
 * maximum, and the voucher row comes after that when some voucher method supports redeem. The
 * adapter is itself a PaymentMethodListener: button taps pass through private click handlers to
 * its own callback methods, each of which forwards to the listener passed in, if there is one. A
 * row's checked state comes from selectedId when a profiles flow is set and from each method's
 * default flag otherwise.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.util.List;

import via.rider.callbacks.PaymentMethodListener;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DrawableUtils;
import via.rider.util.ImageLoaderUtils;
import via.rider.util.ProfileUtils;

public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.BaseViewHolder> implements PaymentMethodListener {
    /**
     * Must be non-null when the constructor runs, since it is iterated there; the other accessors
     * treat null as an empty list.
     */
    private List<PaymentMethodDetails> paymentMethods;
    protected Context context;
    private PaymentMethodListener listener;
    /**
     * Id of the checked method, compared with each method's id only while a profiles flow is set.
     */
    protected long selectedId;
    /**
     * When false, checkboxes are hidden and row taps are ignored; a change through setSelectable
     * shows only when rows are next bound.
     */
    protected boolean selectable = true;
    /**
     * Null means there is no profile flow; see hasNoProfile.
     */
    protected ProfileUtils.ProfilesFlow profilesFlow;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * Computed once in the constructor and never updated; when true it adds the voucher row to the
     * item count.
     */
    private boolean hasVoucher;

    /**
     * True for each listed non-card type; CREDIT_CARD is not listed, and in onBindViewHolder a
     * true result hides the edit arrow.
     */
    private boolean isSupportedMethod(PaymentMethodDetails paymentMethodDetails) {
        PaymentMethodType paymentMethod = paymentMethodDetails.getPaymentMethod();
        return PaymentMethodType.PAYPAL.equals(paymentMethod) || PaymentMethodType.OPAL_PAY.equals(paymentMethod) || PaymentMethodType.VOUCHER.equals(paymentMethod)|| PaymentMethodType.CASH.equals(paymentMethod)|| PaymentMethodType.APPLE_PAY.equals(paymentMethod)|| PaymentMethodType.NRCC.equals(paymentMethod) || PaymentMethodType.WALLET.equals(paymentMethod) || PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethod);
    }

    /**
     * getItemViewType maps positions to these ordinals, and onCreateViewHolder picks a layout by
     * the same ordinals.
     */
    public enum ViewTypes {
        CC_DETAILS_VIEW,
        CC_ADD_VIEW,
        ADD_VOUCHER_VIEW
    }

    public CreditCardsAdapter(Context context, ProfileUtils.ProfilesFlow flow, List<PaymentMethodDetails> paymentMethods, long selectedId, PaymentMethodListener listener) {
        this.context = context;
        profilesFlow = flow;
        this.paymentMethods = paymentMethods;
        this.listener = listener;
        this.selectedId = selectedId;
        // Supplies getMaxNumOfCC, which is read on every count and view-type lookup rather than
        // cached.
        featureToggleRepository = new FeatureToggleRepository(context);
        // Sets hasVoucher when at least one VOUCHER method supports redeem; the break stops at the
        // first one found.
        for (PaymentMethodDetails paymentMethod: paymentMethods) {
            if (PaymentMethodType.VOUCHER.equals(paymentMethod.getPaymentMethod()) && paymentMethod.isSupportsRedeem()) {
                hasVoucher = true;
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same method gets a different id if it moves.
        return position;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds every view that a method row touches; it is never recycled, so each row's listeners
     * and visibilities stay with that row.
     */
    public static class CardViewHolder extends BaseViewHolder {
        final CustomTextView infoText, profileNameText, ccNameText;

        final ImageView logo, arrow;
        final CheckableImageView checkbox;
        final View cardInfoWrapper, deleteButton, dotsLayout, dotsView, deleteDivider;
        final LinearLayout checkboxContainer;
        final RelativeLayout clickableCard;

        public CardViewHolder(View view) {
            super(view);
            setIsRecyclable(false);
            infoText = view.findViewById(R.id.credit_card_info);
            logo = view.findViewById(R.id.credit_card_logo);
            checkboxContainer = view.findViewById(R.id.first_checkbox_click_container);
            checkbox = view.findViewById(R.id.first_card_checkbox);
            deleteButton = view.findViewById(R.id.btn_delete);
            deleteDivider = view.findViewById(R.id.div_delete);
            clickableCard = view.findViewById(R.id.card_one_clickable);
            arrow = view.findViewById(R.id.credit_card_right_arrow);
            cardInfoWrapper = view.findViewById(R.id.card_info_wrapper);
            dotsView = view.findViewById(R.id.card_dots_view);
            ccNameText = view.findViewById(R.id.tvCCName);
            dotsLayout = view.findViewById(R.id.llDots);
            profileNameText = view.findViewById(R.id.tvProfileCCName);
        }
    }

    public static class AddCardViewHolder extends BaseViewHolder {
        public AddCardViewHolder(View view) {
            super(view);
            setIsRecyclable(false);
        }
    }

    public static class VoucherViewHolder extends BaseViewHolder {
        private CustomTextView titleText;
        private View redeemButton;
        public VoucherViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            redeemButton = view.findViewById(R.id.redeem_voucher);
            setIsRecyclable(false);
        }
    }

    /**
     * The private handlers adapt view click lambdas to the listener callbacks and ignore the view
     * argument.
     */
    private void onAddCardClick(View view) {
        onAddPaymentMethodClicked();
    }

    /**
     * The redeem button is reported to the listener as onPaymentSheetDismissed.
     */
    private void onVoucherClick(View view) {
        onPaymentSheetDismissed();
    }

    private void onDeleteClick(PaymentMethodDetails methodEntity, View view) {
        onPaymentMethodDeleted(methodEntity);
    }

    /**
     * The edit arrow is reported to the listener as onPaymentMethodSelected.
     */
    private void onEditClick(PaymentMethodDetails methodEntity, View view) {
        onPaymentMethodSelected(methodEntity);
    }

    /**
     * Reports a row tap as onPaymentMethodEdited only while selection is on and the row is not
     * already checked, so tapping the checked method again does nothing.
     */
    private void onSelectClick(CardViewHolder cardViewHolder, PaymentMethodDetails methodEntity, View view) {
        if (selectable && !cardViewHolder.checkbox.isChecked()) {
            onPaymentMethodEdited(methodEntity);
        }
    }

    /**
     * Loads the method's small icon URL and passes the drawable from
     * ProfileUtils.getPaymentMethodIconResId as the placeholder resource.
     */
    private void loadIcon(ImageView imageView, PaymentMethodDetails methodEntity) {
        ImageLoaderUtils.loadImageWithPlaceholder(ObjectUtils.resolveOrNull(() -> methodEntity.getSmallIconUrl()),ProfileUtils.getPaymentMethodIconResId(methodEntity, true, false),imageView);
    }
    /**
     * Each listener override forwards the call unchanged and drops it when no listener was given.
     */
    @Override
    public void onPaymentMethodSelected(PaymentMethodDetails methodEntity) {
        if (listener != null) {
            listener.onPaymentMethodSelected(methodEntity);
        }
    }

    @Override
    public void onAddPaymentMethodClicked() {
        if (listener != null) {
            listener.onAddPaymentMethodClicked();
        }
    }

    @Override
    public void onPaymentSheetDismissed() {
        if (listener != null) {
            listener.onPaymentSheetDismissed();
        }
    }

    /**
     * Looks for a credit card flagged as commuter benefit; if one exists the commuter logo is
     * hidden and the hint suggests adding a business card, otherwise the logo shows and the hint
     * suggests a commuter benefit card.
     */
    protected void showCommuterBenefitInfo(View view) {
        boolean commuterBenefitExist = false;
        for (PaymentMethodDetails paymentMethod : getPaymentMethods()) {
            if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod()) && paymentMethod.getViewableCardDetails() != null && paymentMethod.getViewableCardDetails().isCommuterBenefit()) {
                commuterBenefitExist = true;
                break;
            }
        }
        view.findViewById(R.id.commuter_benefit_logo).setVisibility(commuterBenefitExist ? View.GONE : View.VISIBLE);
        CustomTextView addCardHelpInfo = view.findViewById(R.id.tvAddCardHelpInfo);
        addCardHelpInfo.setText(commuterBenefitExist ? R.string.edit_cards_you_can_add_business_card : R.string.edit_cards_you_can_add_cb_card);
    }

    protected List<PaymentMethodDetails> getPaymentMethods() {
        return paymentMethods;
    }

    protected int getPaymentMethodCount() {
        return paymentMethods == null ? 0 : paymentMethods.size();
    }

    public PaymentMethodDetails getPaymentMethod(int index) {
        return paymentMethods == null ? null : paymentMethods.get(index);
    }

    /**
     * A null profilesFlow makes the default flag decide the checked state, and it is the only case
     * in which delete buttons can appear.
     */
    protected boolean hasNoProfile() {
        return profilesFlow == null;
    }

    @Override
    public int getItemCount() {

        // With max = getMaxNumOfCC, n = method count and v = 1 when hasVoucher: if max >= n the
        // count is min(n + 1, max) + v, which leaves room for the add-card row only while n < max;
        // otherwise it is n + v. For example n = 2, max = 5, v = 1 gives 4 rows (two methods, add
        // card, voucher), and n = 5, max = 5, v = 1 gives 6 (five methods, voucher).
        return featureToggleRepository.getMaxNumOfCC() >= getPaymentMethodCount() ?
                Math.min(getPaymentMethodCount() + 1, featureToggleRepository.getMaxNumOfCC()) + (hasVoucher ? 1 : 0) : getPaymentMethodCount() + (hasVoucher ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position n is the add-card row only while n < max. With n = 2 and max = 5, position 2
        // adds a card and position 3 is the voucher row; with n = 5 and max = 5, position 5 is the
        // voucher row.
        if (getPaymentMethodCount() < featureToggleRepository.getMaxNumOfCC() && position == getPaymentMethodCount()){
            return ViewTypes.CC_ADD_VIEW.ordinal();
        } else if (position == getPaymentMethodCount() || position == getPaymentMethodCount() + 1) {
            // These positions exist only when hasVoucher counted a voucher row, because
            // getItemCount stops before them otherwise.
            return ViewTypes.ADD_VOUCHER_VIEW.ordinal();
        }
        // Every lower position is a method row, bound through getPaymentMethod.
        return ViewTypes.CC_DETAILS_VIEW.ordinal();
    }

    @Override
    public void onPaymentMethodDeleted(PaymentMethodDetails methodEntity) {
        if (listener != null) {
            listener.onPaymentMethodDeleted(methodEntity);
        }
    }

    @Override
    public void onPaymentMethodEdited(PaymentMethodDetails methodEntity) {
        if (listener != null) {
            listener.onPaymentMethodEdited(methodEntity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {

        // Add-card and voucher rows disable the row itself and remove its click listener, so only
        // their inner button reacts.
        if(getItemViewType(position) == ViewTypes.CC_ADD_VIEW.ordinal()){
            showCommuterBenefitInfo(holder.itemView);
            holder.itemView.findViewById(R.id.add_card_button).setOnClickListener(view -> onAddCardClick(view));
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        } else if (getItemViewType(position) == ViewTypes.ADD_VOUCHER_VIEW.ordinal()) {
            VoucherViewHolder voucherViewHolder = ((VoucherViewHolder) holder);
            voucherViewHolder.titleText.setText(context.getString(R.string.edit_cards_redeem_voucher, ProfileUtils.getPaymentMethodTypeName(PaymentMethodType.VOUCHER)));
            voucherViewHolder.redeemButton.setOnClickListener(view -> onVoucherClick(view));
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        } else {
            // Method rows index the list directly, which relies on them occupying positions 0 to n
            // - 1.
            final PaymentMethodDetails paymentMethodItem = getPaymentMethod(position);
            final CardViewHolder cardViewHolder = (CardViewHolder) holder;
            ViewableCardDetails ccDetails = null;
            cardViewHolder.deleteButton.setOnClickListener(view -> onDeleteClick(paymentMethodItem, view));
            String name = ProfileUtils.getPaymentMethodName(paymentMethodItem);
            // The content descriptions here and below fill the talkback templates with the display
            // name from ProfileUtils.
            cardViewHolder.deleteButton.setContentDescription(String.format(context.getString(R.string.talkback_delete_payment_method), name));
            // Card details are read only for CREDIT_CARD, WALLET and GENERIC_PAYMENT_METHOD; for
            // other types ccDetails stays null and the row is never treated as corporate-only.
            if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodItem.getPaymentMethod()) || PaymentMethodType.WALLET.equals(paymentMethodItem.getPaymentMethod()) || PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodItem.getPaymentMethod())) {
                ccDetails = paymentMethodItem.getViewableCardDetails();
            }
            // Corporate-only cards hide the digits and dots and show the card name text instead.
            cardViewHolder.infoText.setVisibility(ccDetails != null && ccDetails.isCorporateOnly() ? View.GONE : View.VISIBLE);
            cardViewHolder.dotsView.setVisibility(ccDetails != null && ccDetails.isCorporateOnly() ? View.GONE : View.VISIBLE);
            cardViewHolder.ccNameText.setVisibility(ccDetails != null && ccDetails.isCorporateOnly() ? View.VISIBLE : View.GONE);
            switch (paymentMethodItem.getPaymentMethod()) {
                case CREDIT_CARD:
                    // A credit card without details leaves the name, dots and digits views
                    // untouched.
                    if (ccDetails != null) {
                        // A known card type shows its name in place of the dots; with no type, the
                        // dots layout shows instead.
                        if (ccDetails.getCreditCardType() != null) {
                            cardViewHolder.profileNameText.setText(context.getString(ccDetails.getCreditCardType().getCardNameId()));
                            cardViewHolder.dotsLayout.setVisibility(View.GONE);
                            cardViewHolder.profileNameText.setVisibility(View.VISIBLE);
                        } else {
                            cardViewHolder.dotsLayout.setVisibility(View.VISIBLE);
                            cardViewHolder.profileNameText.setVisibility(View.GONE);
                        }
                        // Empty digits or an empty name leave the text view unchanged rather than
                        // clearing it.
                        if (!TextUtils.isEmpty(ccDetails.getLastFourDigits())) {
                            cardViewHolder.infoText.setText(ccDetails.getLastFourDigits());
                        }
                        if (!TextUtils.isEmpty(ccDetails.getCCName())) {
                            cardViewHolder.ccNameText.setText(ccDetails.getCCName());
                        }
                    }
                    break;
                // Other types show the display name. PayPal replaces it with the email when one is
                // present, and WALLET or GENERIC_PAYMENT_METHOD with digits shows the name plus
                // the digits, so "Card" and "1234" give "Card 1234".
                default:
                    cardViewHolder.profileNameText.setText(name);
                    cardViewHolder.profileNameText.setVisibility(View.VISIBLE);
                    cardViewHolder.dotsLayout.setVisibility(View.GONE);
                    if (paymentMethodItem.getPaymentMethod() == PaymentMethodType.PAYPAL) {
                        String email = paymentMethodItem.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            cardViewHolder.profileNameText.setText(email);
                        }
                    }
                    if (paymentMethodItem.getPaymentMethod() == PaymentMethodType.WALLET || paymentMethodItem.getPaymentMethod() == PaymentMethodType.GENERIC_PAYMENT_METHOD) {
                        if (ccDetails != null && !TextUtils.isEmpty(ccDetails.getLastFourDigits())) {
                            cardViewHolder.profileNameText.setText(name + " " + ccDetails.getLastFourDigits());
                        }
                    }
                    break;
            }
            loadIcon(cardViewHolder.logo, paymentMethodItem);
            cardViewHolder.arrow.setOnClickListener(view -> onEditClick(paymentMethodItem, view));
            cardViewHolder.arrow.setContentDescription(String.format(context.getString(R.string.talkback_edit_payment_method), name));
            cardViewHolder.checkboxContainer.setContentDescription(String.format(context.getString(R.string.talkback_select_payment_method), name));
            // A single method in a selectable list gets a transparent background; every other case
            // uses the theme's selectable background.
            if (selectable && getPaymentMethodCount() <= 1) {
                cardViewHolder.cardInfoWrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            } else {
                cardViewHolder.cardInfoWrapper.setBackgroundResource(DrawableUtils.getSelectableBackgroundResId(cardViewHolder.itemView.getContext()));
            }
            // the edit arrow is hidden and the card is not clickable for these methods
            boolean hideEditArrow = (ProfileUtils.isPaymentMethodEditLocked() && selectable) || (ccDetails != null && ccDetails.isCorporateOnly()) || isSupportedMethod(paymentMethodItem);
            // With a profiles flow, a row is checked when its id equals selectedId; without one,
            // it is checked when the method is the default, and its logo also shows as selected
            // whenever selection is off.
            if (!hasNoProfile()) {
                if (paymentMethodItem.getId().equals(selectedId)) {
                    cardViewHolder.checkbox.setChecked(true);
                    cardViewHolder.logo.setSelected(true);
                } else {
                    cardViewHolder.checkbox.setChecked(false);
                    cardViewHolder.logo.setSelected(false);
                }
            } else {
                boolean defaultPaymentMethod = paymentMethodItem.isDefault();
                cardViewHolder.logo.setSelected(defaultPaymentMethod || !selectable);
                cardViewHolder.checkbox.setChecked(defaultPaymentMethod);
            }

            cardViewHolder.checkboxContainer.setVisibility(selectable ? View.VISIBLE : View.GONE);
            // The same listener serves the checkbox container and the whole card.
            View.OnClickListener clickListener =  view -> onSelectClick(cardViewHolder, paymentMethodItem, view);
            cardViewHolder.checkboxContainer.setOnClickListener(clickListener);
            cardViewHolder.clickableCard.setOnClickListener(clickListener);
            cardViewHolder.checkboxContainer.setClickable(selectable);
            cardViewHolder.clickableCard.setClickable(selectable);
            // Delete shows only outside a profiles flow and only for methods that allow removal,
            // and its divider follows it.
            int deleteVisibility = hasNoProfile() && paymentMethodItem.canRemovePaymentMethod() ? View.VISIBLE : View.GONE;
            cardViewHolder.deleteButton.setVisibility(deleteVisibility);
            cardViewHolder.deleteDivider.setVisibility(deleteVisibility);
            cardViewHolder.arrow.setVisibility(hideEditArrow ? View.GONE : View.VISIBLE);
            // Runs after setClickable(selectable), so rows with a hidden arrow stay unclickable
            // even when selectable; the checkbox container keeps its own clickability.
            if (hideEditArrow) {
                cardViewHolder.clickableCard.setClickable(false);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout is chosen by the ordinal that getItemViewType returned; any other value gets
        // a method row.
        if (viewType == ViewTypes.CC_ADD_VIEW.ordinal()) {
            View view = inflater.inflate(R.layout.add_card_list_item, parent, false);
            return new AddCardViewHolder(view);
        } else if (viewType == ViewTypes.ADD_VOUCHER_VIEW.ordinal()) {
            View view = inflater.inflate(R.layout.redeem_voucher_item, parent, false);
            return new VoucherViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.edit_card_list_element, parent, false);
            return new CardViewHolder(view);
        }
    }

    /**
     * Does not redraw, so visible rows keep their old state until they are next bound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Redraws every row so the check mark moves to the new id; the id is only compared while a
     * profiles flow is set.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        this.notifyDataSetChanged();
    }
}
