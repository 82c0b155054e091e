package via.rider.repository.convertors;

import androidx.room.TypeConverter;

import via.rider.frontend.entity.location.PoiType;

/**
 * Stores a PoiType as its ordinal, the same number the server sends for it.
 */
public class StationTypeConverter {

    @TypeConverter
    public static Integer fromPoiType(PoiType poiType) {
        return poiType == null ? null : poiType.ordinal();
    }

    @TypeConverter
    public static PoiType toPoiType(Integer value) {
        return value == null ? null : PoiType.safeParseInt(String.valueOf(value));
    }
}
