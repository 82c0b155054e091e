/*
 * Sends a heartbeat through MapActivity, then re-posts itself on the activity's handler after
 * heartbeatDelayMillis, so heartbeats repeat until a run finds the activity finishing and stops
 * rescheduling.
 */
package via.rider.activities;

class HeartbeatRunnable implements Runnable {
    final MapActivity mapActivity;

    HeartbeatRunnable(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        MapActivity.logger.debug("mHeartBeat.run()");
        if (!mapActivity.isFinishing()) {
            mapActivity.sendHeartBeat();
            MapActivity.logger.debug("regular heartbeat runnable");
            mapActivity.handler.postDelayed(this, mapActivity.heartbeatDelayMillis);
        }
    }
}
