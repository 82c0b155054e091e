/*
 * Inflates the card form, wires one shared text watcher to all four fields and rebuilds a
 * CreditCardFormData from the fields on each change. The listener gets that data, or onCardInvalid
 * when the number holds no digits. A scan fills the fields through setText, which fires the same
 * watcher. Brand and commuter-benefit flag come from the digit-only number, and the current
 * isZipRequired and bin list are read on every rebuild.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;

import io.card.payment.CreditCard;

import via.rider.basiccallbacks.SimpleCallback;
import via.rider.frontend.entity.creditcard.CreditCardType;

/**
 * The card form: number, expiry (MM/YY), security code and, when the method asks for it, the
 * billing zip, with a button to scan the card. Every edit reports the form's data to the card
 * listener, or that it cannot be read yet.
 */
public class CreditCardView extends LinearLayout {

    public interface CardListener {
        void onCardChanged(CreditCardFormData formData);

        void onCardInvalid();
    }

    private EditText cardNumberField;
    private EditText expiryField;
    private EditText cvvField;
    private EditText zipField;
    private View scanCardButton;

    private boolean isZipRequired;
    private List<String> commuterBenefitBins = new ArrayList<>();
    @Nullable
    private CardListener cardListener;
    @Nullable
    private SimpleCallback scanCardClickListener;

    /**
     * Only afterTextChanged acts, so an edit in any field, or a scan writing several fields,
     * rebuilds and reports the whole form once per field change.
     */
    private final TextWatcher fieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyCardChanged();
        }
    };

    public CreditCardView(Context context) {
        super(context);
        init(context);
    }

    public CreditCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The layout must be inflated before the lookups below, or the fields would be null when
        // listeners are attached.
        inflate(context, R.layout.credit_card_view, this);
        cardNumberField = findViewById(R.id.etCardNumber);
        expiryField = findViewById(R.id.etCardExpiry);
        cvvField = findViewById(R.id.etCardCvv);
        zipField = findViewById(R.id.etCardZip);
        scanCardButton = findViewById(R.id.ivScanCard);

        cardNumberField.addTextChangedListener(fieldWatcher);
        expiryField.addTextChangedListener(fieldWatcher);
        cvvField.addTextChangedListener(fieldWatcher);
        zipField.addTextChangedListener(fieldWatcher);
        scanCardButton.setOnClickListener(v -> {
            if (scanCardClickListener != null) {
                scanCardClickListener.onComplete();
            }
        });
        // The zip starts hidden, so getCreditCard passes a null zip and does not require one until
        // setZipRequired(true).
        setZipRequired(false);
    }

    public void setZipRequired(boolean zipRequired) {
        isZipRequired = zipRequired;
        // Hiding the field leaves its text in place, but getCreditCard no longer reads it.
        zipField.setVisibility(zipRequired ? VISIBLE : GONE);
    }

    public void setCommuterBenefitBins(@Nullable List<String> bins) {
        // The caller's list is copied, so later changes to it have no effect; null leaves no bins,
        // so no number counts as commuter benefit.
        commuterBenefitBins = bins != null ? new ArrayList<>(bins) : new ArrayList<>();
    }

    public void setCardFilledListener(@Nullable CardListener listener) {
        cardListener = listener;
    }

    public void setScanCardClickListener(@Nullable SimpleCallback listener) {
        scanCardClickListener = listener;
    }

    public void setOnEditListenerToCvv(@Nullable TextView.OnEditorActionListener listener) {
        cvvField.setOnEditorActionListener(listener);
    }

    public void focusFirstField() {
        cardNumberField.requestFocus();
    }

    /**
     * Fills the form from a card.io scan; the watchers then report the new data.
     */
    public void setScannedCardResults(@Nullable CreditCard card) {
        if (card == null) {
            return;
        }
        if (!TextUtils.isEmpty(card.cardNumber)) {
            cardNumberField.setText(card.cardNumber);
        }
        if (card.expiryMonth > 0 && card.expiryYear > 0) {
            // Example: month 3, year 2027 gives "03/27"; getCreditCard later reads "0327" as month
            // 3 and year 27, which CreditCardFormData turns into 2027.
            expiryField.setText(String.format(java.util.Locale.US, "%02d/%02d", card.expiryMonth, card.expiryYear % 100));
        }
        if (!TextUtils.isEmpty(card.cvv)) {
            cvvField.setText(card.cvv);
        }
        if (!TextUtils.isEmpty(card.postalCode)) {
            zipField.setText(card.postalCode);
        }
    }

    /**
     * The form as typed; an expiry that cannot be read counts as month and year 0 (invalid).
     */
    public CreditCardFormData getCreditCard() {
        // Digits only, so "4111 1111" becomes "41111111" before the brand and bin checks, which
        // rely on it.
        String number = cardNumberField.getText().toString().replaceAll("[^0-9]", "");
        int month = 0;
        int year = 0;
        String expiry = expiryField.getText().toString().replaceAll("[^0-9]", "");
        // MMYY or MMYYYY: "12/2028" becomes "122028", giving month 12 and year 2028; "1/28"
        // becomes "128" and stays 0/0.
        if (expiry.length() == 4 || expiry.length() == 6) {
            month = Integer.parseInt(expiry.substring(0, 2));
            year = Integer.parseInt(expiry.substring(2));
        }
        return new CreditCardFormData(number, month, year, cvvField.getText().toString(),
                isZipRequired ? zipField.getText() : null, isZipRequired,
                cardTypeOf(number), isCommuterBenefit(number));
    }

    private void notifyCardChanged() {
        if (cardListener == null) {
            return;
        }
        CreditCardFormData formData = getCreditCard();
        // A partial or failing number still goes to onCardChanged, so the listener has to check
        // isValid itself.
        if (TextUtils.isEmpty(formData.getCardNumber())) {
            cardListener.onCardInvalid();
        } else {
            cardListener.onCardChanged(formData);
        }
    }

    private boolean isCommuterBenefit(String number) {
        for (String bin : commuterBenefitBins) {
            // Empty bins are skipped because every number starts with an empty string.
            if (!TextUtils.isEmpty(bin) && number.startsWith(bin)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The brand from the number's prefix (IIN ranges of the four brands the app knows).
     */
    private static CreditCardType cardTypeOf(String number) {
        // The caller passes digits only, so the parseInt calls below cannot fail; the length
        // checks keep substring in range. Example: "5" alone is UNKNOWN, and "6011…" has the
        // prefix 60 but still matches DISCOVER.
        if (number.startsWith("4")) {
            return CreditCardType.VISA;
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return CreditCardType.AMEX;
        }
        if (number.length() >= 2) {
            int prefix2 = Integer.parseInt(number.substring(0, 2));
            if (prefix2 >= 51 && prefix2 <= 55) {
                return CreditCardType.MASTERCARD;
            }
            if (prefix2 == 65 || number.startsWith("6011")) {
                return CreditCardType.DISCOVER;
            }
        }
        if (number.length() >= 4) {
            int prefix4 = Integer.parseInt(number.substring(0, 4));
            // Mastercard's 2-series: "2221…" and "2720…" match, while "2721…" falls through to
            // UNKNOWN.
            if (prefix4 >= 2221 && prefix4 <= 2720) {
                return CreditCardType.MASTERCARD;
            }
        }
        return CreditCardType.UNKNOWN;
    }
}
