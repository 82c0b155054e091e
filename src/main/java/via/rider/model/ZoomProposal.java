/*
 * Pairs a ProposalZoomType with a flag for whether zoom is enabled. Both are fixed at construction
 * and exposed only through getters.
 */
package via.rider.model;

public class ZoomProposal {
    private ProposalZoomType proposalZoomType;
    private boolean isZoomEnabled;

    public ZoomProposal(ProposalZoomType proposalZoomType, boolean isZoomEnabled) {
        this.proposalZoomType = proposalZoomType;
        this.isZoomEnabled = isZoomEnabled;
    }

    public ProposalZoomType getProposalZoomType() {
        return proposalZoomType;
    }

    public boolean isZoomEnabled() {
        return isZoomEnabled;
    }
}
