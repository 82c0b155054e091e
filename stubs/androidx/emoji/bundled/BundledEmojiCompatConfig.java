package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

/**
 * Stand-in for androidx.emoji-bundled's BundledEmojiCompatConfig (not served here): the
 * configuration for emoji shipped with the app, made for the app's context.
 */
public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    /** The emoji set is the one bundled with the app, so nothing is read from the context here. */
    public BundledEmojiCompatConfig(Context context) {
        super();
    }
}
