package via.rider.util;

import androidx.annotation.Nullable;

import hannover.rider.R;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

/**
 * Handles compressing and getting compressed log files.
 */
public class LogCompressor {

    private static final ViaLogger logger = ViaLogger.getLogger(LogCompressor.class);

    private static String compressedLogPath;

    /**
     * Compress all available log files to a single zipped file.
     * set {@link #compressedLogPath} to the zip file if succeed.
     *
     * @return {@code String} path to the zip file of null if failed.
     */
    @Nullable
    public static String compressLogs() {
        // The source is filesDir/logs/; the trailing slash lets zipFiles join it directly with
        // each file name.
        final String logsDirPath = ViaRiderApplication.getInstance().getFilesDir() + "/logs/";
        File srcDir = new File(logsDirPath);
        if (!srcDir.exists()) {
            logger.error("compressLogs fail: no src file");
            return null;
        }
        String[] srcFiles = srcDir.list();

        File appExternalFilesDir = ViaRiderApplication.getInstance().getFilesDir();
        if (appExternalFilesDir != null) {
            // The archive goes to filesDir/app_name/logs_folder_name/logs.zip, using the localized
            // strings; mkdirs creates any missing levels.
            String destDirPath = appExternalFilesDir.toString() + "/" +
                    ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.app_name) +
                    "/" + ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.logs_folder_name);
            File destDir = new File(destDirPath);
            destDir.mkdirs();
            File zipFile = new File(destDir, "logs.zip");

            // clean existing cached logs.
            if (zipFile.exists()) {
                // The previous archive is deleted before a new one is written at the same path.
                zipFile.delete();
            }

            zipFiles(logsDirPath, srcFiles, zipFile.getAbsolutePath());
            // The path is stored once the destination directory is resolved (the mail receiver
            // revokes its grant by it); zipFiles removes the archive when zipping fails, so the
            // path is returned only when the archive exists.
            setCompressedLogPath(zipFile.getAbsolutePath());
            if (!zipFile.exists()) {
                logger.error("compressLogs fail: zipping failed");
                return null;
            }
            return zipFile.getAbsolutePath();

        } else {
            logger.error("compressLogs fail: no external files dir");
            return null;
        }
    }

    /**
     * Get The path of the compressed log files after it was compressed.
     * or null if failed.
     *
     * @return {@code String}
     */
    @Nullable
    public static String getCompressedLogPath() {
        // Null until compressLogs first reaches the zip step; after that it holds the most recent
        // path.
        return compressedLogPath;
    }

    /**
     * Set the class reference #compressedLogPath for {@link #compressLogs()}.
     *
     * @param path The path to the compressed log file.
     */
    private static void setCompressedLogPath(final String path) {
        compressedLogPath = path;
    }

    /**
     * Zip the given files to one file
     *
     * @param logsDirPath The path to dir with srcFiles.
     * @param srcFiles src files location
     * @param zipPath path of the result zip file
     */
    private static void zipFiles(final String logsDirPath, final String[] srcFiles, final String zipPath) {
        try {
            final String password = "ZIP_PASSWORD_PLACEHOLDER";
            AESEncrypterBC zipParameters = new AESEncrypterBC();
            zipParameters.init(password, 0);
            AesZipFileEncrypter zipFileHandler = new AesZipFileEncrypter(zipPath, zipParameters);

            try {
                for (String fileName: srcFiles) {
                    zipFileHandler.add(new File(logsDirPath + fileName), fileName, password);
                }
            } finally {
                zipFileHandler.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            new File(zipPath).delete();
        }
    }
}
