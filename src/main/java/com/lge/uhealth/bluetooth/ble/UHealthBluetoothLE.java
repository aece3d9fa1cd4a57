/*
 * Wraps one band-specific IBleSdk backend behind a single Bluetooth LE API. A constructor asks
 * BleSdkUtils.supportedBle() which backend to build. Every public method then forwards its
 * arguments unchanged to that backend, sometimes after a log line, and returns the backend's
 * result. The class keeps no state beyond that one backend.
 */
package com.lge.uhealth.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.lge.ble.band.BleSdkCallBackReg;
import com.lge.ble.band.BleSdkGoogleBand;
import com.lge.ble.band.BleSdkGoogleBandBTOTA;
import com.lge.ble.band.BleSdkLgBand;
import com.lge.ble.band.BleSdkLgBandBTOTA;
import com.lge.ble.band.BleSdkSamsungBand;
import com.lge.ble.band.BleSdkSamsungBandBTOTA;
import com.lge.ble.band.IBleSdk;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.util.LLog;
import com.lge.uhealth.jni.UHealthJNI;

import java.util.UUID;

public class UHealthBluetoothLE {
	/**
	 * Gates only the log in send(int, byte[]); the other logging methods log regardless of it.
	 */
	private static final boolean D = true;
	/** Set Log Tag */
	private static final String T = "UHealthBluetoothLE";
	
	/**
	 * Assigned once in a constructor and never replaced. It stays null if supportedBle() returns
	 * anything other than 0, 1 or 2, so the forwarding methods below need one of those three
	 * results.
	 */
	private IBleSdk mBleSdk;
	
	public UHealthBluetoothLE(BluetoothAdapter adapter, Context ctx) 
	{
		LLog.e(T, "UHealthBluetoothLE make" + Build.MANUFACTURER);
		// Results 0, 1 and 2 select the Google, Samsung and LG band classes, each built with the
		// third argument false.
		if (BleSdkUtils.supportedBle() == 0) 
			mBleSdk = new BleSdkGoogleBand(adapter, ctx, false);
		else if(BleSdkUtils.supportedBle() == 1)
			mBleSdk = new BleSdkSamsungBand(adapter, ctx, false);
		else if(BleSdkUtils.supportedBle() == 2)
			mBleSdk = new BleSdkLgBand(adapter, ctx, false);
	}

	public UHealthBluetoothLE(BluetoothAdapter adapter, Context ctx, boolean otauMode) 
	{
		LLog.e(T, "UHealthBluetoothLE make" + Build.MANUFACTURER);
		// Same mapping as the two-argument constructor, but it builds the BTOTA classes and passes
		// otauMode through.
		if (BleSdkUtils.supportedBle() == 0) 
			mBleSdk = new BleSdkGoogleBandBTOTA(adapter, ctx, otauMode);
		else if(BleSdkUtils.supportedBle() == 1)
			mBleSdk = new BleSdkSamsungBandBTOTA(adapter, ctx, otauMode);
		else if(BleSdkUtils.supportedBle() == 2)
			mBleSdk = new BleSdkLgBandBTOTA(adapter, ctx, otauMode);
	}

	public void registerJNI(UHealthJNI jni) {
		LLog.d(T, "UHealthBluetoothLE :: register JNI - >");
		mBleSdk.registerJNI(jni);
	}

	public boolean enableService() {
		LLog.d(T, "UHealthBluetoothLE :: disableService - >");
		return mBleSdk.enableService();
	}

	public boolean disableService() {
		LLog.d(T, "UHealthBluetoothLE :: disableService - >");
		return mBleSdk.disableService();
	}

	public boolean enableService(UUID svc_uuid, String svc_name) {
		LLog.d(T, "UHealthBluetoothLE :: enableService " + "->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		return mBleSdk.enableService(svc_uuid, svc_name);
	}

	public boolean disableService(UUID svc_uuid, String svc_name) {
		LLog.d(T, "UHealthBluetoothLE :: disableService " + "->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		return mBleSdk.disableService(svc_uuid, svc_name);
	}
	
	public boolean discover(String svc_name,String svc_uuid) {
		LLog.d(T, "UHealthBluetoothLE :: discover " + "->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		return mBleSdk.discover(svc_name,svc_uuid);
	}

	public boolean discoverStop() {
		LLog.d(T, "UHealthBluetoothLE discoverStop");			
		return mBleSdk.discoverStop();
	}

	/**
	 * The wrapper adds no checks on device, svc_uuid or svc_name; the backend decides success.
	 */
	public boolean connect(BluetoothDevice device, UUID svc_uuid, String svc_name) {
		LLog.d(T, "UHealthBluetoothLE :: Connect " + "svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		return mBleSdk.connect(device, svc_uuid, svc_name);
	}

	/**
	 * One of two overloads: this one passes a channel number, while the one below takes none and
	 * leaves the choice to the backend.
	 */
	public boolean disconnect(int chl) {
		LLog.d(T, "UHealthBluetoothLE :: Disconnect ( chl )" + chl);
		return mBleSdk.disconnect(chl);
	}

	public boolean disconnect() {
	LLog.d(T, "UHealthBluetoothLE :: Disconnect ");
	return mBleSdk.disconnect();
	}

	/**
	 * Channel-addressed send; the two-argument send(byte[], UUID) at the end addresses a
	 * characteristic UUID instead.
	 */
	public boolean send(int chl, byte[] data) {
		if(D)LLog.d(T, "UHealthBluetoothLE :: send -> " + chl);
		return mBleSdk.send(chl, data);
	}

	public byte[] recv(int chl) {
		LLog.d(T, "UHealthBluetoothLE :: recv-> chl: " + chl);
		return mBleSdk.recv(chl);
	}

	/**
	 * Overloaded by a form taking explicit service and characteristic UUIDs; this form leaves both
	 * to the backend.
	 */
	public void enableUHNotification(BluetoothDevice device) {
		mBleSdk.enableUHNotification(device);
	}

	public void disableUHNotification(BluetoothDevice device) {
		mBleSdk.disableUHNotification(device);
	}  
	
	public void disableNotification(BluetoothDevice device) {
		mBleSdk.disableNotification(device);
	}

	public void registerCBFunction(BleSdkCallBackReg.CallBackFunction fun) {
		mBleSdk.registerCBFunction(fun);
	}

	public void enableUHNotification(BluetoothDevice device, UUID sevice, UUID characteristic) {
		mBleSdk.enableUHNotification(device, sevice, characteristic);
	}

	public boolean reDiscoverService() {
		return mBleSdk.reDiscoverService();
	}

	public boolean send(byte[] data,UUID characteristic) {
		return mBleSdk.send(data, characteristic);
	}
}
