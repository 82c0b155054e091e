package via.rider.controllers;

/**
 * Ride status part of the legacy ride screen. The map view model keeps a reference; the status
 * itself is followed through the heartbeat handlers of the view model.
 */
public class RideStatusController {
}
