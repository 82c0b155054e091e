package via.rider.components.verification;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Input of a code of fixed length (an SMS verification code, the code printed under a QR code).
 * Every change is reported to the listener with the code so far and whether it has reached its
 * full length.
 */
public class InputCodeView extends LinearLayout {

    public interface CodeEnteredListener {
        /**
         * complete is true once the code has as many characters as the view expects.
         */
        void onCodeEntered(String code, boolean complete);
    }

    private static final int DEFAULT_CODE_LENGTH = 4;

    private final EditText codeInput;
    private int codeLength = DEFAULT_CODE_LENGTH;
    private boolean numeric = true;
    @Nullable
    private CodeEnteredListener codeEnteredListener;

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        codeInput = new EditText(context);
        codeInput.setGravity(Gravity.CENTER);
        codeInput.setLetterSpacing(0.5f);
        codeInput.setSingleLine(true);
        addView(codeInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeEnteredListener != null) {
                    String code = s.toString();
                    codeEnteredListener.onCodeEntered(code, code.length() == codeLength);
                }
            }
        });
        initInput();
    }

    public void setCodeEnteredListener(@Nullable CodeEnteredListener codeEnteredListener) {
        this.codeEnteredListener = codeEnteredListener;
    }

    /** Sets the code's length and whether it has digits only, and prepares the input for it. */
    public void configure(int codeLength, boolean numeric) {
        this.codeLength = codeLength;
        this.numeric = numeric;
        initInput();
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        initInput();
    }

    /** Applies the length and the keyboard to the input; a longer code already typed is cut. */
    public void initInput() {
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        codeInput.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (codeInput.length() > codeLength) {
            codeInput.setText(codeInput.getText().subSequence(0, codeLength));
        }
    }

    @NonNull
    public String getCode() {
        return codeInput.getText().toString();
    }

    /** Empties the input and lets the rider type the next code (a refused code leaves it disabled). */
    public void clear() {
        codeInput.setText("");
        setEnabled(true);
    }

    /** Empties the input and, when asked, puts the cursor back in it for the next code. */
    public void resetCode(boolean focus) {
        clear();
        if (focus) {
            requestInputFocus();
        }
    }

    /** Puts the cursor in the input and, while the view is on screen, opens the keyboard. */
    public void requestInputFocus() {
        codeInput.requestFocus();
        if (isShown()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        codeInput.setEnabled(enabled);
    }
}
