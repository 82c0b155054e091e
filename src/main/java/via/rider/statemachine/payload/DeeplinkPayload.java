/*
 * Holds a single ProposalDeeplink that is set through the constructor or the setter.
 */
package via.rider.statemachine.payload;

import via.rider.model.ProposalDeeplink;

/**
 * Payload object for deeplink.
 */
public class DeeplinkPayload {

    private ProposalDeeplink mProposalDeeplink;

    public DeeplinkPayload(ProposalDeeplink proposalDeeplink) {
        mProposalDeeplink = proposalDeeplink;
    }

    public ProposalDeeplink getProposalDeeplink() {
        return mProposalDeeplink;
    }

    public void setProposalDeeplink(ProposalDeeplink proposalDeeplink) {
        mProposalDeeplink = proposalDeeplink;
    }

    @Override
    public String toString() {
        return "DeeplinkPayload{" +
                "mProposalDeeplink=" + mProposalDeeplink +
                '}';
    }

    /**
     * The no-argument constructor leaves the deeplink null until setProposalDeeplink is called, so
     * getProposalDeeplink can return null.
     */
    public DeeplinkPayload() {
    }
}
