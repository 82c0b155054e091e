package via.rider.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import via.rider.infra.logging.ViaLogger;

/**
 * Reads the configuration files shipped in the app's assets.
 */
public class FileReaderUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(FileReaderUtils.class);

    /**
     * The whole asset file {@code fileName} as UTF-8 text, or null when it is missing or can't be
     * read.
     */
    @Nullable
    public static String readFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.warning("can't read asset " + fileName + ": " + e.getMessage());
            return null;
        }
    }
}
