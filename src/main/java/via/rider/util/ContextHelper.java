package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;

import via.rider.frontend.entity.clientinfo.ClientInfo;

/**
 * What the app tells about itself and the device: the client info sent with every request, and
 * the app version, device model and ids put into support mails and SDKs.
 */
public class ContextHelper {

    private static final String OS_NAME = "Android";

    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }

    /**
     * The app name and version, the OS and its version, the device model and id, the locale and
     * the time zone's current offset from UTC in seconds.
     */
    public ClientInfo getClientInfo() {
        return new ClientInfo(
                getAppName(context),
                getAppVersion(context),
                OS_NAME,
                getOsVersionName(context),
                getDeviceModel(context),
                getDeviceId(context),
                Locale.getDefault().toString(),
                (long) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000));
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }

    /**
     * The version name of the installed app, "" when the package manager does not know it.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersionName(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * The maker and model, e.g. "Google Pixel 4".
     */
    public static String getDeviceModel(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            return manufacturer;
        }
        if (manufacturer == null || model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The device's Android id, stable for this app on this device.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The id third-party SDKs know this install by (the device id).
     */
    public static String getUserId(Context context) {
        return getDeviceId(context);
    }
}
