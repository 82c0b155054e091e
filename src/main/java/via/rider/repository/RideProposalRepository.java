package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/**
 * The id of the proposal the rider accepted while a driver is searched for, and when it was
 * stored. drop() forgets it once the search ends.
 */
public class RideProposalRepository extends BaseRepository {

    private static final String RIDE_PROPOSAL_PREFS = "via.rider.repository.RideProposalRepository.RIDE_PROPOSAL_PREFS";
    private static final String KEY_RIDE_PROPOSAL_ID = "via.rider.repository.RideProposalRepository.RIDE_PROPOSAL_ID";
    private static final String KEY_RIDE_PROPOSAL_TIMESTAMP = "via.rider.repository.RideProposalRepository.RIDE_PROPOSAL_TIMESTAMP";

    private static final long NO_ID = -1L;

    public RideProposalRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RIDE_PROPOSAL_PREFS);
    }

    /**
     * Stores a known proposal id and returns it; with no id given, returns the stored one.
     */
    @Nullable
    public Long updateProposalId(@Nullable Long proposalId) {
        if (proposalId != null) {
            setLong(KEY_RIDE_PROPOSAL_ID, proposalId);
            setLong(KEY_RIDE_PROPOSAL_TIMESTAMP, System.currentTimeMillis());
            return proposalId;
        }
        return getRideProposalId();
    }

    @Nullable
    public Long getRideProposalId() {
        long proposalId = getLong(KEY_RIDE_PROPOSAL_ID, NO_ID);
        return proposalId == NO_ID ? null : proposalId;
    }

    /**
     * When the proposal id was stored, in milliseconds since the epoch; 0 when none is stored.
     */
    public long getRideProposalTimestamp() {
        return getLong(KEY_RIDE_PROPOSAL_TIMESTAMP, 0L);
    }
}
