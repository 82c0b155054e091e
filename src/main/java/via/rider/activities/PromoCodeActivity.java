/*
 * Screen where the rider types a promo code, which can be prefilled from the "promo_code" intent
 * extra. A text watcher keeps the toolbar Done button enabled only while there is text or a
 * prefilled code. Tapping Done returns the typed text as the result with RESULT_OK and closes the
 * screen.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.ResponseManager;

public class PromoCodeActivity extends ToolbarActivity implements View.OnClickListener {

    private CustomEditText promoCodeEditText;
    private CustomTextView doneButton;
    private CustomTextView toolbarTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_promo_code;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Back arrow as the toolbar's home icon.
     */
    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    private boolean hasPromoCodeExtra() {
        // True only for a non-null intent whose extra is non-empty.
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("promo_code"));
    }

    private void updateSubmitButton(boolean shouldEnable) {
        doneButton.setEnabled(shouldEnable);
        doneButton.setTextColor(ContextCompat.getColor(this, shouldEnable ? R.color.color_grey100 : R.color.color_grey60));
        doneButton.setContentDescription(getString(shouldEnable ? R.string.talkback_promo_code_btn_enabled : R.string.talkback_promo_code_btn_disabled));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promoCodeEditText = findViewById(R.id.promo_code_et);
        doneButton = findViewById(R.id.toolbarDone);
        doneButton.setOnClickListener(this);

        // On API levels up to JELLY_BEAN, a talkback description is set directly on the field.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            promoCodeEditText.setContentDescription(getResources().getString(R.string.talkback_promo_code));
        }

        // The watcher is registered before the prefill below, so setText also triggers it. Because
        // the extra check is OR-ed in, a screen opened with a code keeps Done enabled even after
        // the field is cleared.
        promoCodeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean isTextNotEmpty = !TextUtils.isEmpty(s) || hasPromoCodeExtra();
                updateSubmitButton(isTextNotEmpty);
            }
        });

        // toolbar comes from ToolbarActivity; the layout's title is replaced only when the session
        // has a non-empty promo code title.
        if (toolbar != null) {
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            ViaRiderApplication myApp = ViaRiderApplication.getInstance();
            ResponseManager sessionManager = myApp.getSessionManager();
            if (!TextUtils.isEmpty(sessionManager.getPromoCodeTitle())) {
                toolbarTitle.setText(sessionManager.getPromoCodeTitle());
            }
        }

        if (hasPromoCodeExtra()) {
            String promoCode = getIntent().getStringExtra("promo_code");
            promoCodeEditText.setText(promoCode);
            // The cursor is put after the last character; for example "SAVE10" gives selection 6.
            promoCodeEditText.setSelection(promoCode.length());
            updateSubmitButton(true);
        } else {
            // Without an extra the field starts empty, so Done starts disabled.
            updateSubmitButton(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbarDone) {
            Intent response = new Intent();
            // The caller reads the code under this key; an empty string can't arrive here because
            // Done is disabled while the field is empty and there is no extra.
            response.putExtra("PromoCodeActivity.PROMOCODE.EXTRA", promoCodeEditText.getText().toString());
            setResult(RESULT_OK, response);
            KeyboardUtils.hideKeyboard(this);
            finish();
        }
    }
}
