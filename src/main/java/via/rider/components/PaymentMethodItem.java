package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import hannover.rider.R;

/**
 * A row of the payment methods screen for the app's own ways to pay (ride credit, pass): a title
 * and its value, e.g. the credit balance or the pass's expiry.
 */
public class PaymentMethodItem extends LinearLayout {

    private TextView titleView;
    private TextView textView;

    public PaymentMethodItem(Context context) {
        super(context);
        init(context);
    }

    public PaymentMethodItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaymentMethodItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.payment_method_item, this);
        titleView = findViewById(R.id.tvPaymentMethodItemTitle);
        textView = findViewById(R.id.tvPaymentMethodItemText);
    }

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    public void setText(@Nullable String text) {
        textView.setText(text);
    }
}
