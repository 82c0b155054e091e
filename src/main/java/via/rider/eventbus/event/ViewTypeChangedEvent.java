/*
 * Passes on the SuggestedProposalView.ViewType the view switched to. Subscribers read it through
 * getViewType, and a null is stored as given.
 */
package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

/**
 * The suggested proposal view switched to this content.
 */
public class ViewTypeChangedEvent {

    private final SuggestedProposalView.ViewType viewType;

    public ViewTypeChangedEvent(SuggestedProposalView.ViewType viewType) {
        this.viewType = viewType;
    }

    public SuggestedProposalView.ViewType getViewType() {
        return viewType;
    }
}
