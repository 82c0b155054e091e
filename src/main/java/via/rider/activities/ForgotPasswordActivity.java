/*
 * Collects a phone number and sends a password reset request for it, in E.164 form, built from the
 * selected country's dialing code plus the typed digits. onCreate wires the Saripaar validator and
 * then the views. The send button runs validation: success checks connectivity and sends the
 * request, and failure shows the rule's message. The selected country starts from configuration
 * and can be changed through CountrySearchActivity in onActivityResult. It is stored as the tag of
 * the code view and decides which formatter watches the field. A successful request shows the
 * server message and then finishes with RESULT_OK and an SMS-sent flag; errors show dialogs that
 * make the button clickable again.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import hannover.rider.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.error.IncorrectIdentificationDetailsError;
import via.rider.frontend.request.ForgotPasswordRequest;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.IlPhoneFormatter;
import via.rider.util.UsPhoneFormatter;
import via.rider.managers.ConfigManager;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.DialogUtils;

/**
 * Forgot Password screen where the user requests a password reset for a phone number.
 */
public class ForgotPasswordActivity extends ToolbarActivity implements Validator.ValidationListener, View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(ForgotPasswordActivity.class);

    /**
     * Key of the boolean extra put into the result intent on success, so the caller can tell that
     * an SMS was sent.
     */
    private static final String EXTRA_SMS_SENT = "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT";
    /**
     * Request code for the country search screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_COUNTRY_SEARCH = 2;
    /**
     * Text watchers that stay attached to the phone field only while the US or IL country is
     * selected; applyCountry adds and removes them.
     */
    private UsPhoneFormatter usPhoneNumberTextFieldFormatter;
    private IlPhoneFormatter ilPhoneNumberTextFieldFormatter;

    /**
     * Saripaar checks this field as required when validator.validate() runs; a failure arrives in
     * onValidationFailed with this view and rule.
     */
    @Required(order = 1, messageResId = R.string.error_field_required)
    private CustomEditText phoneInput;
    private View progressLayout;
    private CustomTextView sendButton;
    private Validator validator;

    private CustomTextView phoneLabel;
    private CustomTextView phoneCodeView;
    private ImageView flagView;

    @Override
    public int getLayoutResId() {
        return R.layout.forgot_password;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeContentDescriptionResId() {
        return R.string.talkback_back_to_login;
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The validator reads this activity's annotated fields, so phoneInput must be assigned by
        // initViews before validate() is called.
        validator = new Validator(this);
        validator.setValidationListener(this);

        initViews();
    }

    private void initViews() {
        // Runs first so sendButton is assigned before the phone field's text watcher, which
        // dereferences it, can fire.
        initSendButton();
        initPhoneFields();
        initProgressView();
    }

    private void initProgressView() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    private void initPhoneFields() {
        flagView = findViewById(R.id.ivCountryCode);
        findViewById(R.id.llCountryCode).setOnClickListener(this);

        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        phoneInput = findViewById(R.id.cell_phone);
        // Enables the send button exactly when the field holds at least one character, and sets a
        // matching talkback description each time.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isValidInput = phoneInput.length() > 0;
                sendButton.setContentDescription(getString(isValidInput ?
                        R.string.talkback_forgot_pwd_send_btn_enabled :
                        R.string.talkback_forgot_pwd_send_btn_disabled));
                sendButton.setEnabled(isValidInput);
            }
        });

        phoneInput.setOnFocusChangeListener(
                (view, hasFocus) -> onPhoneFocusChanged(view, hasFocus));

        usPhoneNumberTextFieldFormatter = new UsPhoneFormatter(phoneInput);
        ilPhoneNumberTextFieldFormatter = new IlPhoneFormatter(phoneInput);
        phoneCodeView = findViewById(R.id.country_phone_code);

        // Starts with the configured country; this also sets phoneCodeView's tag, which onClick
        // later hands to the country search.
        applyCountry(ConfigManager.LocationManagerConfig.getCountry());

        focusPhoneAndShowKeyboard();
    }

    private void initSendButton() {
        sendButton = findViewById(R.id.toolbar_button);
        sendButton.setText(getString(R.string.forgot_password_send));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);

        // The send button must be enabled only after there is text in the phone field
        sendButton.setEnabled(false);
    }

    /**
     * The view and hasFocus arguments are not read; the field's own text and focus decide. The
     * label is shown while there is text or focus, and INVISIBLE keeps its space in the layout.
     */
    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        phoneInput.setHint(getString(R.string.profile_phone_number));
        phoneLabel.setVisibility(phoneInput.getText().length() > 0 || phoneInput.hasFocus() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results go straight to super with nothing changed.
        if (requestCode == REQUEST_COUNTRY_SEARCH && resultCode == RESULT_OK) {
            // If the user chose a country, update the country code accordingly.
            KeyboardUtils.showKeyboard(this);
            // The search screen returns the chosen Country under this key; a null value keeps the
            // current country.
            Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (selectedCountry != null) {
                applyCountry(selectedCountry);
            }
            phoneInput.requestFocus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_button:
                // Made unclickable to block repeat sends. It becomes clickable again on validation
                // failure and in each dialog callback that follows the request.
                sendButton.setClickable(false);
                onClickResetPassword(view);
                break;
            case R.id.llCountryCode:
                Intent intent = new Intent(this, CountrySearchActivity.class);
                intent.putExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", true);
                // Passes the current country, read from the tag set in applyCountry, so the search
                // screen knows the starting choice.
                intent.putExtra("original.country.extra", ((Country) phoneCodeView.getTag()));
                launchActivityForResult(intent, REQUEST_COUNTRY_SEARCH);
                break;
            default:
                break;
        }
    }


    /**
     * Handler for the "Send" button.
     *
     * @param view Not used.
     */
    public void onClickResetPassword(View view) {
        KeyboardUtils.hideKeyboard(this);
        // The result arrives through onValidationSucceeded or onValidationFailed.
        validator.validate();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The home arrow finishes without setting a result, so the caller gets no SMS-sent
            // flag.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationSucceeded() {
        if (!ConnectivityUtils.isConnected(this)) {
            // When offline no request is sent; confirming the dialog only restores the button and
            // keyboard through onRetryDialogConfirmed.
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> onRetryDialogConfirmed(dialog, which));
        } else {
            // Example: if the code view shows "+1" and the field holds "5551234567", the string
            // handed to formatE164 is "+15551234567".
            String phoneCode = phoneCodeView.getText() + phoneInput.getText().toString();
            String phoneNumber = PhoneNumberUtils.formatE164(phoneCode);
            // The overlay stays visible until one of the two listeners hides it.
            progressLayout.setVisibility(View.VISIBLE);
            (new ForgotPasswordRequest(null, phoneNumber, getClientInfo(),
                    getCityId(), new ResetResponseListener(this),
                    new ResetErrorListener(this))).send();
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Restored so the user can correct the input and send again.
        sendButton.setClickable(true);
        String message = failedRule.getFailureMessage();
        // An EditText gets focus and an inline error; any other view gets a short toast.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inner class, so it reaches the activity's views and can finish it; the stored activity is
     * used only as the dialog context.
     */
    private class ResetResponseListener implements ResponseListener<ForgotPasswordResponse> {
        private Activity activity;

        private ResetResponseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(ForgotPasswordResponse response) {
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showMessageDialog(activity, response.getMessage(),
                    (dialog, which) -> finishWithSmsSent(dialog, which));
        }

        /**
         * Runs when the message dialog's button is pressed; it sets RESULT_OK with the SMS-sent
         * extra before finishing, so the caller receives the flag.
         */
        private void finishWithSmsSent(DialogInterface dialog, int which) {
            sendButton.setClickable(true);
            // Prepare the activity result and pass back the information that the SMS was sent
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SMS_SENT, true);
            setResult(RESULT_OK, intent);

            KeyboardUtils.hideKeyboard(ForgotPasswordActivity.this);
            finish();
        }
    }

    /**
     * Inner class handling request failures; each branch hides the overlay and ends with a dialog
     * whose callback makes the button clickable again.
     */
    private class ResetErrorListener implements ErrorListener {
        private Activity activity;

        private ResetErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            // Hidden before branching, so no error type leaves the overlay up.
            progressLayout.setVisibility(View.GONE);
            try {
                // The error is rethrown to branch on its runtime type. An identification error
                // clears the field for re-entry, and any other API error goes to showErrorDialog.
                throw error;
            } catch (final IncorrectIdentificationDetailsError e) {
                // Rejected identification details: the dialog's button calls onErrorRetry, which
                // clears the field for a new number.
                showErrorDialog(e.getMessage());
            } catch (APIError e) {
                // Any other API error uses the activity's shared error dialog; dismissing it keeps
                // the typed number.
                ForgotPasswordActivity.this.showErrorDialog(e, (dialog, which) -> onErrorDismiss(dialog, which));
            }
        }

        private void showErrorDialog(String message) {
            DialogUtils.showMessageDialog(activity, message,
                    (dialog, which) -> onErrorRetry(dialog, which));
        }

        private void onErrorRetry(DialogInterface dialog, int which) {
            sendButton.setClickable(true);
            // The number was rejected, so the field is emptied; the watcher then disables the send
            // button.
            phoneInput.setText("");
            phoneInput.requestFocus();
            KeyboardUtils.forceShowKeyboard(phoneInput, ForgotPasswordActivity.this);
        }

        private void onErrorDismiss(DialogInterface dialog, int which) {
            sendButton.setClickable(true);
            KeyboardUtils.forceShowKeyboard(phoneInput, ForgotPasswordActivity.this);
        }
    }

    /**
     * Confirming the no-connection dialog does not resend; the user must press send again.
     */
    private void onRetryDialogConfirmed(DialogInterface dialog, int which) {
        sendButton.setClickable(true);
        phoneInput.requestFocus();
        KeyboardUtils.forceShowKeyboard(phoneInput, ForgotPasswordActivity.this);
    }

    /**
     * Caps input at 20 characters, picks the formatter and records the country. Each formatter is
     * removed before being added, so choosing the same country twice does not attach it twice, and
     * at most one of the two is attached at a time. Example: choosing IL while US is active
     * removes the US watcher and adds the IL one.
     */
    private void applyCountry(Country selectedCountry) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(20);
        // Replaces any filters already set on the field with this single length filter.
        phoneInput.setFilters(FilterArray);

        if (selectedCountry.getFlagResId() == R.mipmap.us_flag) {
            phoneInput.removeTextChangedListener(usPhoneNumberTextFieldFormatter);
            phoneInput.addTextChangedListener(usPhoneNumberTextFieldFormatter);
        } else {
            phoneInput.removeTextChangedListener(usPhoneNumberTextFieldFormatter);
        }

        if (selectedCountry.getFlagResId() == R.mipmap.il_flag) {
            phoneInput.removeTextChangedListener(ilPhoneNumberTextFieldFormatter);
            phoneInput.addTextChangedListener(ilPhoneNumberTextFieldFormatter);
        } else {
            phoneInput.removeTextChangedListener(ilPhoneNumberTextFieldFormatter);
        }

        phoneCodeView.setText(selectedCountry.getPhoneCode());
        // The Country object is kept as the tag so onClick can pass it to the country search.
        phoneCodeView.setTag(selectedCountry);
        flagView.setImageResource(selectedCountry.getFlagResId());
    }

    private void focusPhoneAndShowKeyboard() {
        phoneInput.requestFocus();
        // Asks the window to show the soft keyboard when the field has focus, and to resize the
        // layout around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
