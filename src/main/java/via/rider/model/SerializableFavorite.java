/*
 * Extends SerializableAddress into a saved favorite place, adding a type code, an id and an
 * optional POI bitmap factory, with Jackson annotations shaping its JSON form. Constructors start
 * from coordinates plus address text, from an Android Address, or from an existing
 * SerializableAddress. The derived getters getLatLng, getPoiBitmap and getPoiEntity, and also
 * getType, are marked @JsonIgnore, so mType is written only through its annotated field.
 */
package via.rider.model;

import android.graphics.Bitmap;
import android.location.Address;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.controllers.PoiSuggestionsController;
import via.rider.frontend.entity.location.LatLng;
import via.rider.repository.entities.PoiEntity;

public class SerializableFavorite extends SerializableAddress implements Serializable {
    /**
     * RequestedPickupDropoffEvent reports codes 2, 1 and 0 as Home, Work and Other.
     */
    @JsonProperty("mType")
    private int mType;

    @JsonProperty("id")
    private int id;

    /**
     * When null, getPoiBitmap and getPoiEntity return null instead of calling the factory.
     */
    @JsonProperty("poiBitmapFactory")
    private PoiSuggestionsController.PoiBitmapFactory mPoiBitmapFactory;

    public SerializableFavorite() {
    }

    public SerializableFavorite(int mType) {
        this.mType = mType;
    }

    /**
     * Only this constructor sets id; the others leave it at 0.
     */
    public SerializableFavorite(int id, double latitude, double longitude, String formattedAddress, int type, String name) {
        super(latitude, longitude, formattedAddress);
        this.id = id;
        this.mType = type;
        this.name = name;
    }

    public SerializableFavorite(double latitude, double longitude, String formattedAddress, int type, String name) {
        super(latitude, longitude, formattedAddress);
        mType = type;
        this.name = name;
    }

    public SerializableFavorite(double latitude, double longitude, String formattedAddress, int type, String name, PoiSuggestionsController.PoiBitmapFactory poiBitmapFactory) {
        super(latitude, longitude, formattedAddress);
        mType = type;
        this.name = name;
        mPoiBitmapFactory = poiBitmapFactory;
    }

    public SerializableFavorite(Address address, int type, String name) {
        super(address);

        mType = type;
        // The address's feature name is used only when no name is given and the feature name is
        // non-empty. For example, a null name with feature name "Central Station" gives "Central
        // Station".
        if (!TextUtils.isEmpty(address.getFeatureName()) && TextUtils.isEmpty(name)) {
            this.name = address.getFeatureName();
        } else {
            this.name = name;
        }
    }

    /**
     * Takes coordinates, description and short name from the given address; id stays 0 and no POI
     * factory is set.
     */
    public SerializableFavorite(SerializableAddress serializableAddress, int type) {
        super(serializableAddress.getLatitude(), serializableAddress.getLongitude(), serializableAddress.getDesc(), serializableAddress.getShortName());
        mType = type;
    }

    public int getId() {
        return id;
    }

    @JsonIgnore
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @JsonIgnore
    @Nullable
    public Bitmap getPoiBitmap() {
        // Converts to the Google Maps LatLng type that the factory takes, while getLatLng returns
        // the app's own LatLng class.
        return mPoiBitmapFactory != null ? mPoiBitmapFactory.getBitmap(new com.google.android.gms.maps.model.LatLng(getLatitude(), getLongitude())) : null;
    }

    @JsonIgnore
    @Nullable
    public PoiEntity getPoiEntity() {
        return mPoiBitmapFactory != null ? mPoiBitmapFactory.getPoiEntity(new com.google.android.gms.maps.model.LatLng(getLatitude(), getLongitude())) : null;
    }

    @JsonIgnore
    public int getType() {
        return mType;
    }


}
