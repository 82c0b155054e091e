package via.rider.components;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher whose callbacks do nothing unless overridden, so users override only the one they need. */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not needed by default
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not needed by default
    }

    @Override
    public void afterTextChanged(Editable s) {
        // not needed by default
    }
}
