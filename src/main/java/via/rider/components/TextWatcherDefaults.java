package via.rider.components;

import android.text.TextWatcher;

/** Shared default answers for TextWatcher callbacks that a watcher does not act on. */
public final class TextWatcherDefaults {

    private TextWatcherDefaults() {
    }

    /** The watcher has nothing to do before a change: the text is read once it has changed. */
    public static void ignoreBeforeTextChanged(TextWatcher watcher, CharSequence s, int start, int count, int after) {
        // deliberately ignored
    }
}
