package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hannover.rider.R;
import via.statemachine.utils.ActionCallback;

/**
 * Runtime permissions: checks them, asks for them and hands the answer to the asker's callback
 * (the asking activity passes its onRequestPermissionsResult on to
 * {@link #onRequestPermissionsResult}), remembers the ones refused for good (the system no longer
 * asks) and offers the app's settings for those.
 */
public class PermissionHelper {

    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    /** What the app asks for when it starts: the rider's location. */
    public static final String[] DEFAULT_PERMISSIONS = LOCATION_PERMISSIONS;

    /**
     * The answer to a request, with the permissions it granted and those it refused.
     */
    public interface PermissionsResultListener {
        void onResult(int requestCode, List<String> granted, List<String> denied);
    }

    /** Permissions the rider refused with "don't ask again" (or policy), this run. */
    private static final Set<String> permanentlyDenied = Collections.synchronizedSet(new HashSet<>());
    private static boolean permissionAsked;

    /** The askers' callbacks by request code: the activity's answer reaches the helper that asked, whichever helper it hands it to. */
    private static final java.util.Map<Integer, PermissionsResultListener> pendingListeners = new java.util.HashMap<>();

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for {@code permissions} (those not granted yet); {@code callback} gets whether all of
     * them are granted. When all are granted already, it is called at once.
     */
    public void requestPermissions(Activity activity, int requestCode, ActionCallback<Boolean> callback, String... permissions) {
        requestPermissions(activity, requestCode,
                (code, granted, denied) -> callback.call(denied.isEmpty()), permissions);
    }

    public void requestPermissions(Activity activity, int requestCode, PermissionsResultListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onResult(requestCode, granted, Collections.emptyList());
            return;
        }
        pendingListeners.put(requestCode, (code, grantedNow, deniedNow) -> {
            if (grantedNow.isEmpty() && deniedNow.isEmpty()) {
                // Interrupted request: nothing was answered, so the missing ones stay refused.
                listener.onResult(code, granted, missing);
            } else {
                listener.onResult(code, grantedNow, deniedNow);
            }
        });
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The system's answer, as the activity received it. Answers to requests no helper made are ignored.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionsResultListener listener = pendingListeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean isGranted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                granted.add(permissions[i]);
                permanentlyDenied.remove(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // Refused without the system offering to ask again: only the settings can change it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanentlyDenied.add(permissions[i]);
                } else {
                    permanentlyDenied.remove(permissions[i]);
                }
            }
        }
        listener.onResult(requestCode, granted, denied);
    }

    /**
     * Whether any of {@code permissions} was refused for good.
     */
    public boolean isPermanentlyDenied(String... permissions) {
        for (String permission : permissions) {
            if (permanentlyDenied.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system settings screen of this app.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tells why the app needs a permission that was refused for good and offers its settings;
     * {@code callback} gets whether the rider chose to open them.
     */
    public static void showOpenSettingsDialog(Activity activity, String message, ActionCallback<Boolean> callback) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.permission_open_settings, (dialog, which) -> callback.call(true))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.call(false))
                .setOnCancelListener(dialog -> callback.call(false))
                .show();
    }

    /**
     * Whether the rider was already asked (once per run).
     */
    public static boolean isPermissionAsked() {
        return permissionAsked;
    }

    public static void markPermissionAsked(boolean asked) {
        permissionAsked = asked;
    }
}
