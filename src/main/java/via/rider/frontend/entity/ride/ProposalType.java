/*
 * Three proposal kinds, matched by exact constant name when parsed from JSON.
 */
package via.rider.frontend.entity.ride;

public enum ProposalType {
    IMMEDIATE,
    PENDING,
    PRESCHEDULED
}
