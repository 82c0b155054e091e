/*
 * Displays one ride-history entry. onCreate reads a payment event and ride details from intent
 * extras, inflates an info card, fills its time, passenger, address, driver and payment sections,
 * then sets the toolbar title and the support header. The issue button either asks the server for
 * support actions and shows them in a bottom sheet, or goes straight to
 * openSupportAction("fallback_email"). paymentEvent is set once in onCreate and read later by the
 * binders, getRideId, the event icon and support loading. A true no-connection extra replaces all
 * of this with a dialog whose dismissal finishes the activity.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Collections;

import hannover.rider.R;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.util.DateUtils2;
import java.util.Date;
import via.rider.util.DialogUtils;
import via.rider.util.IdFormatter;
import via.rider.util.address.AddressUtils;

/**
 * Support flow and progress display are built on BaseSupportActivity. The activity is its own
 * click listener, and onClick reacts only to the issue button.
 */
public class HistoryDetailsActivity extends BaseSupportActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsActivity.class);

    /**
     * Looked up in onCreate and made visible before the no-connection check, so it shows even when
     * nothing else is bound.
     */
    private View supportContainer;
    private LinearLayout rootLayout;
    /**
     * Progress overlay shared by setLoading and the support-action request: loadSupportActions
     * shows it, and both result callbacks hide it.
     */
    private View progressBar;
    /**
     * vMarkImage and vMarkText pair with issueHeader and issueButton. updateVMark always shows one
     * pair and hides the other.
     */
    private ImageView vMarkImage;
    private CustomTextView vMarkText;
    private CustomTextView issueHeader;
    private CustomButton issueButton;
    private CustomTextView toolbarTitle;

    /**
     * Null unless both history extras are present. It is assigned before bindInfoCard runs,
     * because the binders read this field rather than a parameter.
     */
    private PaymentEvent paymentEvent;
    /**
     * Holds the fetched support actions. Back presses and action clicks close it before doing
     * anything else.
     */
    private HistoryDetailsSupportBottomSheet supportSheet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up right after super.onCreate and before the early return, so fields
        // such as supportSheet and progressBar are never null in onBackPressed or setLoading, even
        // on the no-connection path.
        super.onCreate(savedInstanceState);
        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        supportContainer.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.rlProgressBar);
        rootLayout = findViewById(R.id.history_details_root);
        supportSheet = findViewById(R.id.hdbsSupportOptions);
        vMarkImage = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        vMarkText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeader = findViewById(R.id.tvHistoryDetailsIssueHeader);
        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        issueButton.setOnClickListener(this);
        // Both hasExtra and a true value are required. On this path the dialog is the only
        // content: no card, title or support text is bound, and dismissing the dialog ends the
        // activity.
        if(getIntent().hasExtra("extra_no_connection") && getIntent().getBooleanExtra("extra_no_connection",false)) {
            DialogUtils.showNoConnectionDialog(this,this::onNoConnectionDismissed);
            return;
        }
        // Both extras are needed to build the card. paymentEvent is set first because bindInfoCard
        // and its helpers dereference it.
        if (getIntent().hasExtra("extra_history_element") && getIntent().hasExtra("extra_history_details_element")) {
            paymentEvent = (PaymentEvent)getIntent().getSerializableExtra("extra_history_element");
            bindInfoCard((RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element"));
        }

        // Ride details alone are enough to set the title and the support header, so these run even
        // when the card was not built. The extra is deserialized a second time here.
        if (getIntent().hasExtra("extra_history_details_element")) {
            RideHistoryDetails historyDetailsElement = (RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element");
            // The toolbar field comes from the base class and may be null, so the title is only
            // set when a toolbar exists.
            if(toolbar != null){
                toolbarTitle = toolbar.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                // A ride whose supplier is VIA_EXPRESS gets the express title. A null details
                // object or a null supplier falls back to the regular title.
                toolbarTitle.setText(isExpressRide(historyDetailsElement) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
            }

            // Without a live support component, the header and button keep the text from the
            // layout.
            if (historyDetailsElement.getLiveSupportComponent() != null) {
                issueHeader.setText(historyDetailsElement.getLiveSupportComponent().getTitle());
                issueButton.setText(historyDetailsElement.getLiveSupportComponent().getButtonTitle());
            }
        }
    }

    /**
     * Null-safe at both levels. For example, a details object with no supplier returns false
     * instead of throwing.
     */
    private boolean isExpressRide(RideHistoryDetails rhd) {
        return rhd != null && rhd.getRideSupplier() != null
                && rhd.getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onClick(View v) {
        // When the feature toggle is on, actions are fetched, and loadSupportActions may still
        // fall back to e-mail. When it is off, the e-mail fallback runs at once with the same two
        // calls used everywhere else.
        if (v.getId() == R.id.tvHistoryDetailsIssueButton) {
            if(featureToggleRepository.showAdditionalSupportOptions()){
                loadSupportActions(paymentEvent);
            }else{
                showSupportIssue(null, issueButton);
                openSupportAction("fallback_email");
            }
        }
    }


    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    protected Long getRideId() {
        // The ride id comes only from the payment event's nested details, not from the separate
        // details extra. It is null when either is missing.
        return (this.paymentEvent != null && this.paymentEvent.getRideHistoryDetails() != null) ? this.paymentEvent.getRideHistoryDetails().getRideId() : null ;
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open support sheet. Only a press with the sheet closed
        // leaves the screen.
        if (supportSheet.isOpen()) {
            supportSheet.close();
        } else super.onBackPressed();
    }


    /**
     * Dialog callback signature. The clicked button index is ignored, so any dismissal path closes
     * the activity.
     */
    private void onNoConnectionDismissed(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * The payment event's amount string wins over the ride cost. For example, with both present
     * the event amount is shown even if the cost string differs. An empty string is returned only
     * when both arguments are null.
     */
    protected String getAmountText(PaymentEvent paymentEvent, RideHistoryDetails historyDetails) {
        if (paymentEvent != null) {
            return paymentEvent.getAmountStr();
        } else if (historyDetails != null) {
            return historyDetails.getRideCostStr();
        }

        return "";
    }

    @Override
    protected int getBackIconRes() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Builds the whole card off-screen from four sub-layouts and attaches it to rootLayout last,
     * so it is added already populated.
     */
    private void bindInfoCard(@NonNull RideHistoryDetails historyDetailsElement) {
        View v = inflateCard(R.layout.history_details_info_card);
        View eventTimeLayout = v.findViewById(R.id.rlHistoryDetailsEventTime);
        View addressesLayout = v.findViewById(R.id.rlHistoryDetailsAddresses);
        View driverLayout = v.findViewById(R.id.llHistoryDetailsDriverInfo);
        View paymentLayout = v.findViewById(R.id.llHistoryDetailsPaymentInfo);

        bindPassengersAndTime(historyDetailsElement, eventTimeLayout);
        bindAddresses(historyDetailsElement, addressesLayout);
        bindDriverInfo(historyDetailsElement, driverLayout);
        // The payment section is bound only when three things hold: the ride cost string is
        // non-empty, a payment event exists, and billing has a type other than none. If any one
        // fails, the section is hidden.
        if (!TextUtils.isEmpty(historyDetailsElement.getRideCostStr())  && paymentEvent != null && ConfigManager.BillingConfig.hasNonNoneBillingType()) {
            bindPaymentInfo(paymentEvent, historyDetailsElement, paymentLayout);
        } else {
            paymentLayout.setVisibility(View.GONE);
        }

        rootLayout.addView(v);
    }

    /**
     * The passenger icon and count come from the details parameter, while the date and time come
     * from the paymentEvent field. A value of zero or less for pickupTs counts as missing.
     */
    private void bindPassengersAndTime(@NonNull RideHistoryDetails historyDetailsElement, @NonNull View v) {
        CustomTextView tvRideEventDate = v.findViewById(R.id.tvHistoryDetailsDate);
        CustomTextView tvRideEventTime = v.findViewById(R.id.tvHistoryDetailsTime);
        CustomTextView tvPassengersAmount = v.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        ImageView ivPassengersIcon = v.findViewById(R.id.ivHistoryDetailsPassengersIcon);
        ivPassengersIcon.setImageResource(getPassengersIconRes(historyDetailsElement));

        // Prefer the pickup time of the ride; fall back to the time of the payment event
        if (paymentEvent.getRideHistoryDetails() != null && paymentEvent.getRideHistoryDetails().getPickupTs() > 0) {
            // Timestamps are in seconds and are multiplied by 1000 for the millisecond constructor
            // of Date. For example, 90 becomes 90000 ms. The same instant feeds both the date text
            // and the formatted time string.
            tvRideEventDate.setText(DateUtils2.formatDate(new Date((long) (paymentEvent.getRideHistoryDetails().getPickupTs() * 1000))));
            tvRideEventTime.setText(getString(R.string.support_action_ride_time, DateUtils2.formatTime(new Date((long) (paymentEvent.getRideHistoryDetails().getPickupTs() * 1000)))));
        } else {
            tvRideEventDate.setText(DateUtils2.formatDate(new Date((long) (paymentEvent.getEventTs() * 1000))));
            tvRideEventTime.setText(getString(R.string.support_action_ride_time, DateUtils2.formatTime(new Date((long) (paymentEvent.getEventTs() * 1000)))));
        }
        // Any count above one uses the plural string with the number, so 3 gives the
        // multiple-passengers text filled with 3. A count of one, or zero, uses the
        // single-passenger string.
        tvPassengersAmount.setText(historyDetailsElement.getPassengersCount() > 1 ?
                getString(R.string.history_details_multiple_passengers, historyDetailsElement.getPassengersCount()) :
                getString(R.string.history_details_one_passenger));
    }

    private void bindAddresses(@NonNull RideHistoryDetails historyDetailsElement, @NonNull View v) {
        ImageView ivEventLogo = v.findViewById(R.id.ivHistoryDetailsEventLogo);
        TextView tvOrigin = (CustomTextView) v.findViewById(R.id.tvHistoryDetailsOrigin);
        TextView tvDest = (CustomTextView) v.findViewById(R.id.tvHistoryDetailsDestination);

        // The event icon is set unconditionally, even when the addresses below are skipped.
        ivEventLogo.setImageResource(getEventIconRes());
        // Addresses are shown only when both lists are non-null and non-empty. Only the first
        // entry of each is used, with its region suffix removed. Otherwise the text views keep
        // their layout text.
        if (historyDetailsElement.getDestinationAddress() != null &&
                historyDetailsElement.getOriginAddress() != null &&
                !historyDetailsElement.getDestinationAddress().isEmpty() &&
                !historyDetailsElement.getOriginAddress().isEmpty()) {
            tvOrigin.setText(AddressUtils.removeRegionSuffix(historyDetailsElement.getOriginAddress().get(0)));
            tvDest.setText(AddressUtils.removeRegionSuffix(historyDetailsElement.getDestinationAddress().get(0)));
        }
    }

    private void bindDriverInfo(@NonNull RideHistoryDetails historyDetailsElement, @NonNull View v) {
        // The driver row is shown or removed entirely by the feature toggle. The name is passed
        // into the formatted string and also as the single-element list given to
        // formatWithTypeface, along with two typeface resources.
        if (featureToggleRepository.showDriverInfoInWaitForRide()) {
            CustomTextView tvDriverName = v.findViewById(R.id.tvHistoryDetailsDriverName);
            tvDriverName.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_driver,
                    historyDetailsElement.getDriverName()), Collections.singletonList(historyDetailsElement.getDriverName())
                    , R.string.typeface_light, R.string.typeface_medium));
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to two independent rows, a direct amount and a credit amount. Each row is chosen by
     * sign: positive uses the refund-style container, negative the charge container, and zero or
     * null shows neither. The total row is always filled, and the section is made visible at the
     * end.
     */
    private void bindPaymentInfo(@NonNull PaymentEvent paymentElement, @NonNull RideHistoryDetails historyDetailsElement, @NonNull View v) {
        if (paymentElement.getDirectAmount() != null) {
            if (paymentElement.getDirectAmount() > 0) {
                LinearLayout ccPositiveValueFailedLayout = v.findViewById(R.id.history_cc_positive_value_failed_tv);
                TextView ccFailedPaymentPlaceholder = (CustomTextView) v.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
                RelativeLayout directPositiveContainer = v.findViewById(R.id.hist_details_cc_positive);
                CustomTextView ccPositiveValueTv = v.findViewById(R.id.history_cc_positive_value_tv);
                CustomTextView ccPositiveInfoTv = v.findViewById(R.id.history_cc_positive_info_tv);

                // A failed payment shows the failure layout and keeps its placeholder INVISIBLE,
                // so it still reserves space. A successful one removes both with GONE.
                ccPositiveValueFailedLayout.setVisibility(paymentElement.isFailed() ? View.VISIBLE : View.GONE);
                ccFailedPaymentPlaceholder.setVisibility(paymentElement.isFailed() ? View.INVISIBLE : View.GONE);
                directPositiveContainer.setVisibility(View.VISIBLE);
                ccPositiveValueTv.setText(paymentElement.getDirectAmountStr());
                // Failure turns the amount red. Otherwise it uses the breakdown text color.
                ccPositiveValueTv.setTextColor(paymentElement.isFailed()
                        ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) : ContextCompat.getColor(this, R.color.breakdown_text_color));
                if (paymentElement.getPaymentMethodType() != null) {
                    // CREDIT_CARD and GOOGLE_PAY share the card string with the last four digits,
                    // or an empty argument when there are none. Any type not listed gets the
                    // generic refunded string.
                    switch (paymentElement.getPaymentMethodType()) {
                        case CREDIT_CARD:
                        case GOOGLE_PAY:
                            ccPositiveInfoTv.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_refunded_to_card,
                                    !TextUtils.isEmpty(paymentElement.getCardFourDigits()) ? paymentElement.getCardFourDigits() : ""), Collections.singletonList(paymentElement.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_medium));
                            break;
                        case PAYPAL:
                            ccPositiveInfoTv.setText(R.string.history_details_refunded_to_paypal);
                            break;
                        // WALLET and GENERIC_PAYMENT_METHOD use the wallet last-four-digits
                        // string, with empty digits passed as an empty argument.
                        case WALLET:
                        case GENERIC_PAYMENT_METHOD:
                            ccPositiveInfoTv.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_charged_to_wallet_last_four_digits,
                                    !TextUtils.isEmpty(paymentElement.getCardFourDigits()) ? paymentElement.getCardFourDigits() : ""), Collections.singletonList(paymentElement.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_medium));
                            break;
                        default:
                            ccPositiveInfoTv.setText(R.string.history_details_refunded);
                    }
                } else {
                    ccPositiveInfoTv.setText(R.string.history_details_refunded);
                }
                // Called after both texts are final, so the accessibility description reads the
                // values actually shown.
                setPaymentContentDescription(ccPositiveValueTv, ccPositiveInfoTv);
            } else if (paymentElement.getDirectAmount() < 0) {
                LinearLayout ccNegativeValueFailedLayout = v.findViewById(R.id.history_cc_negative_value_failed_tv);
                TextView ccFailedPaymentPlaceholder = (CustomTextView) v.findViewById(R.id.history_cc_failed_payment_placeholder);
                RelativeLayout directNegativeContainer = v.findViewById(R.id.hist_details_cc_negative);
                CustomTextView ccNegativeValueTv = v.findViewById(R.id.history_cc_negative_value_tv);
                CustomTextView ccNegativeInfoTv = v.findViewById(R.id.history_cc_negative_info_tv);

                ccNegativeValueFailedLayout.setVisibility(paymentElement.isFailed() ? View.VISIBLE : View.GONE);
                ccFailedPaymentPlaceholder.setVisibility(paymentElement.isFailed() ? View.INVISIBLE : View.GONE);
                directNegativeContainer.setVisibility(View.VISIBLE);
                ccNegativeValueTv.setText(paymentElement.getDirectAmountStr());
                ccNegativeValueTv.setTextColor(paymentElement.isFailed()
                        ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) : ContextCompat.getColor(this, R.color.breakdown_text_color));
                if (paymentElement.getPaymentMethodType() != null) {
                    // An empty method name selects the per-type wording below. A non-empty name
                    // goes through the name-based templates in the else branch.
                    String paymentMethodName = paymentElement.getPaymentMethodName();
                    if(TextUtils.isEmpty(paymentMethodName)) {
                        switch (paymentElement.getPaymentMethodType()) {
                            case CREDIT_CARD:
                                ccNegativeInfoTv.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_charged_to_card,
                                        !TextUtils.isEmpty(paymentElement.getCardFourDigits()) ? paymentElement.getCardFourDigits() : ""), Collections.singletonList(paymentElement.getCardFourDigits()),
                                        R.string.typeface_light, R.string.typeface_bold));
                                break;
                            case PAYPAL:
                                ccNegativeInfoTv.setText(R.string.history_details_charged_to_paypal);
                                break;
                            case CASH:
                                ccNegativeInfoTv.setText(R.string.history_details_charged_to_cash);
                                break;
                            case VOUCHER:
                                ccNegativeInfoTv.setText(R.string.history_details_charged_to_voucher);
                                break;
                            case SEPA:
                                ccNegativeInfoTv.setText(R.string.history_details_charged_to_sepa);
                                break;
                            case WALLET:
                            case GENERIC_PAYMENT_METHOD:
                                if (TextUtils.isEmpty(paymentElement.getCardFourDigits())) {
                                    ccNegativeValueTv.setText(R.string.history_details_charged_to_wallet);
                                    ccNegativeInfoTv.setText(getString(R.string.history_details_charged_to_card,""));
                                }
                                else {
                                    // With digits present, the wallet label and the digits fill
                                    // the card template. For example, digits 1234 become its
                                    // second argument, and the digits list drives the typeface
                                    // formatting.
                                    ccNegativeInfoTv.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_charged_to_card_template,
                                            getString(R.string.history_details_charged_to_wallet),
                                            TextUtils.isEmpty(paymentElement.getCardFourDigits()) ? "" : paymentElement.getCardFourDigits()), Collections.singletonList(paymentElement.getCardFourDigits()),
                                            R.string.typeface_light, R.string.typeface_bold));
                                }
                                break;
                            case OPAL_PAY:
                                ccNegativeInfoTv.setText(R.string.history_details_charged_to_opalpay);
                                break;
                            // Unlisted types fall back to the card string with an empty digit
                            // argument.
                            default:
                                ccNegativeInfoTv.setText(getString(R.string.history_details_charged_to_card, ""));
                        }
                    } else {
                        // A named credit card, and a named wallet or generic method, both fill the
                        // card template with the name and the digits. For example, a card named N
                        // with digits 4242 yields the template with N and 4242. Every other named
                        // type uses the name-only template.
                        if(paymentElement.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                            ccNegativeInfoTv.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_charged_to_card_template,
                                    paymentMethodName, !TextUtils.isEmpty(paymentElement.getCardFourDigits()) ? paymentElement.getCardFourDigits() : ""), Collections.singletonList(paymentElement.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_bold));
                        } else if (paymentElement.getPaymentMethodType().equals(PaymentMethodType.WALLET) || paymentElement.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD)){
                            ccNegativeInfoTv.setText(IdFormatter.formatWithTypeface(this, getString(R.string.history_details_charged_to_card_template,
                                    paymentMethodName, !TextUtils.isEmpty(paymentElement.getCardFourDigits()) ? paymentElement.getCardFourDigits() : ""), Collections.singletonList(paymentElement.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_bold));
                        } else
                            ccNegativeInfoTv.setText(getString(R.string.history_details_charged_to_template, paymentMethodName));
                    }
                } else {
                    // With no payment method type at all, the card string is used with empty
                    // digits.
                    ccNegativeInfoTv.setText(getString(R.string.history_details_charged_to_card,""));
                }
                setPaymentContentDescription(ccNegativeValueTv, ccNegativeInfoTv);
            }
        }

        // Credit rows set only the amount text. The info text comes from the layout, and the
        // content description reads it as it stands.
        if (paymentElement.getCreditAmount() != null) {
            if (paymentElement.getCreditAmount() > 0) {
                RelativeLayout creditPositiveContainer = v.findViewById(R.id.hist_details_ride_credit_positive);
                CustomTextView rcPositiveInfoTv = v.findViewById(R.id.history_ride_credit_positive_info_tv);
                CustomTextView rcPositiveValueTv = v.findViewById(R.id.history_ride_credit_positive_value_tv);

                creditPositiveContainer.setVisibility(View.VISIBLE);
                rcPositiveValueTv.setText(paymentElement.getCreditAmountStr());
                setPaymentContentDescription(rcPositiveValueTv, rcPositiveInfoTv);
            } else if (paymentElement.getCreditAmount() < 0) {
                RelativeLayout creditNegativeContainer = v.findViewById(R.id.hist_details_ride_credit_negative);
                CustomTextView rcNegativeInfoTv = v.findViewById(R.id.history_ride_credit_negative_info_tv);
                CustomTextView rcNegativeValueTv = v.findViewById(R.id.history_ride_credit_negative_value_tv);

                creditNegativeContainer.setVisibility(View.VISIBLE);
                rcNegativeValueTv.setText(paymentElement.getCreditAmountStr());
                setPaymentContentDescription(rcNegativeValueTv, rcNegativeInfoTv);
            }
        }

        CustomTextView tvRideCost = v.findViewById(R.id.tvHistoryDetailsTotalValue);
        CustomTextView tvTotal = v.findViewById(R.id.tvHistoryDetailsTotal);
        // The label depends on whether the event is post-ride, while the value next to it comes
        // from getAmountText.
        tvTotal.setText((paymentElement.isPostRide()) ? R.string.history_details_total_post_ride :
                R.string.history_details_total_pre_ride);
        // Passes the paymentEvent field, not paymentElement. Here they are the same object,
        // because bindInfoCard calls this with the field.
        tvRideCost.setText(getAmountText(paymentEvent, historyDetailsElement));
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the info text first and the amount second into the talkback format, and sets the result
     * on the amount view. A screen reader focusing the amount therefore also hears what it was
     * for.
     */
    private void setPaymentContentDescription(CustomTextView paymentInfoAmountTv, CustomTextView paymentInfoTv) {
        paymentInfoAmountTv.setContentDescription(
                getString(R.string.talkback_history_payment, paymentInfoTv.getText(), paymentInfoAmountTv.getText()));
    }

    private View inflateCard(int layoutId) {
        // The inflater takes its context from rootLayout, and rootLayout is passed as the parent
        // so the card gets the right layout params. attachToRoot is false, so bindInfoCard adds
        // the card itself once it is filled.
        LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        return inflater.inflate(layoutId, rootLayout, false);
    }

    @DrawableRes
    private int getEventIconRes() {
        if (paymentEvent != null) {
            // Within RIDE, the checks run in order: a post-ride waived event gets the waived icon
            // even if it also failed. A post-ride event that is not failed gets the recharge icon,
            // and everything else gets the plain ride icon.
            switch (paymentEvent.getPaymentEventType()) {
                case REFUND:
                    return R.drawable.ic_history_refund_credit;
                case RIDE:
                    if (paymentEvent.isPostRide() && paymentEvent.isWaived())
                        return R.drawable.ic_history_waived_ride;
                    else if (paymentEvent.isPostRide() && !paymentEvent.isFailed())
                        return R.drawable.ic_history_recharge;
                    else
                        return R.drawable.ic_history_ride;
                case RIDE_CANCEL:
                    // A cancellation event that is post-ride shares the recharge icon. Otherwise
                    // it shows the cancelled icon.
                    return paymentEvent.isPostRide() ? R.drawable.ic_history_recharge : R.drawable.ic_history_ride_cancelled;
                case RIDE_NO_SHOW:
                    return R.drawable.ic_history_no_show;
                case RIDE_PASSENGER_COUNT_CHANGE:
                    return R.drawable.ic_history_plus_passengers;
                default:
                    return R.drawable.ic_history_ride;
            }
        }

        // Without a payment event, the plain ride icon is used.
        return R.drawable.ic_history_ride;
    }

    @DrawableRes
    private int getPassengersIconRes(@NonNull RideHistoryDetails historyDetailsElement) {
        // Counts 1 to 4 each have their own icon. Any other value, such as 5, or also 0, falls to
        // the four-plus icon.
        switch (historyDetailsElement.getPassengersCount()) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    @Override
    public void onSupportActionClick(@NonNull final SupportAction action) {
        logger.debug("HistorySupport: onSupportActionClick");
        // The sheet is closed before the base handling runs, so it does not stay open once an
        // action is taken.
        if (supportSheet.isOpen())
            supportSheet.close();
        super.onSupportActionClick(action);
    }

    @Override
    protected void onSupportActionExecuted(boolean success) {
        logger.debug("HistorySupport: onSupportActionExecuted, success == " + success);
        // A successful action shows the V mark and hides the issue header and button. A failed one
        // shows the issue controls again.
        updateVMark(success);
    }

    private void updateVMark(boolean show) {
        logger.debug("HistorySupport: show the V mark. show == " + show);
        vMarkImage.setVisibility(show ? View.VISIBLE : View.GONE);
        vMarkText.setVisibility(show ? View.VISIBLE : View.GONE);
        issueHeader.setVisibility(show ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void loadSupportActions(@Nullable PaymentEvent paymentElement) {
        // Credentials are fetched first because their presence is one of the conditions for making
        // the request.
        Optional<AuthCredentials> optionalCredentials = credentialsProvider.getCredentials();

        // Support actions are requested only when the device is connected, a payment event with
        // ride details exists and credentials are available. Otherwise the flow drops straight to
        // e-mail support.
        if (ConnectivityUtils.isConnected(this) && paymentElement != null && paymentElement.getRideHistoryDetails() != null && optionalCredentials.isPresent()) {
            // Shown here and hidden in both onSupportActionsLoaded and onSupportActionsError, so
            // the overlay clears on either outcome.
            progressBar.setVisibility(View.VISIBLE);
            // Uses the same nested ride id that getRideId reports. The lambdas route the response
            // or the error to the two handlers below.
            requestSupportActions(optionalCredentials.get(), paymentElement.getRideHistoryDetails().getRideId(), response -> onSupportActionsLoaded(response), error -> onSupportActionsError(error));
        } else {
            // Without a connection or credentials, fall back to e-mail support
            showSupportIssue(null, issueButton);
            openSupportAction("fallback_email");
        }
    }

    private void onSupportActionsLoaded(GetSupportActionsListResponse response) {
        // Hidden before the response is inspected, so it clears on the fallback path too.
        progressBar.setVisibility(View.GONE);
        logger.error("HistorySupport: response received");
        // A null or empty action list is treated like a failure and falls to e-mail support. A
        // non-empty list opens in the sheet with onSupportActionClick as the handler, which closes
        // the sheet on selection.
        if (response.getActions() != null && !response.getActions().isEmpty()) {
            supportSheet.showActions(response.getActions(), this::onSupportActionClick);
        } else {
            showSupportIssue(null, issueButton);
            openSupportAction("fallback_email");
        }
    }

    /**
     * The error object is not inspected. Every API failure hides the progress overlay and takes
     * the same e-mail fallback as an empty response.
     */
    private void onSupportActionsError(APIError error) {
        logger.error("HistorySupport: get support actions list error");
        progressBar.setVisibility(View.GONE);
        showSupportIssue(null, issueButton);
        openSupportAction("fallback_email");
    }
}
