/*
 * Collects the current password and the new one typed twice, enabling the toolbar save button only
 * while all three fields hold text. Saving first checks that the two new entries match and that
 * the device is online, then shows the progress view and sends ChangePasswordRequest with the
 * current and new passwords. Success shows a message whose button sets RESULT_OK and closes the
 * screen; a failure shows the server's error and leaves the form for another try.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import hannover.rider.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

/**
 * Lets the signed-in rider change the password: the current one (after a reset, the one that
 * came by SMS) and the new one typed twice. The server's answer closes the screen.
 */
public class ChangePasswordActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(ChangePasswordActivity.class);

    /**
     * Set by the launcher after a password reset; it only swaps the hint of the current-password
     * field, and the request is the same either way.
     */
    private static final String EXTRA_START_FROM_FORGOT_PASSWORD = "via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD";

    private CustomEditText currentPasswordInput;
    private CustomEditText newPasswordInput;
    private CustomEditText confirmPasswordInput;
    private CustomTextView saveButton;
    private View progressLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPasswordInput = findViewById(R.id.etCurrentPassword);
        newPasswordInput = findViewById(R.id.etNewPassword);
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        saveButton = findViewById(R.id.toolbar_button);
        progressLayout = findViewById(R.id.progress_layout);

        boolean fromForgotPassword = getIntent().getBooleanExtra(EXTRA_START_FROM_FORGOT_PASSWORD, false);
        currentPasswordInput.setHint(fromForgotPassword ? R.string.change_password_temporary_hint : R.string.change_password_current_hint);

        // One watcher serves all three fields, so any edit re-evaluates the save button.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
            }
        };
        currentPasswordInput.addTextChangedListener(watcher);
        newPasswordInput.addTextChangedListener(watcher);
        confirmPasswordInput.addTextChangedListener(watcher);
        saveButton.setOnClickListener(v -> onSaveClicked());
        // Sets the starting state: with three empty fields the button begins disabled.
        updateSaveButton();
    }

    private String textOf(CustomEditText input) {
        return input.getText() != null ? input.getText().toString() : "";
    }

    private void updateSaveButton() {
        // Text is not trimmed, so a field holding only spaces counts as filled.
        saveButton.setEnabled(!TextUtils.isEmpty(textOf(currentPasswordInput))
                && !TextUtils.isEmpty(textOf(newPasswordInput))
                && !TextUtils.isEmpty(textOf(confirmPasswordInput)));
    }

    private void onSaveClicked() {
        // Exact, case-sensitive comparison: secret1 against Secret1 marks the confirm field and
        // sends nothing.
        if (!textOf(newPasswordInput).equals(textOf(confirmPasswordInput))) {
            confirmPasswordInput.setError(getString(R.string.change_password_mismatch));
            return;
        }
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // Both callbacks below hide the progress view again, so it does not stay up after an
        // answer.
        progressLayout.setVisibility(View.VISIBLE);
        new ChangePasswordRequest(getCredentialsOrLogin(), getCityId(), textOf(currentPasswordInput),
                textOf(newPasswordInput), getClientInfo(),
                this::onPasswordChanged, this::onChangePasswordError).send();
    }

    private void onPasswordChanged(ChangePasswordResponse response) {
        logger.debug("password changed");
        progressLayout.setVisibility(View.GONE);
        DialogUtils.showMessageDialog(this, getString(R.string.change_password_success), (dialog, which) -> {
            // The result is set only when the rider dismisses the success message, so the caller
            // sees RESULT_OK just as the screen closes.
            setResult(RESULT_OK);
            finish();
        });
    }

    private void onChangePasswordError(APIError error) {
        logger.warning("change password failed: " + error.getMessage());
        progressLayout.setVisibility(View.GONE);
        // The screen stays open with the typed passwords, so the rider can correct them and save
        // again.
        showErrorDialog(error, null);
    }
}
