/*
 * Base TextWatcher bound to one EditText, giving subclasses helpers to read, replace, length-limit
 * and place the cursor in its text; each helper does nothing when the field is null, and only
 * onTextChanged is left for subclasses to implement.
 */
package via.rider.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class EditTextWatcher implements TextWatcher {

    private EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    protected String getText() {
        return (editText != null) ? editText.getText().toString() : "";
    }

    protected void setMaxLength(int maxLength) {
        if (editText != null) {
            // The single LengthFilter replaces every filter already set on the field rather than
            // adding to them.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(FilterArray);
        }
    }

    protected void setCursorPosition(int position) {
        if (editText != null) {
            editText.setSelection(position);
        }
    }

    protected void setTextValue(String text) {
        if (editText != null) {
            // setText re-enters this watcher's callbacks if it is registered on the same field.
            editText.setText(text);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
