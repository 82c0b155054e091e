/*
 * Binds an address suggestion row to typed view fields: inflate builds the row and optionally
 * attaches it, then bind looks up the five views by id and returns a holder of final fields whose
 * getRoot gives the row's LinearLayout.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hannover.rider.R;
import via.rider.components.CustomTextView;

/**
 * View binding of suggestion_item, an address suggestion row: its icon, name and description and
 * the add-to-favorites button.
 */
public final class SuggestionItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView suggestionIcon;
    @NonNull
    public final CustomTextView suggestionName;
    @NonNull
    public final CustomTextView suggestionDescription;
    @NonNull
    public final FrameLayout addToFavoriteContainer;
    @NonNull
    public final ImageView addToFavoriteIcon;

    private SuggestionItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView suggestionIcon,
                                  @NonNull CustomTextView suggestionName, @NonNull CustomTextView suggestionDescription,
                                  @NonNull FrameLayout addToFavoriteContainer, @NonNull ImageView addToFavoriteIcon) {
        this.rootView = rootView;
        this.suggestionIcon = suggestionIcon;
        this.suggestionName = suggestionName;
        this.suggestionDescription = suggestionDescription;
        this.addToFavoriteContainer = addToFavoriteContainer;
        this.addToFavoriteIcon = addToFavoriteIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SuggestionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so the returned View is the row's own root, which bind needs;
        // inflating with attach true would return the parent instead.
        View root = inflater.inflate(R.layout.suggestion_item, parent, false);
        // Attaching is done by hand; parent must then be non-null, or addView throws
        // NullPointerException despite the @Nullable parameter.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds a suggestion_item row; a missing view means the row is not one. */
    @NonNull
    public static SuggestionItemBinding bind(@NonNull View rootView) {
        ImageView suggestionIcon = rootView.findViewById(R.id.suggestion_icon);
        CustomTextView suggestionName = rootView.findViewById(R.id.suggestion_name);
        CustomTextView suggestionDescription = rootView.findViewById(R.id.suggestion_description);
        FrameLayout addToFavoriteContainer = rootView.findViewById(R.id.add_to_favorite_container);
        ImageView addToFavoriteIcon = rootView.findViewById(R.id.add_to_favorite_icon);
        // All five lookups run before the check, and one failed lookup throws for the whole row;
        // the message names the layout but not which id was not found.
        if (suggestionIcon == null || suggestionName == null || suggestionDescription == null
                || addToFavoriteContainer == null || addToFavoriteIcon == null) {
            throw new NullPointerException("Missing required view in suggestion_item");
        }
        // The root is cast without a check, so a root that is not a LinearLayout fails here with
        // ClassCastException even when all five children are found.
        return new SuggestionItemBinding((LinearLayout) rootView, suggestionIcon, suggestionName, suggestionDescription,
                addToFavoriteContainer, addToFavoriteIcon);
    }
}
