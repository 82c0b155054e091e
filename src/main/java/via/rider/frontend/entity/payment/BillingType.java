/*
 * Three billing modes, mapped to JSON by constant name under Jackson defaults.
 */
package via.rider.frontend.entity.payment;

public enum BillingType {
    NONE,
    PREPAID,
    POSTPAID
}
