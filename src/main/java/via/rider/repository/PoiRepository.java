/*
 * Mirrors the server's points of interest in a local table reached through PoiDao. A server
 * response is converted item by item on a computation thread and handed to the main thread as one
 * list. That list is then written on an io thread, and the stored rows are replaced only when they
 * differ from the new list. Reads go straight to the DAO, either as plain lists or as LiveData
 * that callers observe. mPoiDao is the only state and is set once in the constructor.
 */
package via.rider.repository;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.location.PoiType;
import via.rider.frontend.entity.location.PointOfInterest;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.PoiEntity;

public class PoiRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PoiRepository.class);
    private PoiDao mPoiDao;

    public PoiRepository(@NonNull Context context) {
        mPoiDao = ViaRiderDatabaseManager.getInstance(context).getDatabase().getPoiDao();
    }

    /**
     * Maps one server POI into a row. The display-configuration flags go through
     * ObjectUtils.resolve with false as the fallback, and the link and color fields go through
     * resolveOrNull. Location, id and manual selection are read directly, so a null location makes
     * this mapping throw.
     */
    private PoiEntity convertServerPoiToPoiEntity(PointOfInterest serverPoi) {
        return new PoiEntity(
                serverPoi.getTitle(), // title
                serverPoi.getLocation().getLat(), // lat
                serverPoi.getLocation().getLng(), // lng
                serverPoi.getDescription(), // description
                serverPoi.getShortDescription(), // shortDescription
                serverPoi.getDetailedIdentifier(), // detailedIdentifier
                String.valueOf(serverPoi.getId()), // id
                PoiType.safeParseInt(serverPoi.getPoiType()), // type
                ObjectUtils.resolve(() -> serverPoi.getPoiDisplayConfiguration().isFavorite()).orElse(false), //favorite
                ObjectUtils.resolve(() -> serverPoi.getPoiDisplayConfiguration().isOnMap()).orElse(false), //mapPoi
                ObjectUtils.resolve(() -> serverPoi.getPoiDisplayConfiguration().shouldDisplayTextOnMap()).orElse(false), //showDetailsOnMap
                serverPoi.isManuallySelected(), // isManuallySelected
                ObjectUtils.resolveOrNull(() -> serverPoi.getLinkTitle()), // linkTitle
                ObjectUtils.resolveOrNull(() -> serverPoi.getLinkUrl()), // linkUrl
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getPrimaryColor()), // primaryColor
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getSecondaryColor()), // secondaryColor
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getActionOnDropoffTap()), // actionOnDropoffTap
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getActionOnPickupTap()), // actionOnPickupTap
                serverPoi.getWalkingTimeToWhilelistPoint()
        );
    }

    private void deleteAllPois(ObservableEmitter emitter) throws Exception {
        mPoiDao.deleteAll();
    }

    private void deletePoi(PoiEntity poi, ObservableEmitter emitter) throws Exception {
        mPoiDao.delete(poi);
    }

    private Boolean replacePoiListIfChanged(List<PoiEntity> poiList) throws Exception {

        // List.equals compares sizes and then each pair of entities in order, using their equals,
        // so the same rows in another order count as a change. On a change the table is cleared
        // before inserting, so rows missing from the new list don't linger. Returns true only when
        // the table was rewritten.
        if (!mPoiDao.getPoiList().equals(poiList)) {

            // list has changed, change in data base
            mPoiDao.deleteAll();
            mPoiDao.insertAll(poiList);

            return true;
        }

        return false;
    }

    // Stores the entities in the background and logs the outcome
    @SuppressLint("CheckResult")
    private void savePoiEntityList (List<PoiEntity> poiEntityList) {
        // The Boolean from updatePoiList is ignored, so both a rewrite and an unchanged list log
        // success. A DAO exception reaches the error consumer instead.
        updatePoiList (poiEntityList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                        LOGGER.info("savePoiEntityList was successful"),
                        e -> LOGGER.error("savePoiEntityList failed to insert poi entity data", e));
    }

    public List<PoiType> getAvailablePoiTypes() {
        // Lists every PoiType constant in declaration order, not only the types found in stored
        // rows.
        return Arrays.asList(PoiType.values());
    }

    public List<PoiEntity> getFavoritePoiList() {
        return mPoiDao.getFavoritePoiList();
    }

    public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
        return mPoiDao.getFavoritePoiListAsync();
    }

    public List<PoiEntity> getMapPoiList() {
        return mPoiDao.getMapPoiList();
    }

    public LiveData<List<PoiEntity>> getMapPoiListAsync() {
        return mPoiDao.getMapPoiListAsync();
    }

    public PoiEntity getPoiById(String poiId) {
        return mPoiDao.getPoiById(poiId);
    }

    /**
     * Returns the same DAO LiveData as getPoiListAsync.
     */
    public LiveData<List<PoiEntity>> getPoiList() {
        return mPoiDao.getPoiListAsync();
    }

    public LiveData<List<PoiEntity>> getPoiListAsync() {
        return mPoiDao.getPoiListAsync();
    }

    /**
     * If any single conversion throws, toList never emits. Nothing is saved and the error is only
     * logged.
     */
    @SuppressLint("CheckResult")
    public void onGetPoiResponse(@Nullable GetPoiResponse getPoiResponse) {

        // A null response or a null list leaves the stored POIs untouched. An empty list still
        // flows through, compares unequal to a non-empty table, and clears it.
        if (getPoiResponse == null || getPoiResponse.getPointOfInterests() == null) {
            return;
        }

        // Convert each server poi to an entity, collect them to a list and save it
        Observable.fromIterable(getPoiResponse.getPointOfInterests())
                .map(this::convertServerPoiToPoiEntity)
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::savePoiEntityList,
                        e -> LOGGER.error("onGetPoiResponse failed to convert server poi to poi entity", e));
    }

    public void removeAll() {
        // With no subscribeOn, Observable.create runs deleteAll synchronously on the calling
        // thread at subscribe time.
        Observable.create(this::deleteAllPois).subscribe();
    }

    public void removePoi(@NonNull PoiEntity poi) {
        // Like removeAll, the delete runs on the calling thread when subscribed.
        Observable.create(emitter -> deletePoi(poi, emitter)).subscribe();
    }

    public Observable<Boolean> updatePoiList(@NonNull List<PoiEntity> poiEntityList) {
        // A cold observable: the compare-and-replace runs only once subscribed, on whatever
        // scheduler the subscriber picks, and emits its single Boolean result.
        return Observable.fromCallable(() -> replacePoiListIfChanged(poiEntityList));
    }
}
