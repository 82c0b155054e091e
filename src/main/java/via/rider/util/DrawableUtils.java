package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import via.rider.managers.ConfigManager;

/**
 * Utility class for creating drawables.
 */

public class DrawableUtils {

    /**
     * Create a Drawable with state
     * @param context - Component context
     */
    public static StateListDrawable createCheckableDrawable(Context context){
        // A null context yields null instead of a drawable.
        if (context != null){
            VectorDrawableCompat enabledDrawable = VectorDrawableCompat.create(context.getResources(), ConfigManager.PickupDropoffConfig.getSetDropoffIconResId(), context.getTheme());
            VectorDrawableCompat disabledDrawable = VectorDrawableCompat.create(context.getResources(), ConfigManager.PickupDropoffConfig.getOozIconResId(), context.getTheme());
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
            // No entry matches an empty state set, but every state set matches one of these two
            // entries.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            return drawable;
        }
        return null;
    }

    /**
     * Create a Drawable with state
     * @param enabledDrawable - The drawable to be displayed when the view is active
     * @param disabledDrawable - The drawable to display when the view is disabled.
     */
    public static StateListDrawable createStateDrawable(Drawable enabledDrawable, Drawable disabledDrawable){

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the specific states must come
        // before the empty catch-all below.
        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        // Default state falls back to the enabled drawable.
        drawable.addState(new int[]{}, enabledDrawable);

        return drawable;
    }

    /**
     * Create a Drawable with State for secondary checkable/selectable buttons.
     * The ooz icon is displayed when the view is disabled.
     *
     * @param context - Component Context
     */
    public static StateListDrawable createSecondaryCheckableDrawable(Context context) {
        if (context != null){
            // Same as createCheckableDrawable, except the pickup icon is shown for the enabled
            // state.
            VectorDrawableCompat enabledDrawable = VectorDrawableCompat.create(context.getResources(), ConfigManager.PickupDropoffConfig.getSetPickupIconResId(), context.getTheme());
            VectorDrawableCompat disabledDrawable = VectorDrawableCompat.create(context.getResources(), ConfigManager.PickupDropoffConfig.getOozIconResId(), context.getTheme());

            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            return drawable;
        }
        return null;
    }

    /**
     * The theme's pressed-state background for clickable rows (selectableItemBackground).
     */
    public static int getSelectableBackgroundResId(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Draws the drawable onto a bitmap of its intrinsic size, for use as a map marker icon.
     */
    public static BitmapDescriptor getMarkerIcon(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
