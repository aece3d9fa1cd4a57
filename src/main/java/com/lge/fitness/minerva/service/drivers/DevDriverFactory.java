/*
 * Maps a request to a concrete device driver. The device-type part of reqType, taken by
 * ReqType.getDevType, is compared in turn with four BleSdkUtils device constants, and the first
 * match is built with the caller's context, framework, name and uuid. Any other device type
 * returns null, so callers must check the result.
 */
package com.lge.fitness.minerva.service.drivers;

import android.content.Context;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.devframework.DevFactory;
import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.drivers.band.DevDriverBand;
import com.lge.fitness.minerva.service.drivers.mercury.DevDriverMercury;
import com.lge.fitness.minerva.service.drivers.polar.DevDriverPolar;
import com.lge.fitness.minerva.service.drivers.zephyr.DevDriverZephyr;
import com.lge.fitness.minerva.service.type.ReqType;

public final class DevDriverFactory extends DevFactory {

	/**
	 * Each branch calls ReqType.getDevType again on the same reqType, so the checks run in the
	 * written order and a value that matches none of the four falls through to null.
	 */
	@Override
	public DevDriver onCreateDriver(Context context,
			DevFramework devFramework, String name, String uuid, int reqType) {

		// Pick the driver by the device type encoded in the request type
		return (ReqType.getDevType(reqType) == BleSdkUtils.DEV_DEVICE_BAND)
			? new DevDriverBand(context, devFramework, name, uuid) : 
			((ReqType.getDevType(reqType) == BleSdkUtils.DEV_DEVICE_MERCURY)
			? new DevDriverMercury(context, devFramework, name, uuid) :
			((ReqType.getDevType(reqType) == BleSdkUtils.DEV_DEVICE_POLAR)
			? new DevDriverPolar(context, devFramework, name, uuid) :
			((ReqType.getDevType(reqType) == BleSdkUtils.DEV_DEVICE_ZEPHYR)
			? new DevDriverZephyr(context, devFramework, name, uuid) : null)));
	}
}
