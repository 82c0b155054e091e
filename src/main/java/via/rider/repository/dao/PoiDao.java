/*
 * Room DAO for the PoiEntity table. Each query comes in two forms: a direct read that returns a
 * list, and a LiveData form that emits again whenever the table changes.
 */
package via.rider.repository.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.PoiEntity;

@Dao
public interface PoiDao {

    /**
     * Reads on the calling thread. The LiveData forms run their query off the main thread.
     */
    @Query("SELECT * FROM PoiEntity")
    List<PoiEntity> getPoiList();

    @Query("SELECT * FROM PoiEntity")
    LiveData<List<PoiEntity>> getPoiListAsync();

    @Query("SELECT * FROM PoiEntity WHERE isFavorite = 1")
    List<PoiEntity> getFavoritePoiList();

    @Query("SELECT * FROM PoiEntity WHERE isFavorite = 1")
    LiveData<List<PoiEntity>> getFavoritePoiListAsync();

    @Query("SELECT * FROM PoiEntity WHERE isOnMap = 1")
    List<PoiEntity> getMapPoiList();

    @Query("SELECT * FROM PoiEntity WHERE isOnMap = 1")
    LiveData<List<PoiEntity>> getMapPoiListAsync();

    /**
     * Returns null when no row has that poiId.
     */
    @Query("SELECT * FROM PoiEntity WHERE poiId = :poiId LIMIT 1")
    PoiEntity getPoiById(String poiId);

    /**
     * Rows that collide on the primary key or a unique index replace the stored ones instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PoiEntity> poiList);

    /**
     * Room finds the row to delete by the entity's primary key.
     */
    @Delete
    void delete(PoiEntity poi);

    @Query("DELETE FROM PoiEntity")
    void deleteAll();
}
