package via.rider.managers;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import android.widget.TextView;

import hannover.rider.R;

/**
 * Gives plain text views the app's text style: the regular asset font (R.string.typeface_regular)
 * that the custom text views use.
 */
public class TextStyleManager {

    private static TextStyleManager instance;

    private final Map<String, Typeface> typefaces = new HashMap<>();

    private TextStyleManager() {
    }

    public static synchronized TextStyleManager getInstance() {
        if (instance == null) {
            instance = new TextStyleManager();
        }
        return instance;
    }

    /** The view keeps its own typeface when the font asset cannot be read. */
    public void applyStyle(@NonNull Context context, @NonNull TextView textView) {
        Typeface typeface = getTypeface(context, context.getString(R.string.typeface_regular));
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    private synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaces.put(assetPath, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }
}
