/*
 * Stores one City under a single key. On reading, it repairs what it finds, so callers always get
 * a non-null city with a non-null centre.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.repository.BaseRepository;

/**
 * The city the rider was last found in. Before any city is known getCity gives an empty city
 * (EMPTY_CITY_ID, no name, centre 0,0), never null.
 */
public class CityRepository extends BaseRepository {

    public static final Long EMPTY_CITY_ID = 0L;

    private static final String CITY_PREFS = "via.rider.repository.CityRepository.CITY_PREFS";
    private static final String KEY_CITY = "via.rider.repository.CityRepository.CITY";

    public CityRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, CITY_PREFS);
    }

    public void saveCity(@Nullable City city) {
        // A null city is ignored and the last saved city stays. This class offers no way to clear
        // it.
        if (city != null) {
            saveObject(KEY_CITY, city);
        }
    }

    @NonNull
    public City getCity() {
        City city = getObject(KEY_CITY, City.class);
        // A stored city with a null id counts as no city at all and comes back as id 0, an empty
        // name and centre 0,0.
        if (city == null || city.getCityId() == null) {
            return new City(EMPTY_CITY_ID, "", new LatLng(0, 0));
        }
        // A city with an id but no centre keeps its id and name and gets centre 0,0 instead.
        if (city.getCityCenter() == null) {
            return new City(city.getCityId(), city.getName(), new LatLng(0, 0));
        }
        return city;
    }
}
