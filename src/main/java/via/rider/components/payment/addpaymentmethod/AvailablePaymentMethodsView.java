/*
 * Inflates a layout holding a methods container and a save button, and fills the container in
 * showPaymentMethods with one inflated row per PaymentMethodInfo, each with a hidden frame for its
 * input. createInputView decides from the method type which input, if any, goes in the frame, and
 * keeps a reference to it so the screen can read what was entered through the getters. The rows
 * and inputs lists are parallel and are used to clear the selection, while selectedMethod holds
 * the picked method by identity. The save button starts disabled and only the caller enables it,
 * through setSaveButtonEnabled.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hannover.rider.R;

import via.rider.components.payment.BankTransferView;
import via.rider.components.payment.GenericPaymentMethodView;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.WalletInputView;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * The payment methods the rider can add, one row each, with the save button below. A row's input
 * (card form, voucher code, bank account, wallet or generic fields) shows while the row is
 * selected; methods without input have none. Tapping a row selects it (tapping it again deselects
 * it), and the listener is told either way.
 */
public class AvailablePaymentMethodsView extends LinearLayout {

    /**
     * Assigned in init from the inflated layout, so set once construction ends.
     */
    private LinearLayout methodsContainer;
    private TextView saveButton;

    @Nullable
    private AddPaymentMethodListener listener;
    /**
     * rows.get(i) and inputs.get(i) belong to the same method; both are appended together in
     * showPaymentMethods.
     */
    private final List<View> rows = new ArrayList<>();
    private final List<View> inputs = new ArrayList<>();
    @Nullable
    private PaymentMethodInfo selectedMethod;

    /**
     * Each of these holds the view made for the latest method of its kind in the list, or null
     * when none was made.
     */
    @Nullable
    private CreditCardView creditCardView;
    @Nullable
    private VoucherInputView voucherView;
    @Nullable
    private BankTransferView bankInfoInputView;
    @Nullable
    private WalletInputView walletInputView;
    /**
     * Keyed by the server payment method type, not by the type the switch in createInputView
     * tests.
     */
    private final Map<PaymentMethodType, GenericPaymentMethodView> genericViews = new HashMap<>();

    public AvailablePaymentMethodsView(Context context) {
        super(context);
        init(context);
    }

