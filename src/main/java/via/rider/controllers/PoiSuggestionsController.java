package via.rider.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import via.rider.ViaRiderApplication;
import via.rider.model.SerializableFavorite;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.RepositoryManager;
import via.rider.repository.entities.PoiEntity;

/**
 * Supplies the favourite points of interest to the address search: it loads them from the POI
 * table, turns each into a favourite suggestion and finds the POI a chosen suggestion stands for.
 */
public class PoiSuggestionsController {

    /**
     * The favourite type of a POI suggestion; the suggestion list shows the POI's icon for it.
     */
    public static final int POI_FAVORITE_TYPE = 3;

    /**
     * The loaded POIs by the geohash of their position, shared with the factories the suggestions
     * carry.
     */
    private static final Map<String, PoiEntity> loadedPois = new ConcurrentHashMap<>();

    private final PoiBitmapFactory poiBitmapFactory = new PoiBitmapFactory();
    @NonNull
    private List<PoiEntity> pois = new ArrayList<>();
    @Nullable
    private OnPoisLoadedListener onPoisLoadedListener;

    public interface OnPoisLoadedListener {
        void onPoisLoaded(List<PoiEntity> pois);
    }

    public PoiSuggestionsController(@NonNull Context context, @NonNull RepositoryManager repositoryManager, @NonNull LifecycleOwner lifecycleOwner) {
        PoiRepository poiRepository = repositoryManager.getPoiRepository();
        poiRepository.getFavoritePoiListAsync().observe(lifecycleOwner, this::onPoisLoaded);
    }

    private void onPoisLoaded(@Nullable List<PoiEntity> loaded) {
        pois = loaded != null ? new ArrayList<>(loaded) : new ArrayList<>();
        loadedPois.clear();
        for (PoiEntity poi : pois) {
            loadedPois.put(PoiDataRepository.getGeoHashKey(poi.getLatLng()), poi);
        }
        if (onPoisLoadedListener != null) {
            onPoisLoadedListener.onPoisLoaded(pois);
        }
    }

    public void setOnPoisLoadedListener(@Nullable OnPoisLoadedListener onPoisLoadedListener) {
        this.onPoisLoadedListener = onPoisLoadedListener;
    }

    /**
     * The POIs loaded so far; empty until the table has been read.
     */
    @NonNull
    public List<PoiEntity> getPois() {
        return Collections.unmodifiableList(pois);
    }

    /**
     * A favourite suggestion for the POI: its position, description and title, of the POI type.
     */
    public SerializableFavorite toFavorite(@NonNull PoiEntity poi) {
        return new SerializableFavorite(poi.getLatitude(), poi.getLongitude(), poi.getDescription(),
                POI_FAVORITE_TYPE, poi.getTitle(), poiBitmapFactory);
    }

    /**
     * The loaded POI at the position, or null.
     */
    @Nullable
    public PoiEntity findPoiAt(@Nullable LatLng latLng) {
        return poiBitmapFactory.getPoiEntity(latLng);
    }

    /**
     * Finds the loaded POI at a suggestion's position, and draws its icon.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PoiBitmapFactory implements Serializable {

        @Nullable
        public PoiEntity getPoiEntity(@Nullable LatLng latLng) {
            return latLng != null ? loadedPois.get(PoiDataRepository.getGeoHashKey(latLng)) : null;
        }

        /**
         * The icon of the POI's type at its intrinsic size, or null when no POI is at the position.
         */
        @Nullable
        public Bitmap getBitmap(@Nullable LatLng latLng) {
            PoiEntity poi = getPoiEntity(latLng);
            if (poi == null || poi.getPoiType() == null) {
                return null;
            }
            Drawable drawable = ContextCompat.getDrawable(ViaRiderApplication.getInstance(), poi.getPoiType().getPoiIconResIdBig());
            if (drawable == null) {
                return null;
            }
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
