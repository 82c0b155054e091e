/*
 * Shows one persona's profile screen: its icon and name from the inherited profile flow, its
 * email, and a selectable card list handled by the base class. Tapping the email row opens
 * EditPersonaInfoActivity with request code 26, passing the persona and the currently chosen card
 * id. A successful result updates the shown email and reloads the persona by id. For non-personal
 * profiles that ProfileUtils allows to be removed, a remove control opens a confirm dialog whose
 * confirmation sends a DeletePersonaRequest; success stores the returned personas, logs analytics
 * and finishes with RESULT_OK. The fields personaInfo, profileFlow and defaultPaymentMethodId are
 * inherited.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mparticle.MParticle;

import java.util.HashMap;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.dialog.ConfirmDialog;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPersona;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.DialogUtils;

public class EditProfileActivity extends BasePaymentMethodsActivity {

    private ImageView profileLogo;
    private CustomTextView profileName;
    private CustomTextView emailText;
    private CustomTextView paymentDescriptionText;
    /**
     * Progress overlay shown while a delete request runs; both delete callbacks hide it.
     */
    private View progressLayout2;
    /**
     * These two views share the remove slot; onCreate and the keyboard listener decide which one
     * is visible.
     */
    private View removeButton;
    private View removeFakeButton;

    private ConfirmDialog confirmDialog;

    /**
     * Replaces the session's personas with the list the server returned, then finishes with
     * RESULT_OK.
     */
    private void onDeleteSuccess(DeletePersonaResponse response) {
        ViaRiderApplication.getInstance().getSessionManager().setPersonas(response.getPersonas());
        AnalyticsLogger.logCustomProperty("delete_profile_success", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("profile_type", "Business");
            }
        });
        progressLayout2.setVisibility(View.GONE);
        setResult(Activity.RESULT_OK);
        finish();
    }


    private void onDeleteError(APIError error) {
        progressLayout2.setVisibility(View.GONE);
        AnalyticsLogger.logCustomProperty("delete_profile_failure", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("profile_type", "Business");
                if (error != null) {
                    // Picks the frontend error if it is non-empty, else the message, else the
                    // literal "null". Example: an empty frontend error with the message "timeout"
                    // logs "timeout".
                    String err = TextUtils.isEmpty(error.getFrontendError()) ? TextUtils.isEmpty(error.getMessage()) ? "null" : error.getMessage() : error.getFrontendError();
                    put("error_message", err);
                }
            }
        });
        // Rethrowing dispatches on runtime type, so the AuthError and InvalidPersona clauses must
        // precede APIError. InvalidPersona shows the server message, or R.string.error_server when
        // that is empty, with a single got-it button.
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (InvalidPersona e) {
                DialogUtils.showDialog(this, null,
                        TextUtils.isEmpty(error.getMessage()) ? getString(R.string.error_server) : error.getMessage(),
                        getString(R.string.got_it), null, null, null, true);

        } catch (APIError e) {
            showErrorDialog(error, null);
        }
    }

    /**
     * The card id sent is defaultPaymentMethodId, which onDefaultCardIdChanged keeps current. This
     * way the email update keeps the card chosen in the list.
     */
    private void onNavigationClick(View view) {
        Intent intent = new Intent(this, EditPersonaInfoActivity.class);
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", personaInfo);
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", defaultPaymentMethodId);
        startSlideActivityForResult(intent, 26);
    }

    @Override
    public ProfileUtils.ProfilesFlow getFlowType() {
        return profileFlow;
    }

    /**
     * Nothing is sent without a persona; otherwise the overlay stays up until a delete callback
     * hides it.
     */
    public void deletePersona() {
        if (personaInfo != null) {
            progressLayout2.setVisibility(View.VISIBLE);
            new DeletePersonaRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(), personaInfo.getPersonaId(),
                    response -> onDeleteSuccess(response),
                    error -> onDeleteError(error))
                    .send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the email editor's result (request code 26 with RESULT_OK); everything else
        // goes straight to the base class.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK
                && data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL")) {
            emailText.setText(data.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
            if (personaInfo != null) {
                // Reloads the persona because EditPersonaInfoActivity stored the updated personas
                // in the session manager before returning. Without this, personaInfo would keep
                // the old email for the next edit.
                personaInfo = ProfileUtils.getPersonaById(personaInfo.getPersonaId());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressLayout2 = findViewById(R.id.progress_layout);
        profileLogo = findViewById(R.id.ivProfileLogo);
        profileName = findViewById(R.id.tvProfileName);
        emailText = findViewById(R.id.tvEmail);
        paymentDescriptionText = findViewById(R.id.tvPaymentMethodsDescription);
        paymentDescriptionText.setText(getString(R.string.edit_cards_select_card));
        removeButton = findViewById(R.id.btnRemoveProfile);
        removeFakeButton = findViewById(R.id.btnRemoveProfileFake);
        recyclerView.setNestedScrollingEnabled(false);

        if (profileFlow != null) {
            profileLogo.setImageResource(profileFlow.getPersonalType().getPrimaryStatesIconId());
            profileName.setText(profileFlow.getPersonalType().getTextId());
            ProfileUtils.styleProfileName(profileName);
            // Removal UI is offered only for non-personal profiles that ProfileUtils allows to
            // remove. The real button starts INVISIBLE rather than GONE, so it keeps its layout
            // space while the fake one shows.
            if (profileFlow.getPersonalType() != PersonaType.PERSONAL) {
                if (ProfileUtils.canRemoveProfile()) {
                    removeFakeButton.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.INVISIBLE);
                } else {
                    removeFakeButton.setVisibility(View.GONE);
                    removeButton.setVisibility(View.GONE);
                }
            } else {
                removeFakeButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
            }
        }

        if (personaInfo != null) {
            emailText.setText(personaInfo.getEmail());
        }

        // Confirmation is the only caller of deletePersona in this class.
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deletePersona();
            }
        });

        confirmDialog.setCancelable(false);
        // While the keyboard is shown, the real remove button replaces the fake one; when it
        // hides, the swap back is posted with a 100 ms delay. The removability checks are
        // repeated, so profiles without removal UI are left unchanged.
        KeyboardVisibilityUtils.addKeyboardListener(this, new KeyboardVisibilityUtils.KeyboardListener() {
            @Override
            public boolean onKeyboardVisibilityChanged(boolean visible, int height) {
                if (profileFlow.getPersonalType() != PersonaType.PERSONAL) {
                    if (ProfileUtils.canRemoveProfile()) {
                        if (visible) {
                            findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
                            findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
                        } else {
                            ActivityUtil.scheduleOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
                                    findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
                                }
                            }, 100);
                        }
                    }
                }
                return false;
            }
        });

        findViewById(R.id.llEmail).setOnClickListener(view -> onNavigationClick(view));
    }

    public void removeProfile(View view) {
        AnalyticsLogger.logCustomProperty("delete_profile_click", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("profile_type", "Business");
            }
        });
        // Avoids showing the dialog on a finishing activity or stacking a second copy while it is
        // already showing.
        if (!isFinishing() && confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.profile_edit_layout;
    }

    @Override
    public boolean isCardSelectable() {
        return true;
    }

    @Override
    public void onDefaultCardIdChanged(long defaultCardId) {
        this.defaultPaymentMethodId = defaultCardId;
    }

    @Override
    public void updateCardsUi() {

    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }
}
