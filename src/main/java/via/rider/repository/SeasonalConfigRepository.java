package via.rider.repository;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;

/**
 * The seasonal look of the app: icons, colours and map style that replace the defaults while a
 * season is configured. SeasonalConfigManager fills it; with nothing filled the defaults are used.
 */
public class SeasonalConfigRepository {

    private static SeasonalConfigRepository instance;

    private final Map<CustomIcon, Drawable> seasonalIcons = new EnumMap<>(CustomIcon.class);
    private final Map<CustomColor, Integer> seasonalColors = new EnumMap<>(CustomColor.class);
    private String mapStyle;
    private boolean appLoaded = false;

    private SeasonalConfigRepository() {
    }

    public static synchronized SeasonalConfigRepository getInstance() {
        if (instance == null) {
            instance = new SeasonalConfigRepository();
        }
        return instance;
    }

    /**
     * Replaces the whole seasonal set at once.
     */
    public synchronized void update(@NonNull Map<CustomIcon, Drawable> icons, @NonNull Map<CustomColor, Integer> colors,
                                    @Nullable String mapStyle) {
        seasonalIcons.clear();
        seasonalIcons.putAll(icons);
        seasonalColors.clear();
        seasonalColors.putAll(colors);
        this.mapStyle = mapStyle;
    }

    public Drawable getIcon(@NonNull CustomIcon icon) {
        return getIcon(icon, true);
    }

    /**
     * @param allowSeasonal false asks for the default icon even while a season is configured.
     */
    public synchronized Drawable getIcon(@NonNull CustomIcon icon, boolean allowSeasonal) {
        Drawable seasonalIcon = allowSeasonal ? seasonalIcons.get(icon) : null;
        if (seasonalIcon != null && seasonalIcon.getConstantState() != null) {
            return seasonalIcon.getConstantState().newDrawable().mutate();
        }
        Context context = ViaRiderApplication.getInstance();
        return ResourcesCompat.getDrawable(context.getResources(), icon.getDefaultRes(), context.getTheme());
    }

    /**
     * The colour of a CustomColor, seasonal when configured.
     */
    public synchronized int getColor(@NonNull Context context, @NonNull CustomColor customColor) {
        Integer seasonalColor = seasonalColors.get(customColor);
        return seasonalColor != null ? seasonalColor : ContextCompat.getColor(context, customColor.getDefaultResColor());
    }

    /**
     * A background with one colour per state; a state of -1 stands for every other state and is
     * best put last.
     */
    public StateListDrawable getButtonColoredStateListDrawable(@NonNull Context context, @NonNull List<Pair<Integer, CustomColor>> colorStates) {
        StateListDrawable drawable = new StateListDrawable();
        for (Pair<Integer, CustomColor> colorState : colorStates) {
            int[] stateSet = colorState.first == -1 ? new int[0] : new int[]{colorState.first};
            drawable.addState(stateSet, new ColorDrawable(getColor(context, colorState.second)));
        }
        return drawable;
    }

    /**
     * The seasonal map style JSON, or null when the default style applies.
     */
    @Nullable
    public synchronized String getMapStyle(@NonNull Context context) {
        return mapStyle;
    }

    /**
     * Marks that the app reached its main screen.
     */
    public void setAppLoaded(@NonNull Activity activity) {
        appLoaded = true;
    }

    public boolean isAppLoaded() {
        return appLoaded;
    }
}
