package via.rider.controllers;

/**
 * Tipping part of the legacy ride screen. The map view model keeps a reference for the tipping
 * flow; the tipping itself runs through the rating dialog and the tipping requests of the view
 * model.
 */
public class TippingController {
}
