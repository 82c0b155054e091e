/*
 * Reads the seasonal theme JSON and turns it into ready-to-use values: drawables keyed by
 * CustomIcon, colour ints keyed by CustomColor and the map style text, all handed to
 * SeasonalConfigRepository in a single update at the end. A missing or empty file, or a theme
 * outside its dates, sends empty maps and no style instead. A theme that fails to parse, or names
 * something that can't be loaded, throws before any update, so the repository is not touched by
 * that call.
 */
package via.rider.managers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;
import via.rider.configurations.ThemeConfigs;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.FileReaderUtils;

/**
 * Loads the seasonal theme (ThemeConfigs, from seasonal_config.json) into
 * SeasonalConfigRepository: images named after CustomIcon, colours named after CustomColor and a
 * map style file, valid within the theme's date range. Without a theme, or outside its dates, the
 * defaults apply.
 */
public class SeasonalConfigManager {

    private static final ViaLogger logger = ViaLogger.getLogger(SeasonalConfigManager.class);

    private static final String SEASONAL_CONFIG_FILE = "seasonal_config.json";

    private static SeasonalConfigManager instance;

    private SeasonalConfigManager() {
    }

    public static synchronized SeasonalConfigManager getInstance() {
        if (instance == null) {
            instance = new SeasonalConfigManager();
        }
        return instance;
    }

    /**
     * @throws IllegalStateException when the theme exists but can't be read or names an image,
     *                               colour or style the app can't show
     */
    public void load(@NonNull Context context) {
        SeasonalConfigRepository repository = SeasonalConfigRepository.getInstance();
        // TextUtils.isEmpty treats null and an empty text alike, so either result counts as no
        // theme.
        String json = FileReaderUtils.readFile(context, SEASONAL_CONFIG_FILE);
        if (TextUtils.isEmpty(json)) {
            logger.debug("No seasonal theme, defaults stay");
            repository.update(new EnumMap<>(CustomIcon.class), new EnumMap<>(CustomColor.class), null);
            return;
        }
        ThemeConfigs theme;
        try {
            // Unknown JSON fields are skipped rather than failing, so only malformed JSON or
            // mismatched value types reach the IOException branch.
            theme = new ObjectMapper()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(json, ThemeConfigs.class);
        } catch (IOException e) {
            throw new IllegalStateException("Seasonal theme can't be read", e);
        }

        ThemeConfigs.DateRange dates = theme.getExpirationDateRange();
        long now = System.currentTimeMillis();
        // The range is compared with System.currentTimeMillis, so start and end are epoch
        // milliseconds; an end of 0 or less means no end, and no range at all means always valid.
        // Example: start 1000 with end 0 loads from 1000 on, while now 500 keeps the defaults.
        if (dates != null && (now < dates.getStart() || (dates.getEnd() > 0 && now > dates.getEnd()))) {
            logger.debug("Seasonal theme " + theme.getVersion() + " is not in its dates, defaults stay");
            repository.update(new EnumMap<>(CustomIcon.class), new EnumMap<>(CustomColor.class), null);
            return;
        }

        Map<CustomIcon, Drawable> icons = new EnumMap<>(CustomIcon.class);
        Map<CustomColor, Integer> colors = new EnumMap<>(CustomColor.class);
        // CustomIcon.valueOf throws IllegalArgumentException for a name with no constant and
        // NullPointerException for a null name, and Color.parseColor throws
        // IllegalArgumentException for text it can't parse; all are rewrapped here, while an
        // IllegalStateException from loadImage passes through as it is.
        try {
            if (theme.getImages() != null) {
                for (ThemeConfigs.ThemeImage image : theme.getImages()) {
                    icons.put(CustomIcon.valueOf(image.getImageName()), loadImage(context, image.getFilePath()));
                }
            }
            if (theme.getColors() != null) {
                for (ThemeConfigs.ThemeColor color : theme.getColors()) {
                    colors.put(CustomColor.valueOf(color.getName()), Color.parseColor(color.getValue()));
                }
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalStateException("Seasonal theme names an unknown image or colour", e);
        }
        String mapStyle = null;
        if (!TextUtils.isEmpty(theme.getMapStylePath())) {
            mapStyle = FileReaderUtils.readFile(context, theme.getMapStylePath());
            // A style path that is set but yields no text is an error, unlike an unset path, which
            // just means no style.
            if (TextUtils.isEmpty(mapStyle)) {
                throw new IllegalStateException("Seasonal map style missing: " + theme.getMapStylePath());
            }
        }
        repository.update(icons, colors, mapStyle);
        logger.debug("Seasonal theme " + theme.getVersion() + " loaded");
    }

    /**
     * An image file on the device (absolute, or under the app's files), or else a drawable
     * resource of that name.
     */
    @NonNull
    private static Drawable loadImage(@NonNull Context context, @Nullable String path) {
        // Tries a file at the path first, with relative paths resolved under getFilesDir, then a
        // drawable resource named by the path; getIdentifier returns 0 when none matches. An empty
        // path, or neither source giving a drawable, ends in the exception below.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(context.getFilesDir(), path);
            }
            if (file.exists()) {
                Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                if (drawable != null) {
                    return drawable;
                }
            }
            int resId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
            if (resId != 0) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        throw new IllegalStateException("Seasonal image can't be loaded: " + path);
    }
}
