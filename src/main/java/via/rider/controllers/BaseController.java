/*
 * Registers or unregisters the controller itself on the application's event bus, but only when a
 * subclass overrides shouldRegisterEventBus to return true; by default both calls do nothing.
 */
package via.rider.controllers;

import via.rider.ViaRiderApplication;

public class BaseController {

    public void registerEventBus() {
        if (shouldRegisterEventBus()) {
            ViaRiderApplication.getInstance().getEventBus().register(this);
        }
    }

    public void unregisterEventBus() {
        if (shouldRegisterEventBus()) {
            ViaRiderApplication.getInstance().getEventBus().unregister(this);
        }
    }

    protected boolean shouldRegisterEventBus() {
        return false;
    }

}
