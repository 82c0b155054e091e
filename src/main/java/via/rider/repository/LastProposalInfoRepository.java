package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the last proposal shown. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class LastProposalInfoRepository extends BaseRepository {

    private static final String LAST_PROPOSAL_INFO_PREFS = "via.rider.repository.LastProposalInfoRepository.LAST_PROPOSAL_INFO_PREFS";

    public LastProposalInfoRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, LAST_PROPOSAL_INFO_PREFS);
    }
}
