package via.rider.managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.FileReaderUtils;

/**
 * Loads the seasonal look from the bundled seasonal_config.json into SeasonalConfigRepository.
 * The file names drawables per CustomIcon ("icons"), colours per CustomColor ("colors", as
 * #RRGGBB) and a raw map style resource ("map_style"). Without the file the defaults stay.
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
     * @throws IllegalStateException when the file exists but does not describe a season the app
     *                               can show (bad JSON, unknown drawable, colour or style).
     */
    public void load(@NonNull Context context) {
        String json = FileReaderUtils.readFile(context, SEASONAL_CONFIG_FILE);
        if (TextUtils.isEmpty(json)) {
            logger.debug("No seasonal config, defaults stay");
            return;
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        Map<CustomIcon, Integer> icons = new EnumMap<>(CustomIcon.class);
        Map<CustomColor, Integer> colors = new EnumMap<>(CustomColor.class);
        String mapStyle = null;
        try {
            JSONObject config = new JSONObject(json);
            JSONObject iconsJson = config.optJSONObject("icons");
            if (iconsJson != null) {
                for (Iterator<String> keys = iconsJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    int resId = resources.getIdentifier(iconsJson.getString(key), "drawable", packageName);
                    if (resId == 0) {
                        throw new IllegalStateException("Unknown seasonal drawable for " + key);
                    }
                    icons.put(CustomIcon.valueOf(key), resId);
                }
            }
            JSONObject colorsJson = config.optJSONObject("colors");
            if (colorsJson != null) {
                for (Iterator<String> keys = colorsJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    colors.put(CustomColor.valueOf(key), Color.parseColor(colorsJson.getString(key)));
                }
            }
            String mapStyleName = config.optString("map_style", null);
            if (!TextUtils.isEmpty(mapStyleName)) {
                int rawId = resources.getIdentifier(mapStyleName, "raw", packageName);
                if (rawId == 0) {
                    throw new IllegalStateException("Unknown seasonal map style " + mapStyleName);
                }
                mapStyle = readRaw(resources, rawId);
            }
        } catch (JSONException | IllegalArgumentException | IOException e) {
            throw new IllegalStateException("Seasonal config can't be read", e);
        }
        SeasonalConfigRepository.getInstance().update(icons, colors, mapStyle);
    }

    private static String readRaw(Resources resources, int rawId) throws IOException {
        try (InputStream inputStream = resources.openRawResource(rawId)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toString("UTF-8");
        }
    }
}
