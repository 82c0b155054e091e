/*
 * Declares the Room database with the PoiEntity and ExpenseCodeEntity tables, and exposes one DAO
 * for each. Room generates the implementation.
 */
package via.rider.repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.repository.entities.PoiEntity;

/**
 * With exportSchema false, Room writes no schema file. The version must be raised whenever an
 * entity's columns change.
 */
@Database(entities = {PoiEntity.class, ExpenseCodeEntity.class}, version = 1, exportSchema = false)
public abstract class ViaRiderDatabase extends RoomDatabase {

    public abstract PoiDao getPoiDao();

    public abstract ExpenseCodeDao getExpenseCodeDao();
}
