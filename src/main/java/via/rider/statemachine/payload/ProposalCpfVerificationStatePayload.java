package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.entity.InfraWebVerificationState;

/**
 * Proposal payload for the CPF web verification: it carries the web view state announced by the
 * missing-CPF error, which the verification request is built from.
 */
public class ProposalCpfVerificationStatePayload extends ProposalStatePayload {
    @JsonProperty("webViewState")
    @Nullable private InfraWebVerificationState mWebViewState;

    public ProposalCpfVerificationStatePayload() {
    }

    public ProposalCpfVerificationStatePayload(ProposalStatePayload proposalStatePayload) {
        super(proposalStatePayload);
    }

    @Nullable
    public InfraWebVerificationState getWebViewState() {
        return mWebViewState;
    }

    public ProposalCpfVerificationStatePayload setWebVerificationState(@Nullable InfraWebVerificationState webViewState) {
        mWebViewState = webViewState;
        return this;
    }

    @Override
    public String toString() {
        return "ProposalCpfVerificationStatePayload{" +
                "mWebViewState=" + mWebViewState +
                ", " + super.toString() +
                '}';
    }
}
