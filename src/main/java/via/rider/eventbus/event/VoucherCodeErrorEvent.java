package via.rider.eventbus.event;

/**
 * Accepting a proposal failed because of the voucher code.
 */
public class VoucherCodeErrorEvent {
}
