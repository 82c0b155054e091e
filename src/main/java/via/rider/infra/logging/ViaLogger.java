/*
 * Every message goes to logcat and, once configured, also to one output shared by all loggers. An
 * instance holds only its tag name, while the output and tag prefix are static fields set by
 * configure, so loggers created before configuration start using the output on their next call.
 * FileLogger builds each line on the caller's thread and appends it on one worker thread, so lines
 * reach the file in the order their write calls submitted them.
 */
package via.rider.infra.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's logger. Every line goes to logcat; once {@link ViaLoggingModule} has been started it
 * also goes to the output that module names (for the rider app a {@link FileLogger}, whose files
 * under filesDir/logs/ are zipped and attached to support mails).
 */
public class ViaLogger {

    /**
     * Where log lines are written besides logcat.
     */
    public interface LogOutput {
        /**
         * ViaLoggingModule calls this right after creating the output and before passing it to
         * configure.
         */
        void init(Context context);

        /**
         * Called on whichever thread logged; throwable may be null, and message is never null
         * because log passes it through String.valueOf.
         */
        void write(int priority, String tag, String message, Throwable throwable);
    }

    /**
     * Volatile so an output set by configure on one thread is seen by loggers on other threads;
     * while null, lines go to logcat only.
     */
    private static volatile LogOutput sOutput;
    /**
     * Empty rather than null, so the tag concatenation in log never starts with "null".
     */
    private static volatile String sTagPrefix = "";

    private final String mName;

    private ViaLogger(String name) {
        mName = name;
    }

    public static ViaLogger getLogger(Class<?> clazz) {
        // The tag is the prefix plus the simple class name: with prefix "Via", the logger for
        // BaseRepository logs under "ViaBaseRepository".
        return new ViaLogger(clazz.getSimpleName());
    }

    /**
     * Called by {@link ViaLoggingModule} when it starts.
     */
    static void configure(LogOutput output, String tagPrefix) {
        // A null prefix becomes "", keeping the no-null rule of sTagPrefix.
        sTagPrefix = tagPrefix != null ? tagPrefix : "";
        sOutput = output;
    }

    public void verbose(String message) {
        log(Log.VERBOSE, message, null);
    }

    public void debug(String message) {
        log(Log.DEBUG, message, null);
    }

    public void debug(String message, Throwable throwable) {
        log(Log.DEBUG, message, throwable);
    }

    public void info(String message) {
        log(Log.INFO, message, null);
    }

    public void warning(String message) {
        log(Log.WARN, message, null);
    }

    public void warning(String message, Throwable throwable) {
        log(Log.WARN, message, throwable);
    }

    public void error(String message) {
        log(Log.ERROR, message, null);
    }

    public void error(String message, Throwable throwable) {
        log(Log.ERROR, message, throwable);
    }

    private void log(int priority, String message, Throwable throwable) {
        String tag = sTagPrefix + mName;
        // A null message is logged as the text "null".
        String text = String.valueOf(message);
        if (throwable != null) {
            // Logcat gets the stack trace appended to the text, while the output receives text and
            // throwable separately and formats them itself.
            Log.println(priority, tag, text + '\n' + Log.getStackTraceString(throwable));
        } else {
            Log.println(priority, tag, text);
        }
        // Read the volatile field once, so a concurrent configure can't change it between the null
        // check and the call.
        LogOutput output = sOutput;
        if (output != null) {
            output.write(priority, tag, text, throwable);
        }
    }

    /**
     * Appends log lines to filesDir/logs/log.txt on a background thread. When the file grows past
     * {@link #MAX_FILE_SIZE} it is moved to log.1.txt (replacing the older one) and a new file is
     * started, so at most two files are kept.
     */
    public static class FileLogger implements LogOutput {

        static final String LOGS_DIR = "logs";
        static final String LOG_FILE = "log.txt";
        static final String OLD_LOG_FILE = "log.1.txt";
        /**
         * 1 MiB, checked before each append, so the live file can end a little past this size with
         * its last line.
         */
        static final long MAX_FILE_SIZE = 1024 * 1024;

        /**
         * One thread runs the appends in submission order, and only that thread touches the log
         * files.
         */
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        private File mLogsDir;

        public FileLogger() {
        }

        @Override
        public void init(Context context) {
            // Until init sets this, mLogsDir is null and write drops every line.
            mLogsDir = new File(context.getFilesDir(), LOGS_DIR);
            if (!mLogsDir.exists()) {
                mLogsDir.mkdirs();
            }
        }

        @Override
        public void write(int priority, String tag, String message, Throwable throwable) {
            final File dir = mLogsDir;
            if (dir == null) {
                return;
            }
            final String time;
            // write can run on several threads at once and SimpleDateFormat keeps mutable state,
            // so formatting is done under its lock.
            synchronized (mDateFormat) {
                time = mDateFormat.format(new Date());
            }
            // For Log.WARN, tag "ViaBaseRepository" and message "x", the line is the timestamp,
            // then " W/ViaBaseRepository: x" and a newline.
            final String line = time + " " + priorityLetter(priority) + "/" + tag + ": " + message
                    + (throwable != null ? "\n" + stackTrace(throwable) : "") + "\n";
            mExecutor.execute(() -> append(dir, line));
        }

        private static void append(File dir, String line) {
            File file = new File(dir, LOG_FILE);
            // length() is 0 for a file that does not exist yet, so the first write creates log.txt
            // without rotating.
            if (file.length() > MAX_FILE_SIZE) {
                File old = new File(dir, OLD_LOG_FILE);
                // The older copy is deleted first so the rename has a free target.
                old.delete();
                file.renameTo(old);
                file = new File(dir, LOG_FILE);
            }
            // Append mode; the writer is opened and closed again for every line.
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException e) {
                // Goes straight to logcat, because logging through ViaLogger would feed the
                // failure back into this same output.
                Log.w("FileLogger", "can't write log file", e);
            }
        }

        private static String stackTrace(Throwable throwable) {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        }

        private static char priorityLetter(int priority) {
            // Any priority other than verbose, debug, info and warn, such as Log.ASSERT, is
            // written as 'E'.
            switch (priority) {
                case Log.VERBOSE:
                    return 'V';
                case Log.DEBUG:
                    return 'D';
                case Log.INFO:
                    return 'I';
                case Log.WARN:
                    return 'W';
                default:
                    return 'E';
            }
        }
    }
}
