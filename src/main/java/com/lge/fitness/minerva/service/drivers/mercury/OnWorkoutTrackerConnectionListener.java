package com.lge.fitness.minerva.service.drivers.mercury;

/**
 * Callback interface for getting notified when a connection to the workout tracker has been established.
 */
public interface OnWorkoutTrackerConnectionListener {

    /**
     * The argument is the connected driver itself.
     */
    public void onWorkoutTrackerConnected(DevDriverMercury serviceWrapper);

}
