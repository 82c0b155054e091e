/*
 * A white, vertically padded form with an IBAN field and a name field, inflated from a layout
 * resource when constructed. One text watcher is shared by both fields, so an edit to either one
 * reports through the filled callback whether both now hold text; nothing is reported until a
 * callback is set. The entered values are read back as plain strings or wrapped together in a
 * BankTransferInfo.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.components.CustomEditText;
import via.rider.components.SimpleTextWatcher;
import via.statemachine.utils.ActionCallback;
import via.rider.model.payments.BankTransferInfo;

public class BankTransferView extends RelativeLayout {

    private CustomEditText ibanField;
    private CustomEditText nameField;
    /**
     * Receives true only when both fields are non-empty; while null, edits are not reported.
     */
    private ActionCallback<Boolean> bankInfoFilledCallback;

    /**
     * One watcher instance serves both fields, so it cannot tell which field changed and re-checks
     * both on each edit.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            notifyFilledChanged();
        }
    };

    public BankTransferView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    /**
     * Sends the combined state, not the changed field: an IBAN of "DE12" with an empty name sends
     * false, and typing one name character then sends true.
     */
    private void notifyFilledChanged() {
        if (bankInfoFilledCallback != null) {
            bankInfoFilledCallback.call(!TextUtils.isEmpty(ibanField.getText().toString()) && !TextUtils.isEmpty(nameField.getText().toString()));
        }
    }

    /**
     * Must run before any other method, since every accessor dereferences the two fields looked up
     * here.
     */
    private void init(Context context,
                      @Nullable AttributeSet attrs,
                      int defStyleAttr,
                      int defStyleRes) {

        inflate(context, R.layout.bank_transfer_custom_view, this);

        ibanField = findViewById(R.id.iban);
        nameField = findViewById(R.id.name);

        ibanField.addTextChangedListener(textWatcher);
        nameField.addTextChangedListener(textWatcher);

        setBackgroundResource(R.color.white);
        // The same dimension is used for top and bottom padding; left and right stay zero.
        int padding_small = getResources().getDimensionPixelSize(R.dimen.add_payment_method_default_padding);
        this.setPadding(0, padding_small, 0, padding_small);

    }

    /**
     * Setting the text fires the shared watcher, so a set callback is notified just as for a typed
     * edit. Returns this view, typed as View, for chaining.
     */
    public View setName(String name) {
        nameField.setText(name);
        return this;
    }

    public void requestIbanFocus() {
        ibanField.requestFocus();
    }

    public String getIban() {
        return ibanField.getText().toString();
    }

    public String getName() {
        return nameField.getText().toString();
    }

    public BankTransferInfo getPaymentMethodInfo() {
        return new BankTransferInfo(getIban(), getName());
    }

    /**
     * Replaces any earlier callback; it is not called right away, only on the next text change.
     */
    public void setBankInfoFilledListener(ActionCallback<Boolean> bankInfoFilledCallback) {
        this.bankInfoFilledCallback = bankInfoFilledCallback;
    }
}
