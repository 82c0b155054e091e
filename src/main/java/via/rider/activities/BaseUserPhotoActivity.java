package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import hannover.rider.R;

import via.rider.callbacks.BooleanListener;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.SerializableUserPhoto;
import via.rider.util.ImagePicker;

/**
 * Base of the screens that show the rider's photo (sign-up and profile): the avatar view, picking
 * a photo from the gallery, and keeping the pick across re-creation. A photo picked while signed
 * in is stored for the account, where the navigation drawer reads it.
 */
public abstract class BaseUserPhotoActivity extends BaseLoginActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseUserPhotoActivity.class);

    private static final int REQUEST_CODE_PICK_PHOTO = 10;
    private static final String STATE_SELECTED_IMAGE = "selected_image";

    protected ImageView avatarView;
    protected Uri selectedPhotoUri;

    protected final View.OnClickListener photoClickListener = v -> showPhotoOptions();

    /**
     * Binds the avatar, restores a photo picked before re-creation or the one stored for the
     * account, and reports the photo state.
     */
    protected void initAvatar(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.ivAvatar);
        if (avatarView != null) {
            avatarView.setOnClickListener(photoClickListener);
        }

        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(STATE_SELECTED_IMAGE))) {
            selectedPhotoUri = Uri.parse(savedInstanceState.getString(STATE_SELECTED_IMAGE));
        } else {
            String storedPath = getStoredPhotoPath();
            if (!TextUtils.isEmpty(storedPath)) {
                selectedPhotoUri = Uri.fromFile(new java.io.File(storedPath));
            }
        }

        showSelectedPhoto();
    }

    /**
     * Called whenever a photo is chosen or cleared; subclasses toggle their placeholders.
     */
    protected void onPhotoStateChanged(boolean selected) {
        if (avatarView != null && !selected) {
            avatarView.setImageDrawable(null);
        }
    }

    /**
     * The photo part of the form is empty while no photo is chosen.
     */
    protected boolean isFormEmpty() {
        return selectedPhotoUri == null;
    }

    /**
     * Lets the rider choose a photo from the gallery.
     */
    protected void showPhotoOptions() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * Runs the action with the current connectivity; the request is left to the listener.
     */
    protected void runWithConnectivityCheck(BooleanListener listener, RequestFailureInvestigation investigation) {
        boolean connected = ConnectivityUtils.isConnected(this);
        if (!connected) {
            logger.warning("no connectivity: " + investigation);
        }
        listener.onValueChanged(connected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedPhotoUri = data.getData();
            storePhoto();
            showSelectedPhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedPhotoUri != null) {
            outState.putString(STATE_SELECTED_IMAGE, selectedPhotoUri.toString());
        }
    }

    private void showSelectedPhoto() {
        if (avatarView != null && selectedPhotoUri != null) {
            avatarView.setImageURI(selectedPhotoUri);
        }
        onPhotoStateChanged(selectedPhotoUri != null);
    }

    private String getStoredPhotoPath() {
        Long accountId = getAccountId();
        if (accountId == null || userPhotoRepository == null) {
            return null;
        }
        SerializableUserPhoto photo = userPhotoRepository.getUserPhotoById(accountId);
        return photo != null ? photo.getPath() : null;
    }

    private void storePhoto() {
        Long accountId = getAccountId();
        String path = ImagePicker.getImagePath(this, selectedPhotoUri);
        if (accountId != null && userPhotoRepository != null && !TextUtils.isEmpty(path)) {
            userPhotoRepository.add(new SerializableUserPhoto(accountId, path));
        }
    }

    private Long getAccountId() {
        if (credentialsRepository == null) {
            return null;
        }
        Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();
        return credentials != null && credentials.isPresent() ? credentials.get().getId() : null;
    }
}
