/*
 * The lower-case names match the JSON strings, since Jackson maps enums by name.
 */
package via.rider.frontend.entity.ride;

public enum DriverStateType {
    regular,
    reassigning
}
