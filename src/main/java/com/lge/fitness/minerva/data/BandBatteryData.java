/*
 * Carries a battery level in a device response beside the inherited status fields.
 */
package com.lge.fitness.minerva.data;

public class BandBatteryData extends BaseDevData {
    public int batteryLevel;
}
