/*
 * A single titled input field built from a GenericField description: its type picks the keyboard
 * class, its max length caps input, and its placeholder and title fill the hint and label. The
 * title stays visible while the field has focus or holds text, and is made invisible otherwise.
 * When the description is null nothing is inflated and the input and title views stay null.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import hannover.rider.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.GenericField;

public class GenericFieldView extends FrameLayout {

    private final GenericField genericField;

    private CustomEditText inputField;
    private CustomTextView titleView;

    public GenericFieldView(Context context, GenericField genericField) {
        super(context);
        this.genericField = genericField;
        initViews();
    }

    /**
     * Matching is case-insensitive, so "NUMERIC" also gives the number class; any other type falls
     * back to plain text.
     */
    private int inputTypeFor(String genericFieldType) {
        switch (genericFieldType.toLowerCase()) {
            case "numeric":
                return InputType.TYPE_CLASS_NUMBER;
            case "string":
                return InputType.TYPE_CLASS_TEXT;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    private void initViews() {
        if (this.genericField != null) {
            inflate(getContext(), R.layout.view_generic_field, this);
            inputField = findViewById(R.id.etGenericInput);
            titleView = findViewById(R.id.tvGenericFieldTitle);
            inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // INVISIBLE rather than GONE keeps the title's space, so the input does not
                    // shift when the label reappears.
                    if (!hasFocus && TextUtils.isEmpty(inputField.getText())) {
                        titleView.setVisibility(INVISIBLE);
                    } else {
                        titleView.setVisibility(VISIBLE);
                    }
                }
            });
            inputField.setInputType(inputTypeFor(genericField.getGenericFieldType()));
            // Sets a single length cap as the field's filters; with a max length of 10, input
            // stops after 10 characters.
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(genericField.getMaxLength())});
            inputField.setHint(genericField.getGenericFieldPlaceholder());
            titleView.setText(genericField.getGenericFieldTitle());
        }
    }

    /**
     * A minimum length of zero is read as optional; any positive minimum makes the field required.
     */
    public boolean isOptional() {
        return genericField.getMinLength() == 0;
    }

    public String getFieldInput() {
        return inputField.getText().toString();
    }

    public String getFieldKey() {
        return genericField.getKey();
    }

    /**
     * Reads the label as currently shown, which is the description's title set at construction.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

}
