package via.rider.controllers;

/**
 * The expense-code step of a booking, handed along with a proposal when the booking map shows it
 * (BookingMapController.showRideProposal to RideRequestController). The map code only passes it
 * on; the codes themselves are entered and kept through ProposalViewModel and
 * ExpenseCodesRepository.
 */
public class ExpenseCodeController {
}
