package via.rider.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

/**
 * Base of the login screens: a toolbar screen whose layout, toolbar and navigation icon the
 * subclass names, and which can offer the rider's e-mail addresses as a hint (Smart Lock) once.
 */
public abstract class BaseLoginActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseLoginActivity.class);

    private static final int REQUEST_CODE_EMAIL_HINT = 1001;

    private boolean emailHintRequested = false;

    @LayoutRes
    public int getLayoutRes() {
        return 0;
    }

    @IdRes
    public int getToolbarId() {
        return 0;
    }

    @DrawableRes
    protected int getNavigationIconRes() {
        return super.getHomeIconResource();
    }

    @StringRes
    protected int getNavigationDescriptionRes() {
        return super.getHomeContentDescriptionResId();
    }

    @Override
    public int getLayoutResId() {
        return getLayoutRes();
    }

    @Override
    public int getToolbarResId() {
        return getToolbarId();
    }

    @Override
    protected int getHomeIconResource() {
        return getNavigationIconRes();
    }

    @Override
    protected int getHomeContentDescriptionResId() {
        return getNavigationDescriptionRes();
    }

    /**
     * The hint picker is offered once per screen.
     */
    protected boolean shouldRequestEmailHint() {
        return !emailHintRequested;
    }

    /**
     * Opens the picker of the device's e-mail accounts; the choice arrives in
     * {@link #onCredentialRetrieved(Credential)}.
     */
    protected void requestEmailHint() {
        if (!shouldRequestEmailHint()) {
            return;
        }
        emailHintRequested = true;
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setEmailAddressIdentifierSupported(true)
                .build();
        try {
            PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
            startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE_EMAIL_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            logger.warning("could not start the e-mail hint picker: " + e);
        }
    }

    /**
     * Called with the account the rider picked, or null when the picker was cancelled.
     */
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        logger.debug("credential retrieved: " + (credential != null));
    }

    /**
     * While the hint picker is to be offered, focusing the field opens the picker instead of the
     * soft keyboard.
     */
    protected void setShowSoftInputOnFocus(boolean show, @Nullable EditText field) {
        if (field != null) {
            field.setShowSoftInputOnFocus(show);
        }
    }

    /**
     * The input's text as typed (not trimmed); empty when it has none.
     */
    protected String getInputText(@Nullable EditText input) {
        return input != null && input.getText() != null ? input.getText().toString() : "";
    }

    /**
     * Unlocked inputs show the soft keyboard when focused. Locked ones don't, so that a tap can
     * offer the e-mail hint picker first (see {@link #showKeyboardForInput()}).
     */
    protected void setInputsEnabled(boolean enabled, EditText... inputs) {
        for (EditText input : inputs) {
            setShowSoftInputOnFocus(enabled, input);
        }
    }

    /**
     * For a focused input that doesn't show the keyboard by itself: offers the e-mail hint picker
     * while it is to be offered, else brings up the keyboard for the focused input.
     */
    protected void showKeyboardForInput() {
        if (shouldRequestEmailHint()) {
            requestEmailHint();
            return;
        }
        View focused = getCurrentFocus();
        if (focused instanceof EditText) {
            KeyboardUtils.forceShowKeyboard((EditText) focused, this);
        }
    }

    /**
     * Moves the focus to the input after the delay (once the layout has settled), the cursor at
     * the end of its text.
     */
    protected void focusWithDelay(@Nullable final EditText input, int delayMillis) {
        if (input == null) {
            return;
        }
        input.postDelayed(() -> {
            input.requestFocus();
            input.setSelection(getInputText(input).length());
        }, delayMillis);
    }

    /**
     * Shows the panel about the account the form is for.
     */
    protected void showAccountInfo(@Nullable LinearLayout accountInfoLayout) {
        if (accountInfoLayout != null) {
            accountInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A field the rider may not change: touching it shows why instead of editing or opening it.
     */
    protected void setupTouchListener(@Nullable View view, @Nullable final String explanation) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && !TextUtils.isEmpty(explanation)) {
                DialogUtils.showMessageDialog(this, explanation, null);
            }
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EMAIL_HINT) {
            Credential credential = (resultCode == RESULT_OK && data != null)
                    ? data.getParcelableExtra(Credential.EXTRA_KEY) : null;
            onCredentialRetrieved(credential);
        }
    }
}
