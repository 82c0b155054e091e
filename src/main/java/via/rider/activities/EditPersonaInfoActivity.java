/*
 * Edits the email of one persona. It reads the persona and an optional card id from the launching
 * intent and fills the email field. The action button is enabled only while the text is non-blank
 * and differs from the stored email. Pressing it checks connectivity, then sends an
 * UpdatePersonaRequest with a copy of the persona carrying the new email. On success it stores the
 * returned personas and finishes with RESULT_OK and the new email under the EXTRA_EMAIL key; on
 * failure it hides the progress view and shows an error.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;

public class EditPersonaInfoActivity extends ToolbarActivity {

    private static final ViaLogger log = ViaLogger.getLogger(EditPersonaInfoActivity.class);
    private CustomEditText emailField;
    private CustomTextView titleView;
    private View progressLayout;
    protected CustomTextView actionButton;


    private PersonaInfo personaInfo;
    // -1 means no card id was passed in
    private long selectedCardId = -1L;
    private String originalEmail;

    private SimpleTextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            boolean enable = emailField.getText().toString().trim().length() > 0 &&
                    !emailField.getText().toString().equals(originalEmail);
            actionButton.setEnabled(enable);
        }
    };

    /**
     * Used as the no-connection dialog's click callback; the dialog and button index are ignored,
     * and the email is not rechecked.
     */
    private void enableActionButton(DialogInterface dialog, int whichButton) {
        actionButton.setEnabled(true);
    }

    private void onActionClicked(View view) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> enableActionButton(dialog, which));
        } else {
            submitUpdate();
        }
    }

    /**
     * Personas are stored before finishing so that the caller can reload the persona by id, as
     * EditProfileActivity does in onActivityResult.
     */
    private void onUpdatePersonaSuccess(UpdatePersonaResponse response) {
        ViaRiderApplication.getInstance().getSessionManager().setPersonas(response.getPersonas());
        progressLayout.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailField.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onUpdatePersonaError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        // Rethrowing lets the catch clauses pick a handler by runtime type, so the AuthError
        // clause has to stay before the APIError one.
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (APIError e) {
            showErrorDialog(error, null);
        }
    }

    public void submitUpdate() {
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);

            // Example: with no card extra, selectedCardId stays -1 and the persona's default
            // payment method id is looked up; with an extra of 42, 42 is sent.
            long cardId = selectedCardId == -1L
                    ? ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId()) : selectedCardId;
            // The local copy shadows the field, hence this.personaInfo. Only the email and card id
            // change; the id, type, autorenew and autorefill flags are carried over.
            PersonaInfo personaInfo = new PersonaInfo(this.personaInfo.getPersonaId(),
                    emailField.getText().toString(), cardId, this.personaInfo.getPersonaType(),
                    this.personaInfo.isAutorenew(), this.personaInfo.isAutorefill());

            // The progress view stays visible until one of the two callbacks hides it.
            new UpdatePersonaRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(), personaInfo, null,
                    response -> onUpdatePersonaSuccess(response),
                    error -> onUpdatePersonaError(error))
                    .send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO")) {
            personaInfo = (PersonaInfo) getIntent()
                    .getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
        }

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID")) {
            selectedCardId = getIntent()
                    .getLongExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1L);
        }

        emailField = findViewById(R.id.etEmail);
        emailField.addTextChangedListener(emailWatcher);
        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.profile_edit_email));

        if (actionButton != null) {
            actionButton.setOnClickListener(view -> onActionClicked(view));
        }
        // originalEmail is set before setText so that the watcher fired by setText sees an
        // unchanged email.
        if (personaInfo != null) {
            originalEmail = personaInfo.getEmail();
            emailField.setText(originalEmail);

            actionButton.setEnabled(false);
            findViewById(R.id.email).setVisibility(View.VISIBLE);
            emailField.setSelection(emailField.getText().length());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar_edit_account;
    }
}
