/*
 * On any broadcast it waits 3000 ms, then rebuilds the FileProvider content URI for the compressed
 * log file and revokes the read and write URI grants on it. It ends by logging the call.
 */
package via.rider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.File;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.LogCompressor;

public class MailIntentBroadcastReceiver extends BroadcastReceiver{
    private static final ViaLogger log = ViaLogger.getLogger(MailIntentBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handler() with no arguments binds to the looper of the thread running onReceive, so the
        // revoke runs on that thread three seconds after the broadcast rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri fileUri = FileProvider.getUriForFile(
                        ViaRiderApplication.getInstance().getApplicationContext(),
                        "hannover.rider.fileprovider",
                        new File(LogCompressor.getCompressedLogPath()));

                // Both flags are revoked in one call. The URI must match the one built from the
                // same authority and path, or existing grants are left untouched.
                ViaRiderApplication.getInstance().getBaseContext().revokeUriPermission(fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                log.info("MailIntentBroadcastReceiver , onReceive");
            }
        }, 3000);
    }
}