    public AvailablePaymentMethodsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvailablePaymentMethodsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children directly to it.
        inflate(context, R.layout.available_payment_methods_view, this);
        methodsContainer = findViewById(R.id.llAvailablePaymentMethods);
        saveButton = findViewById(R.id.btnSavePaymentMethod);
        saveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSaveBilling(v);
            }
        });
        // Saving starts disabled until the caller decides the input allows it.
        setSaveButtonEnabled(false);
    }

    /**
     * Replaces the rows with one per method; nothing is selected afterwards.
     *
     * @param userFullName put in the bank account holder field.
     */
    public void showPaymentMethods(@NonNull List<PaymentMethodInfo> paymentMethods, @Nullable AddPaymentMethodListener listener,
                                   @Nullable String userFullName) {
        // The listener is replaced on every call; null means selection and save taps reach nobody.
        this.listener = listener;
        methodsContainer.removeAllViews();
        rows.clear();
        inputs.clear();
        genericViews.clear();
        // Resetting the references keeps the getters from returning views of an earlier list.
        creditCardView = null;
        voucherView = null;
        bankInfoInputView = null;
        walletInputView = null;
        selectedMethod = null;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PaymentMethodInfo info : paymentMethods) {
            View row = inflater.inflate(R.layout.item_available_payment_method, methodsContainer, false);
            ((TextView) row.findViewById(R.id.tvPaymentMethodName)).setText(info.getName());
            ViewGroup inputContainer = row.findViewById(R.id.flPaymentMethodInput);
            View input = createInputView(info, userFullName);
            if (input != null) {
                inputContainer.addView(input);
            }
            // Every input frame starts hidden; only the selected row's frame is shown.
            inputContainer.setVisibility(GONE);
            // Only the name text is the tap target, not the whole row.
            row.findViewById(R.id.tvPaymentMethodName).setOnClickListener(v -> onRowClicked(info, row, inputContainer));
            rows.add(row);
            inputs.add(inputContainer);
            methodsContainer.addView(row);
        }
        setSaveButtonEnabled(false);
    }

    @Nullable
    private View createInputView(@NonNull PaymentMethodInfo info, @Nullable String userFullName) {
        PaymentMethodType type = info.getPaymentMethodType();
        // A method without a type gets no input.
        if (type == null) {
            return null;
        }
        switch (type) {
            case CREDIT_CARD:
                creditCardView = new CreditCardView(getContext());
                creditCardView.setZipRequired(info.isZipRequired());
                return creditCardView;
            case VOUCHER:
                voucherView = new VoucherInputView(getContext()).setPaymentMethodInfo(info);
                return voucherView;
            case SEPA:
                bankInfoInputView = new BankTransferView(getContext());
                bankInfoInputView.setName(userFullName);
                return bankInfoInputView;
            case WALLET:
                // A wallet of the generic wallet provider with dynamic fields gets a
                // WalletInputView; any other wallet falls back to the generic view, which itself
                // needs dynamic fields.
                if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET && hasDynamicFields(info)) {
                    walletInputView = new WalletInputView(getContext(), info);
                    return walletInputView;
                }
                return createGenericView(info);
            case GENERIC_PAYMENT_METHOD:
                return createGenericView(info);
            default:
                return null;
        }
    }

    @Nullable
    private View createGenericView(@NonNull PaymentMethodInfo info) {
        if (!hasDynamicFields(info)) {
            return null;
        }
        GenericPaymentMethodView view = new GenericPaymentMethodView(getContext(), info);
        // A second method with the same server type replaces the earlier entry in the map.
        genericViews.put(info.getServerPaymentMethodType(), view);
        return view;
    }

    private static boolean hasDynamicFields(@NonNull PaymentMethodInfo info) {
        // A null or empty list counts as having no fields.
        return info.getDynamicFields() != null && !info.getDynamicFields().isEmpty();
    }

    private void onRowClicked(@NonNull PaymentMethodInfo info, View row, View inputContainer) {
        // Selection compares by identity. Example: with A selected, tapping A gives false
        // (deselect) and tapping B gives true (select B).
        boolean isActive = selectedMethod != info;
        // Everything is cleared first, so at most one row is selected and one input shown.
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setSelected(false);
            inputs.get(i).setVisibility(GONE);
        }
        if (isActive) {
            selectedMethod = info;
            row.setSelected(true);
            // Methods without an input view do not show an empty frame.
            if (((ViewGroup) inputContainer).getChildCount() > 0) {
                inputContainer.setVisibility(VISIBLE);
            }
        } else {
            selectedMethod = null;
        }
        if (listener != null) {
            // The listener is told on both selecting and deselecting.
            listener.onPaymentMethodSelected(info, isActive);
        }
    }

    public void setSaveButtonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        // The dimmed alpha shows the disabled state on the button.
        saveButton.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setSaveButtonClickable(boolean clickable) {
        // Clickable is set apart from enabled, so a button can look enabled yet ignore taps.
        saveButton.setClickable(clickable);
    }

    public void setSaveButtonContentDescription(@StringRes int descriptionId) {
        saveButton.setContentDescription(getContext().getString(descriptionId));
    }

    /**
     * A method is selected and its input allows saving.
     */
    public boolean isReadyToSave() {
        // True only once the caller has enabled the save button while a method is selected.
        return selectedMethod != null && saveButton.isEnabled();
    }

    @Nullable
    public CreditCardView getCreditCardView() {
        return creditCardView;
    }

    @Nullable
    public VoucherInputView getVoucherView() {
        return voucherView;
    }

    @Nullable
    public BankTransferView getBankInfoInputView() {
        return bankInfoInputView;
    }

    @Nullable
    public WalletInputView getWalletInputView() {
        return walletInputView;
    }

    @Nullable
    public GenericPaymentMethodView findGenericPaymentMethodView(@Nullable PaymentMethodType serverPaymentMethodType) {
        // Returns null when no generic view was built for that type.
        return genericViews.get(serverPaymentMethodType);
    }
}
