/*
 * Declares what a proposal screen must do; handleProposalResponse calls setProposalItems first,
 * then showProposalItems with the completed rows, then showSelectedProposal.
 */
package via.rider.viewmodel;

import android.content.Context;

import java.util.List;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.ScheduledRideState;

/**
 * A view that shows ride proposals.
 */
public interface ProposalView {
    /**
     * Set when the interface is initialized: initLogger fetches a logger for this class and
     * discards it, so the value is true unless that call throws.
     */
    public static boolean loggerReady = initLogger();

    static boolean initLogger () {
        ViaLogger.getLogger(ProposalView.class);
        return true;
    }

    void showProposalItems(Context context, List<ScheduledRideState> proposalItems, boolean makeSelectionVisible);

    void setProposalItems(List<ScheduledRideState> proposalItems);

    void showSelectedProposal(ProposalContainer selectedCar);

    void onProposalResponse (ProposalResponse proposal);
}
