/*
 * Holds only the nested enum, which maps each proposal kind to its confirm-button text, background
 * and text colour resources.
 */
package via.rider.components.styles;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import hannover.rider.R;

/**
 * How the proposal screens look for each kind of proposal.
 */
public final class ProposalStyle {

    /**
     * The private constructor keeps the holder class from being created.
     */
    private ProposalStyle() {
    }

    /**
     * The confirm (book) button of a proposal: its text, its background and its text colour, by
     * the kind of ride the proposal is for.
     */
    public enum ConfirmProposalButtonStyle {
        VIA_PROPOSAL(R.string.confirm_proposal_book_ride, R.drawable.btn_book_ride, R.color.white),
        VIA_SHARED_PROPOSAL(R.string.confirm_proposal_book_shared_ride, R.drawable.btn_book_ride, R.color.white),
        /**
         * Shared taxi is the only kind with black text on its own background; the others use white
         * text.
         */
        SHARED_TAXI_PROPOSAL(R.string.confirm_proposal_book_shared_taxi, R.drawable.confirm_proposal_shared_taxi_bg, R.color.black),
        PREBOOKED_PROPOSAL(R.string.confirm_proposal_schedule_ride, R.drawable.btn_book_ride, R.color.white),
        /**
         * Inter-modal shows a route label instead of a booking label.
         */
        INTER_MODAL_PROPOSAL(R.string.show_route, R.drawable.confirm_proposal_inter_modal_bg, R.color.white);

        @StringRes
        private final int textId;
        @DrawableRes
        private final int proposalButtonBackgroundId;
        @ColorRes
        private final int textColor;

        ConfirmProposalButtonStyle(@StringRes int textId, @DrawableRes int proposalButtonBackgroundId, @ColorRes int textColor) {
            this.textId = textId;
            this.proposalButtonBackgroundId = proposalButtonBackgroundId;
            this.textColor = textColor;
        }

        @StringRes
        public int getTextId() {
            return textId;
        }

        @DrawableRes
        public int getProposalButtonBackgroundId() {
            return proposalButtonBackgroundId;
        }

        /**
         * This is a colour resource id, not an ARGB value, so it must be resolved through a
         * Context before it is applied.
         */
        @ColorRes
        public int getTextColor() {
            return textColor;
        }
    }
}
