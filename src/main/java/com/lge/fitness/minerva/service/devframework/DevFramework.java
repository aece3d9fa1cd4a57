/*
 * Runs a looper thread that carries device API requests (open, close, listener registration,
 * commands) from a shared queue to device drivers made by a DevDriverFactory, and passes the
 * results back to the MinervaService. Requests enter through addToQueue. Each PROCESS_DEV_REQUEST
 * message makes processRequest claim the first unclaimed request, call the driver, and post a
 * PROCESS_DEV_RESPONSE to this thread's own handler. processResponse then removes the request,
 * records database changes and posts the callback runnable to the service handler. The thread must
 * be started before getHandler returns a usable handler. openDevByDB and destory open and close
 * drivers from the device info table.
 */
package com.lge.fitness.minerva.service.devframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.MinervaService;
import com.lge.fitness.minerva.service.OnEventListenerCallback;
import com.lge.fitness.minerva.service.drivers.DevDriverFactory;
import com.lge.fitness.minerva.service.request.BaseRequest;
import com.lge.fitness.minerva.service.request.BaseResponse;
import com.lge.fitness.minerva.service.request.DevCloseRequest;
import com.lge.fitness.minerva.service.request.DevCommandRequest;
import com.lge.fitness.minerva.service.request.DevCommandRequestParcel;
import com.lge.fitness.minerva.service.request.DevOpenRequest;
import com.lge.fitness.minerva.service.request.DevRegListenerRequest;
import com.lge.fitness.minerva.service.type.DevApiType;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.ThreadMessage;
import com.lge.fitness.util.LLog;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/**
 * Also acts as the event listener given to drivers, so driver events come back through
 * onReceiveEventData.
 */
public class DevFramework extends Thread implements OnEventListenerCallback {

	private MinervaService mInstService;
	private DevFactory mDevFactory;
	/**
	 * Pending requests. Each moves through a claimed state (handle status 2) and a handled state
	 * (request status 3) before processResponse removes it. Copy-on-write lets the scanning loops
	 * iterate while other threads add entries.
	 */
	private CopyOnWriteArrayList<BaseRequest> mFrameQueue;
	private Handler mHandler;
	/**
	 * Guards add and remove on the queue. It has MAX_AVAILABLE permits, so up to two holders may
	 * be inside at once.
	 */
	private final Semaphore mSemaphore = new Semaphore(MAX_AVAILABLE);
	private BaseRequest processReq;
	private int mReqID;
	private Context mContext;
	private static final String TAG = "SERVICE";
	private static final int BT_TYPE_NORMAL  = 0x00000000;
	
	private static final int MAX_AVAILABLE = 2;
	
	public DevFramework(final Context context) {
		mContext = context;
		// The context must be the MinervaService itself, or this cast throws ClassCastException.
		mInstService = (MinervaService)context;
		mDevFactory = new DevDriverFactory();
		mFrameQueue = new CopyOnWriteArrayList<BaseRequest>();
	}

	public MinervaService getSvcInst () {
		return mInstService;
	}

	/**
	 * Clears every pending request, then closes the driver for each dev_type row in the device
	 * info table. Rows are left in the table.
	 */
	public void destory() {

		removeAllQueue();

		Cursor c = mContext.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI,null,null,null,null);

