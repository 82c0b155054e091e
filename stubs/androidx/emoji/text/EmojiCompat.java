package androidx.emoji.text;

/**
 * Stand-in for androidx.emoji's EmojiCompat (the androidx.emoji artifacts are not served here;
 * androidx.emoji2 is another package). It keeps the one configuration the app starts it with;
 * emoji are drawn by the platform's own font.
 */
public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    /** Starts EmojiCompat with the given configuration; only the first call counts. */
    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    /** The settings EmojiCompat is started with. */
    public abstract static class Config {

        boolean replaceAll;
        boolean emojiSpanIndicatorEnabled;

        protected Config() {
        }

        /** Whether every emoji is replaced, not only those the system font lacks. */
        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        /** Whether replaced emoji are marked with a background colour. */
        public Config setEmojiSpanIndicatorEnabled(boolean emojiSpanIndicatorEnabled) {
            this.emojiSpanIndicatorEnabled = emojiSpanIndicatorEnabled;
            return this;
        }
    }
}
