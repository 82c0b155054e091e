/*
 * Three levels, parsed from JSON by exact, case-sensitive constant name.
 */
package via.rider.frontend.entity.ride;

public enum ExpenseCodeType {
    NONE,
    OPTIONAL,
    MANDATORY
}