		if (c != null){
			if (c.moveToFirst()) {
				int m = 0;
				do {
					int devType = c.getInt(c.getColumnIndex("dev_type"));
					
					devClose(devType);
					
					// The counter stops the loop once the cursor's row count is reached. For an
					// empty cursor, moveToFirst fails and nothing is closed.
					m++;
					if (m >= c.getCount())
						break;
				} while (c.moveToNext());

			}
			c.close();
		}
	}

	/**
	 * The dev_type is joined into the selection string rather than passed as a selection argument.
	 * Every row with that type gets the new is_connect value.
	 */
	protected void updateConnectStatus(int devType, int isConnect)
	{
		ContentValues values = new ContentValues();
		values.put("is_connect", isConnect);
		mContext.getContentResolver().update(FitnessDb.DevInfoTable.CONTENT_URI,
				values, "dev_type=" + devType, null);
	}
	/**
	 * Walks every device info row and reopens registered devices, skipping the address "0001". A
	 * classic Bluetooth row is opened only if it is the Mercury type or its address is bonded;
	 * otherwise its row is deleted. A BLE row is always opened. Unregistered rows with
	 * have_register 0 are deleted. Every row visited has is_connect reset to 0 at the end.
	 */
	public void openDevByDB()
	{
		Cursor c = mContext.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI,null,null,null,null);

		if (c != null){
			if (c.moveToFirst()) {
				int m = 0;
				do {
					String devName = c.getString(c.getColumnIndex("dev_name"));
					String devAddr = c.getString(c.getColumnIndex("dev_address"));
					int devType =  c.getInt(c.getColumnIndex("dev_type"));
					int isBle = c.getInt(c.getColumnIndex("is_ble"));
					int isRegister = c.getInt(c.getColumnIndex("is_register"));
					int isHaveReg = c.getInt(c.getColumnIndex("have_register"));
					
					LLog.i(TAG,"devName:: " + devName + "reg status::"+isRegister);
					
					if (isRegister==1 && !devAddr.equals("0001") ){
						if (isBle == 0) // for Bluetooth 
						{
							if (devType == BleSdkUtils.DEV_DEVICE_MERCURY ||  ispaired(devAddr) == true)
							{
								devOpen(devName, devAddr, devType);	
							}	
							else
							{
								DevDbHelper.getInstance(mContext).deleteCloseDevData(devName, devType);
							}
						}
						else
						{
							devOpen(devName, devAddr, devType);
							if (devType == BleSdkUtils.DEV_DEVICE_BAND)
							{
								// send an initial command to this device shortly after opening it
								Handler mHandler = new Handler();
								mHandler.postDelayed(new Runnable() {
									public void run() {
										BaseRequest reqCmd;

										final int CMD_ID = 0x311110;
										final int PARAMETER  = 0x110;

										reqCmd = new DevCommandRequest(2, 0, CMD_ID, devName, PARAMETER);
										// Sent straight to the driver, bypassing the request
										// queue, so no BaseResponse is produced for it here.
										devSendReq(devName, CMD_ID, reqCmd);
									}
								}, 50);
								
							}
						}

					}
					else
					{
						if (isHaveReg == 0)
						{
							DevDbHelper.getInstance(mContext).deleteCloseDevData(devName, devType);
						}
					}
					updateConnectStatus(devType, 0); // reset the connection status
					m++;
					if (m >= c.getCount())
						break;
				} while (c.moveToNext());

			}
			c.close();
		}
	}
	public void deleteDevDriver(String devName){
		
		String strDev = devName;
		mContext.getContentResolver().delete(FitnessDb.DevInfoTable.CONTENT_URI, "dev_name=?", new String[] {strDev});

	}
	/**
	 * Returns true only if the given address matches the address of a device in the adapter's
	 * bonded set. getRemoteDevice throws IllegalArgumentException for a malformed address.
	 */
	public boolean ispaired(String device) {
		
		boolean  isPairedDevice = false;

		BluetoothDevice btdevice = null;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device1 = mBluetoothAdapter.getRemoteDevice(device);

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator
					.hasNext();) {
				btdevice = iterator.next();

				if (device1.getAddress().equals(btdevice.getAddress())) {
					LLog.i(TAG, "ConnectionMgr device.getName : " + device + " is paired");
					isPairedDevice = true;
					break;
				}
			}
		}
		return isPairedDevice;
	}


	/**
	 * Null until run() has executed on the started thread.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void run() {

		// Creates the Looper for this thread, so the Handler made below delivers its messages
		// here.
		Looper.prepare();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case ThreadMessage.PROCESS_DEV_REQUEST: 
				{
					// The ID carried by the message is not used for lookup; processRequest takes
					// whichever unclaimed request comes first in the queue.
					int reqID = ((Integer) msg.obj).intValue();
					processRequest(reqID);
					break;
				}
				case ThreadMessage.PROCESS_DEV_RESPONSE:
				{
					LLog.i(TAG, "ThreadMessage.PROCESS_DEV_RESPONSE");
					BaseResponse response = (BaseResponse) msg.obj;
					processResponse(response);
					break;
				}
				default:
					break;
				}
			}
		};

		Looper.loop();

	}

	/**
	 * Dispatches the claimed request by its API type and wraps the driver status code in a
	 * BaseResponse, with success set when the code equals RES_SUCCESS. A request of an unknown
	 * type gets no response, so it stays claimed in the queue. If the queue has no unclaimed
	 * request, nothing happens.
	 */
	private void processRequest(int reqID) {
		processReq = getFirstWaitReq();
		BaseResponse reqResp = null;
		if (processReq != null) {
			printLog(processReq);

			String devName = null;
			int drivercode;

			switch (ReqType.getApiType(processReq.getReqType())) {

			case DevApiType.DEV_API_OPEN:
			{
				devName = ((DevOpenRequest)processReq).getDevName();
				int  reqType = ((DevOpenRequest)processReq).getReqType();
				String  devAddr = ((DevOpenRequest)processReq).getDevAddr();
				// The request type is passed both to create the driver and, inside devOpen, to
				// find any existing driver by name.
				drivercode = devOpen(devName, devAddr, reqType);
				reqResp = new BaseResponse(processReq.getReqID(), (processReq.getReqType()), 
						(drivercode == ResStatus.RES_SUCCESS) ? true : false, drivercode);
				break;
			}
			case DevApiType.DEV_API_CLOSE:
			{
				int reqType = ((DevCloseRequest)processReq).getReqType();
				drivercode = devClose(reqType);
				reqResp = new BaseResponse(processReq.getReqID(), (processReq.getReqType()), 
						(drivercode == ResStatus.RES_SUCCESS) ? true : false, drivercode);
				break;
			}
			case DevApiType.DEV_API_REGISTER_LISTENER:
			{
				devName = ((DevRegListenerRequest)processReq).getDevName();
				drivercode = devRegisterEventListener(devName);
				reqResp = new BaseResponse(processReq.getReqID(), (processReq.getReqType()), 
						(drivercode == ResStatus.RES_SUCCESS) ? true : false, drivercode);		
				break;
			}
			case DevApiType.DEV_API_UNREGISTER_LISTENER:
			{
				devName = ((DevRegListenerRequest)processReq).getDevName();
				drivercode = devUnregisterEventListener(devName);
				reqResp = new BaseResponse(processReq.getReqID(), (processReq.getReqType()), 
						(drivercode == ResStatus.RES_SUCCESS) ? true : false, drivercode);	
				break;
			}
			case DevApiType.DEV_API_COMMAND:
			{
				devName = ((DevCommandRequest)processReq).getDevName();
				int cmd = ((DevCommandRequest)processReq).getDevCmd();
				drivercode = devSendReq(devName, cmd, processReq);
				if (drivercode != ResStatus.RES_SUCCESS) {
					reqResp = new BaseResponse(processReq.getReqID(), (processReq.getReqType()), 
							(drivercode == ResStatus.RES_SUCCESS) ? true : false, drivercode);

				}
				else	
				{
					// A command the driver accepted returns without a response. The request stays
					// claimed but not handled until something else marks it.
					return;
				}
				break;
			}
			case DevApiType.DEV_API_COMMAND_PARCEL:
			{
				devName = ((DevCommandRequestParcel)processReq).getDevName();
				int cmd = ((DevCommandRequestParcel)processReq).getDevCmd();
				drivercode = devSendReq(devName, cmd, processReq);
				if (drivercode != ResStatus.RES_SUCCESS) { 
					reqResp = new BaseResponse(processReq.getReqID(), (processReq.getReqType()), 
							(drivercode == ResStatus.RES_SUCCESS) ? true : false, drivercode);

				}
				else
				{
					return;
				}
				break;
			}
			default:
				break;

			}
			if(reqResp!= null){
				// Must come before delivery: findRequestByIDInQueue matches only requests in the
				// handled state.
				setHandledReq(reqResp.getReqID());
				doDeliverResponse(reqResp);		
			}
		}
	}
	/**
	 * Posts to this thread's own handler, so processResponse runs after the current message
	 * finishes rather than inside processRequest.
	 */
	private void doDeliverResponse(BaseResponse resp){
		Handler hdr = getHandler();
		Message msg = hdr.obtainMessage();
		msg.what = ThreadMessage.PROCESS_DEV_RESPONSE;
		msg.obj = resp;

		hdr.sendMessage(msg);
	}

	/**
	 * Runs only for a request that is both handled and still queued, and removes it as it is
	 * found. A success status is written to the database: an open inserts a device row, a close
	 * deletes it, and a raw-data command callback inserts the response data. The callback is
	 * posted to the service handler only when the request's additional ID is 0. Otherwise nothing
	 * is delivered from here, although the request has already left the queue.
	 */
	public void processResponse(BaseResponse response) {

		Integer reqID = response.getReqID();
		Integer reqType = response.getReqType();
		Integer statusCode = response.getStatusCode();
		boolean isReqSuccess = response.getSuccess();

		MinervaService svcInstance = (MinervaService)mContext;
		Handler delviverHandler = svcInstance.getHandler();

		// Default delay before the service callback runs. The 8192 callback type shortens it to 10
		// ms.
		int delayTime = 50;
		int addReqID = 0;
		BaseRequest req = findRequestByIDInQueue(reqID);
		if (req != null)
		{
			CallbackParcel cbParcel = new CallbackParcel();
			cbParcel.reqType = reqType;
			cbParcel.success = isReqSuccess;	
			cbParcel.statusCode = statusCode;		

			BaseDevData devData = null;

			switch (ReqType.getApiType(reqType)) 
			{
			case DevApiType.DEV_API_OPEN:
			{

				if(isReqSuccess)
				{
					DevOpenRequest devReq = (DevOpenRequest)req;
					Uri insertUri = DevDbHelper.getInstance(mContext).insertOpenDevData(devReq.getDevName(),devReq.getDevAddr(),devReq.getReqType());
					if(insertUri != null){
						// On an insert failure the parcel reports RES_DB_INSERT_FAIL even though
						// the driver call succeeded. A failed open keeps the driver's status code.
						cbParcel.statusCode = ResStatus.RES_SUCCESS;
					}
					else
						cbParcel.statusCode = ResStatus.RES_DB_INSERT_FAIL;
				}

				break;
			}
			case DevApiType.DEV_API_CLOSE:
			{
				if(isReqSuccess)
				{
					DevCloseRequest devReq = (DevCloseRequest)req;
					DevDbHelper.getInstance(mContext).deleteCloseDevData(devReq.getDevName(),devReq.getReqType());
					cbParcel.statusCode = ResStatus.RES_SUCCESS;
				}

				break;
			}
			case DevApiType.DEV_API_REGISTER_LISTENER:
			{
				break;
			}
			case DevApiType.DEV_API_UNREGISTER_LISTENER:
			{
				break;
			}
			case DevApiType.DEV_API_COMMAND_PARCEL:
			case DevApiType.DEV_API_COMMAND:
			{
				switch (ReqType.getCallbackType(reqType)) 
				{
				
				 case 8192:
				 {
					 devData = response.getDevData();

					 // The callback intent is copied only when the device data carries one.
					 // Otherwise the parcel's intent field is left unset.
					 if (devData != null && devData.getCallbackIntent() != null) 
					 {
	                        cbParcel.intent = devData.getCallbackIntent();
	                    }
					 
					 delayTime = 10;
					 break;
				 
				 }
				 case 12288:
				 {
					 devData = response.getDevData();

	                    if (isReqSuccess == true && devData != null) 
	                    {
	                        // The device name is derived from the request type, not taken from the
	                        // request object.
	                        Uri resultUri = DevDbHelper.getInstance(mContext).insertDevRawData(ReqType.getDevName(reqType), devData);
	                        if(resultUri != null){
	                             cbParcel.statusCode = ResStatus.RES_SUCCESS;
	                         }
	                         else
	                             cbParcel.statusCode = ResStatus.RES_DB_INSERT_FAIL;
	                    }

	                    break;
				 
				 }
				 
				}
				
				break;
			
			}
			default:
				LLog.e(TAG, "req type is not existed !!");
				break;	   	
			}
			addReqID = req.getAddID();
			if(addReqID == 0){
				Runnable runnable = svcInstance.newDeliverResponseRunnable(addReqID, req.getReqID(), cbParcel);
				delviverHandler.postDelayed(runnable, delayTime);
			}


		}

		printLog(response);
	}

	/**
	 * Scanning starts at index 1, so DEV_NAME[0] never counts as supported. The loop does not stop
	 * early; a match anywhere sets true.
	 */
	private boolean isSupportDevice(String devName) {

		boolean ret = false;

		for (int i = 1; i < ReqType.DEV_NAME.length; i++) {
			if (devName.equals(ReqType.DEV_NAME[i])) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Creates a driver only if none is registered under the name derived from reqType. If one
	 * already exists, the preset code 108 is returned, so the caller reports a failure because it
	 * is not RES_SUCCESS.
	 */
	private int devOpen(final String devName, final String devAddr, final int reqType) {

		int drivercode = 108;

		if (mDevFactory.getDriver(ReqType.getDevName(reqType)) == null) {

			drivercode = mDevFactory.createDev(mContext, this, devName, devAddr, reqType);
		}

		return drivercode;
	}

	private int devClose(final int reqType) {

		int ret = ResStatus.RES_DEVICE_NOT_EXISTED;

		// Drivers are keyed by the name ReqType derives from the request type, which is the same
		// key devOpen checks.
		DevDriver driver = mDevFactory.getDriver(ReqType.getDevName(reqType));
		if (driver != null) {
			driver.closeDev();

			mDevFactory.unregisterDriver(ReqType.getDevName(reqType));


			ret = ResStatus.RES_SUCCESS;
		}

		return ret;
	}

	/**
	 * Hands the request to the named driver's sending path and reports success as soon as the
	 * driver accepts it. The actual result arrives later through the driver.
	 */
	public int devSendReq(String devName, int cmd, BaseRequest reqCmd) {

		int drivercode = ResStatus.RES_SUCCESS;

		DevDriver driver = mDevFactory.getDriver(devName);
		if (driver != null) {
			driver.onSendingDevThread(reqCmd);
		} else {

			LLog.e(TAG, "devSendReq() devName::" + devName);

			// Its return value is discarded.
			mDevFactory.getAllDrivers();

			drivercode = ResStatus.RES_DEVICE_NOT_EXISTED;
		}

		return drivercode;

	}

	public int devRegisterEventListener(String devName) {

		int drivercode = ResStatus.RES_SUCCESS;

		DevDriver driver = mDevFactory.getDriver(devName);
		if (driver != null) {
			drivercode = driver.onSetEventListener(this);
		} else 
		{
			// The log text names devSendReq even though this is listener registration.
			LLog.e(TAG, "devSendReq() devName::" + devName);

			mDevFactory.getAllDrivers();

			drivercode = ResStatus.RES_DEVICE_NOT_EXISTED;
		}

		return drivercode;
	}

	/**
	 * Clears the driver's listener by passing null. Returns -1, rather than
	 * RES_DEVICE_NOT_EXISTED, when no driver exists.
	 */
	public int devUnregisterEventListener(String devName) {

		DevDriver driver = mDevFactory.getDriver(devName);

		return (driver != null) ? driver.onSetEventListener(null)
				: -1;

	}

	/**
	 * Overwrites the request's ID with the caller's value before queuing, and returns that same
	 * ID.
	 */
	public int addToQueue(int reqID, BaseRequest apiObject) {
		mSemaphore.acquireUninterruptibly();
		apiObject.setReqID(reqID);
		mFrameQueue.add(apiObject);
		LLog.d(TAG, "addToDevQueue::reqID[ " + reqID + "]" );
		mSemaphore.release();
		return reqID;
	}

	private void removeAllQueue() {
		// Does not take the semaphore.
		mFrameQueue.clear();
	}

	private void removeToQueue(BaseRequest apiObject) {
		mSemaphore.acquireUninterruptibly();
		LLog.d(TAG, "removeToQueue::reqID[ " + apiObject.getReqID() + "]" );
		mFrameQueue.remove(apiObject);
		mSemaphore.release();
	}

	/**
	 * Synchronized so that two scans cannot claim the same request. Setting status 2 removes it
	 * from later scans. Returns null when every request is already claimed or the queue is empty.
	 */
	private synchronized BaseRequest getFirstWaitReq() {
		BaseRequest result = null;
		for(BaseRequest o: mFrameQueue){
			if(o.getReqHandleStatus() != 2){
				o.setReqHandleStatus(2);
				result = o;
				break;
			}
		}
		return result;
	}

	/**
	 * Marks only the first request with a matching ID; any duplicate IDs after it stay unhandled.
	 */
	private synchronized void setHandledReq(int id) {

		for(BaseRequest o: mFrameQueue){
			if(o.getReqID()== id){
				o.setReqStatus(3);
				break;
			}
		}
	}

	private synchronized BaseRequest findRequestByIDInQueue(int id) {
		BaseRequest result = null;
		for(BaseRequest o: mFrameQueue){
			if((o.getReqStatus()== 3) && (o.getReqID() == id )) {
				result = o;
				// Removing while iterating is allowed here because the copy-on-write iterator
				// walks a snapshot.
				removeToQueue(result);
				break;
			}
		}        
		return result;
	}

	/**
	 * Any exception while formatting, for example a null request, is printed and swallowed so that
	 * logging cannot break processing.
	 */
	private void printLog(BaseRequest reqApi) {
		try {
			LLog.i(TAG, "#############################################");
			LLog.i(TAG, "# REQUEST DEVICE MGR :                                                             #");
			LLog.i(TAG, "#############################################");
			LLog.i(TAG, "# Req ID      = " + reqApi.getReqID());
			LLog.i(TAG, "# Req Type    = 0x" + Integer.toHexString(reqApi.getReqType()));
			LLog.i(TAG, "# Req Device Name    = " + ReqType.getDevName(reqApi.getReqType()));
			LLog.i(TAG, "#############################################");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void printLog(BaseResponse reqApi) {
		try {
			LLog.d(TAG, "###############################################");
			LLog.d(TAG, "#  RESPONSE DEV FRAMEWOKR :                                                        #");
			LLog.d(TAG, "###############################################");
			LLog.d(TAG, "# Req ID      = " + reqApi.getReqID());
			LLog.d(TAG, "# Req Type    = 0x" + Integer.toHexString(reqApi.getReqType()));
			LLog.d(TAG, "# Req Device Name    = " + ReqType.getDevName(reqApi.getReqType()));
			LLog.d(TAG, "# getStatusCode    = " + reqApi.getStatusCode());
			LLog.d(TAG, "###############################################");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Busy-waits on the calling thread for the given milliseconds. currentTime starts at 0, so the
	 * first check is always true. For times_ = 20, the loop spins until the clock reads at least
	 * savedTime + 20.
	 */
	public void delayedTime(int times_)
	{
		long currentTime = 0, savedTime = System.currentTimeMillis();
		while(currentTime - savedTime < times_)
		{
			currentTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onReceiveEventData(Intent ret) {
		if (mContext != null) {
			mContext.sendBroadcast(ret);
		}
	}
}
