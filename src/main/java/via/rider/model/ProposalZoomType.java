package via.rider.model;

/**
 * What the map frames while a proposal is shown.
 */
public enum ProposalZoomType {
    ORIGIN,
    ORIGIN_PICKUP,
    ORIGIN_DESTINATION
}
