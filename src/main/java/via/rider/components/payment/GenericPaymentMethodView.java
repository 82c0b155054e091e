/*
 * Builds one GenericFieldView per distinct key in a payment method's dynamic fields, skipping
 * types other than string and numeric, and stacks them in a container. Every input edit re-runs
 * validation, which checks each required field against its minimum length and passes the result to
 * an optional listener. getUpdatedPaymentMethodInfo then copies the original info, attaches the
 * entered values as a list of one-entry key-to-value maps and switches the method and provider
 * types to their server-side values. The info given at construction is read while building the
 * fields, so its dynamic field list must be present.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import via.rider.components.CustomEditText;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.payment.GenericField;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * View that collects the input of the dynamic fields of a generic payment method
 */
public class GenericPaymentMethodView extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(GenericPaymentMethodView.class);

    /**
     * Holds only GenericFieldView children; validation and input collection cast every child to
     * that type.
     */
    protected LinearLayout fieldsContainer;

    protected PaymentMethodInfo paymentMethodInfo;
    @Nullable
    protected ActionCallback<Boolean> fieldsChangeListener;

    /**
     * Shared by all field inputs, so an edit to any one re-validates the whole form.
     */
    protected SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            validateFields();
        }
    };


    public GenericPaymentMethodView(Context context, PaymentMethodInfo paymentMethodInfo) {
        super(context);
        this.paymentMethodInfo = paymentMethodInfo;
        initViews(context);
    }

    /**
     * Validates the required fields and notifies the fields change listener
     *
     * @return a boolean indicates whether the required fields are validated.
     * Returns false if a mandatory field is shorter than its minimum length
     */
    public boolean validateFields() {
        boolean isFieldsValidated = false;
        // With no fields the form counts as valid, for example when every dynamic field had an
        // unsupported type.
        if (fieldsContainer.getChildCount() == 0) {
            isFieldsValidated = true;
        } else {
            // The condition equals i < count. The flag becomes true after each passing field and
            // false with an early exit on the first failing one, so the result is true only if
            // every required field passes.
            for (int i = 0; fieldsContainer.getChildCount() - i > 0; i++) {

                // Optional fields are skipped. A required field fails when its input is shorter
                // than the minimum of the first dynamic field with the same key.
                if (!((GenericFieldView) fieldsContainer.getChildAt(i)).isOptional()
                        && !isLengthValid(((GenericFieldView) fieldsContainer.getChildAt(i)).getFieldInput(), findDynamicField(((GenericFieldView) fieldsContainer.getChildAt(i)).getFieldKey()))) {
                    isFieldsValidated = false;
                    break;
                }
                isFieldsValidated = true;
            }
        }

        // The listener hears every result, including a repeat of the previous one.
        if (fieldsChangeListener != null) {
            fieldsChangeListener.call(isFieldsValidated);
        }
        return isFieldsValidated;
    }


    protected void initViews(Context context) {
        // Must precede the container lookup below, which searches the children inflated here.
        inflate(getContext(), R.layout.generic_payment_input_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        fieldsContainer = findViewById(R.id.llGenericInputFieldsContainer);

        // keep only the first field for each key
        Set<Object> seen = new HashSet<>();
        // seen.add returns false for a key already present, so later duplicates are dropped while
        // source order is kept: keys a, b, a give a, b.
        List<GenericField> fields = paymentMethodInfo.getDynamicFields().stream().filter(e -> seen.add(e.getKey())).collect(Collectors.toList());
        if (fields != null && fields.size() > 0) {
            for (GenericField genericField : fields) {

                // This check is case-sensitive, unlike GenericFieldView's input type choice, so
                // only lower-case "string" and "numeric" get a view.
                if (!isSupportedType(genericField.getGenericFieldType())) {
                    continue;
                }

                FrameLayout genericFieldView = new GenericFieldView(context, genericField);
                // The watcher is attached from here rather than inside GenericFieldView, reaching
                // the input through its layout id.
                CustomEditText inputField = genericFieldView.findViewById(R.id.etGenericInput);
                inputField.addTextChangedListener(textWatcher);
                fieldsContainer.addView(genericFieldView);
            }
        }
    }

    /**
     * Inclusive bound: a minimum of 4 accepts 4 characters and rejects 3.
     */
    protected boolean isLengthValid(String fieldInput, GenericField field) {
        return fieldInput.length() >= field.getMinLength();
    }

    /**
     * Searches the full, unfiltered list and returns the first match, which is the same entry
     * deduplication kept; returns null when no key matches.
     */
    private GenericField findDynamicField(String key) {
        for (GenericField field : paymentMethodInfo.getDynamicFields()) {
            if (Objects.equals(key, field.getKey())) {
                return field;
            }
        }
        return null;
    }

    protected boolean isSupportedType(String genericFieldType) {
        switch (genericFieldType) {
            case "string":
            case "numeric":
                return true;
            default:
                return false;
        }
    }

    /**
     * Focuses the first field view in the container; does nothing when the container is empty.
     */
    public void focusFirstField() {
        if (fieldsContainer.getChildAt(0) != null) {
            fieldsContainer.getChildAt(0).requestFocus();
        }
    }

    /**
     * Each field becomes its own one-entry map in container order: fields card=1234 and pin=99
     * give [{card=1234}, {pin=99}].
     */
    protected ArrayList<Map<String, String>> getDynamicInputFields() {
        ArrayList<Map<String, String>> fieldsList = new ArrayList<>();
        for (int i = 0; fieldsContainer.getChildCount() - i > 0; i++) {
            String key = ((GenericFieldView) fieldsContainer.getChildAt(i)).getFieldKey();
            String value = ((GenericFieldView) fieldsContainer.getChildAt(i)).getFieldInput();
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            fieldsList.add(params);
        }
        return fieldsList;
    }

    public PaymentMethodInfo getUpdatedPaymentMethodInfo() {
        if (paymentMethodInfo != null) {
            // A new object is built so the info held by this view is left unchanged by the setters
            // below.
            PaymentMethodInfo updatedPaymentMethodInfo = new PaymentMethodInfo(paymentMethodInfo.getPaymentMethodType(),
                    paymentMethodInfo.getName(),
                    paymentMethodInfo.getPurchaseLink(),
                    paymentMethodInfo.getPurchaseLinkText(),
                    paymentMethodInfo.isSupportRedeem(),
                    paymentMethodInfo.getPromoCodeFieldPlaceholder(),
                    paymentMethodInfo.isGenericPaymentMethod(),
                    paymentMethodInfo.isGenericNativePaymentMethod(),
                    paymentMethodInfo.getPaymentProviderString(),
                    paymentMethodInfo.isZipRequired(),
                    paymentMethodInfo.getPaymentProviderString(),
                    paymentMethodInfo.getServerPaymentMethodType(),
                    paymentMethodInfo.getDynamicFields(),
                    null,
                    null);
            updatedPaymentMethodInfo.setDynamicInputFields(getDynamicInputFields());
            // Replaces the type passed to the constructor with the server-side type, so the result
            // carries server-side method and provider types.
            updatedPaymentMethodInfo.setPaymentMethodType(paymentMethodInfo.getServerPaymentMethodType());
            updatedPaymentMethodInfo.setPaymentProviderType(paymentMethodInfo.getServerPaymentProviderType());
            logger.error("getUpdatedPaymentMethodInfo()::updatedPaymentMethodInfo" + updatedPaymentMethodInfo);

            return updatedPaymentMethodInfo;
        }

        logger.error("getUpdatedPaymentMethodInfo()::paymentMethodInfo is null");
        // Reached only when paymentMethodInfo is null, so this returns null.
        return paymentMethodInfo;

    }

    public void setGenericFieldsChangeListener(ActionCallback<Boolean> fieldsChangeListener) {
        this.fieldsChangeListener = fieldsChangeListener;
    }

}
