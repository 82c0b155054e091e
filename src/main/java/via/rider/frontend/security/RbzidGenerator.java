package via.rider.frontend.security;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Makes the value of the "rbzid" header that requests to whitelisted domains carry: this
 * installation's id, the time in seconds and a SHA-256 digest that ties both to the request's
 * method and path, joined by dots.
 */
public final class RbzidGenerator {

    private static final String PREFERENCES_NAME = "via.rider.frontend.security.RbzidGenerator";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    private RbzidGenerator() {
    }

    public static String generate(@NonNull Context context, @NonNull Interceptor.Chain chain) {
        Request request = chain.request();
        String installationId = getInstallationId(context);
        long timestamp = System.currentTimeMillis() / 1000L;
        String digest = sha256(installationId + ":" + request.method() + ":" + request.url().encodedPath() + ":" + timestamp);
        return installationId + "." + timestamp + "." + digest;
    }

    /**
     * Made once per installation and kept in the app's own preferences.
     */
    private static synchronized String getInstallationId(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String installationId = preferences.getString(KEY_INSTALLATION_ID, null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_INSTALLATION_ID, installationId).apply();
        }
        return installationId;
    }

    private static String sha256(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
