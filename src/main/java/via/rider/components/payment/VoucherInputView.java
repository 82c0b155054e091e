/*
 * A vertical voucher-code form with a code input and a purchase link, inflated in the
 * four-argument constructor that the shorter constructors chain into. Every text change passes the
 * full current code to an optional listener. setPaymentMethodInfo decides whether the purchase
 * link is shown and stores the info that later link clicks read the link from. Callers supply
 * their own handlers for editor actions and link clicks.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.SingleClickListener;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.statemachine.utils.ActionCallback;

/**
 * View for entering a voucher code
 */
public class VoucherInputView extends LinearLayout {

    private CustomEditText codeField;
    private CustomTextView purchaseLinkView;

    /**
     * Receives the whole current text on each change, not just the changed part.
     */
    @Nullable
    private ActionCallback<String> codeChangeListener;

    /**
     * Read at click time, so a click after a later setPaymentMethodInfo reports the newest stored
     * link.
     */
    private PaymentMethodInfo paymentMethodInfo;

    public VoucherInputView(Context context) {
        this(context, null);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes, so no default style resource is applied.
        this(context, attrs, defStyleAttr, 0);
    }

    public VoucherInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument LinearLayout constructor needs API level 21 or higher.
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.voucher_input_code_layout, this);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        codeField = findViewById(R.id.etVoucherInput);
        ImageView scissorsView = findViewById(R.id.ivVoucherScissors);
        purchaseLinkView = findViewById(R.id.tvGoToVoucherPurchase);

        codeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeChangeListener != null) {
                    codeChangeListener.call(s.toString());
                }
            }
        });
    }

    public void focusCodeField() {
        codeField.requestFocus();
    }

    public VoucherInputView setPaymentMethodInfo(@Nullable PaymentMethodInfo paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;

        // The link is shown only when both a link and its text exist; a null info or either value
        // empty hides it with GONE, freeing its space.
        if (paymentMethodInfo == null || TextUtils.isEmpty(paymentMethodInfo.getPurchaseLink()) || TextUtils.isEmpty(paymentMethodInfo.getPurchaseLinkText())) {
            purchaseLinkView.setVisibility(GONE);
        } else {
            purchaseLinkView.setText(paymentMethodInfo.getPurchaseLinkText());
            purchaseLinkView.setVisibility(VISIBLE);
        }

        if (paymentMethodInfo != null && !TextUtils.isEmpty(paymentMethodInfo.getPromoCodeFieldPlaceholder())) {
        }
        // Returns this view for chaining.
        return this;
    }

    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    public String getVoucherCode() {
        return codeField.getText().toString();
    }

    public void setCodeChangeListener(@Nullable ActionCallback<String> codeChangeListener) {
        this.codeChangeListener = codeChangeListener;
    }

    public void setOnEditorActionListener(@Nullable TextView.OnEditorActionListener l) {
        codeField.setOnEditorActionListener(l);
    }

    /**
     * Setting the text fires the watcher, so the code listener is notified as for typed input.
     */
    public void setVoucherCode(String code) {
        codeField.setText(code);
    }

    public void setVoucherLinkClickListener(@Nullable ActionCallback<String> linkClickListener) {
        // Each call replaces the previous click handler; a null listener leaves a handler that
        // does nothing.
        purchaseLinkView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (linkClickListener != null) {
                    // With no stored info, the listener gets an empty string rather than null.
                    linkClickListener.call(paymentMethodInfo != null ? paymentMethodInfo.getPurchaseLink() : "");
                }
            }
        });

    }
}
