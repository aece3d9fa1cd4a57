/*
 * Runs an over-the-air firmware update of a Bluetooth LE device as a timed state machine. A
 * one-second Timer task counts down the current step's timeout and, when it runs out, performs
 * that step's action (enable a service, connect, discover, write a command or the image) and often
 * advances. Callbacks from UHealthBluetoothLE reach eventCallbackByBluetooth and move the step on
 * early. The device is first reached through its application service, where a trim value is read
 * and merged into the image, then through its bootloader service, which receives the merged image.
 * Step, timeout and retry count are shared by the timer thread and the callbacks, and the outcome
 * leaves as a broadcast Intent.
 */
package com.lge.uhealth.bluetooth.ble.otau;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.lge.ble.band.BleSdkCallBackReg;
import com.lge.ble.band.IBleSdk;
import com.lge.uhealth.bluetooth.ble.UHealthBluetoothLE;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BTOTAUpdate {

	private static final String T = "BT OTAUpdate";	private static final boolean D = true;
	
	private Context mContext;
	
	private BluetoothAdapter adapter;
	
	/**
	 * Result codes sent in the OTAU_RESULT extra; they are also the two final steps, so the final
	 * step's own value becomes the result.
	 */
	public static final int BootDisconnectedConnectAppOK   =  0;

	public static final int BootDisconnectedConnectAppNG   = 18;
	
	/**
	 * The numeric order of step values is not their run order (5 runs between 3 and 6); only the
	 * transitions in the timer task and the event callback fix it.
	 */
	private static final int OTAUStart   =  1;	

	private static final int AppConnect  =  2;	
	private static final int AppDiscoverOTAService  =  3;	
	private static final int AppWriteXtrimReadCSKeyCharacterristic  =  6;	
	private static final int AppMergeKey  =  7;	
	private static final int ResetToBootloader  =  9;	

	private static final int AppDisconnectedConnectBootOK  = 10;	
	private static final int BootConnect  = 11;	
	private static final int BootDiscoverOTAService  = 12;	
	private static final int WriteNotifyDataTransferCharacterristic  =  5;			
	private static final int WriteNotifyTransferControlCharacterristic  = 14;	
	private static final int BootWrite02TransferControlCharacterristic  = 15;	
	private static final int BootWriteImageDataTransferCharacterristic  = 16;	
	private static final int BootWrite04TransferControlCharacterristic  = 17;	

	/**
	 * Broadcast by the constructor when the image, address or adapter is missing; it has no table
	 * row, so its timeout and retry lookups give 0.
	 */
	private static final int OTAUnkownError = 255;	

	private Timer mTimer1Sec;
	private TimerTask mTask1Sec;
	
	private UHealthBluetoothLE mBluetoothLE;
	
	// {timeout in seconds, retry count, step}
	private int[][] tblOTAUStep = {
			{5,0,OTAUStart}, 
			{3,0,AppConnect}, 
			{5,1,AppDiscoverOTAService},

			{3,0,WriteNotifyDataTransferCharacterristic},
			
			{5,10,AppWriteXtrimReadCSKeyCharacterristic},
			{10,1,AppMergeKey},
			{1,0,ResetToBootloader},

			{3,0,AppDisconnectedConnectBootOK},
			{3,0,BootConnect},
			{5,1,BootDiscoverOTAService},

			{3,0,WriteNotifyTransferControlCharacterristic},
			{5,5,BootWrite02TransferControlCharacterristic},
			{300,0,BootWriteImageDataTransferCharacterristic},
			{5,5,BootWrite04TransferControlCharacterristic},
			{1,0,BootDisconnectedConnectAppOK},
			{1,0,BootDisconnectedConnectAppNG}
	};
	
	private UUID serviceUUID;
	private String svc_name;
	private BluetoothDevice mDevice;
	private String deviceAddress;
	private byte[] BTupgradeBuf = null;
	private byte[] BTMergedData = null;
	/**
	 * Replaced by OTAUStart in the constructor before the timer starts.
	 */
	private int otaUpdateStep = OTAUnkownError;
	/**
	 * Seconds left in the current step, decremented once per tick.
	 */
	private int otaTimeOut = 0;
	/**
	 * Goes negative once the step's last allowed attempt has run.
	 */
	private int otaRetryCnt = 0;
	private int otaResult = BootDisconnectedConnectAppNG;
	/**
	 * Set once a final result is held; after that, the next final step ends the run instead of
	 * recording a result.
	 */
	private boolean mOTAUFinished = false;
	/**
	 * Set only by gotoAbnormalExit; from then on sendBC broadcasts nothing.
	 */
	private boolean mAbnormalExit = false;
	/**
	 * Default trim, also used when the device reports 0.
	 */
	private int mXtalTrim = 0X20;

	/**
	 * On a missing image, address or adapter it broadcasts OTAUnkownError as finished and returns
	 * with no timer and mBluetoothLE left null. Otherwise only OTAU callbacks are routed on, and
	 * the 5 s OTAUStart timeout delays the first action.
	 */
	public BTOTAUpdate(Context context, String name, String addr, byte[] binData){
		mContext = context;
		svc_name = name;
		deviceAddress = addr;
		BTupgradeBuf = (binData != null) ? binData.clone() : null;
		
		if(BTupgradeBuf == null || deviceAddress == null){
			sendBC(OTAUnkownError, true);
			return;
		}
		
		adapter = BluetoothAdapter.getDefaultAdapter();
		
		if(adapter == null)
		{
			if(D) Log.e(T, "UHealthBluetooth::UHealthBluetooth-> getDefaultAdapter() fail");
			sendBC(OTAUnkownError, true);
			return;
		}
		
		mBluetoothLE = new UHealthBluetoothLE(adapter, mContext, true);
		BleSdkCallBackReg.CallBackFunction cb = new BleSdkCallBackReg.CallBackFunction() {

			@Override
			public void callbackMethodmJNI(int ev, Object obj) {
			}

			@Override
			public void callbackMethodmOTAU(int ev, Object obj) {
				eventCallbackByBluetooth(ev, obj);
			}
			
		};
		mBluetoothLE.registerCBFunction(cb);
		
		setOTAUStep(OTAUStart,0);
		mDevice = adapter.getRemoteDevice(deviceAddress);		
		serviceUUID = IBleSdk.OtaUpgradeApplicationServiceUuid;	

		otaResult = BootDisconnectedConnectAppNG;
		mOTAUFinished = false;
		mAbnormalExit = false;
		task1SecCreate();
	}
	
	/**
	 * An exeTime of 0 takes the table timeout; any other value overrides it, as AppConnect gives
	 * discovery 15 s. The retry count is always reloaded, so re-entering a step restores its full
	 * budget.
	 */
	public synchronized void setOTAUStep(int step, int exeTime){
		
		Log.i(T, "setOTAUStep otaUpdateStep: " + otaUpdateStep + "->" + step);
		
		otaUpdateStep = step;
		if(exeTime == 0)
			otaTimeOut = getOTAUStepTimeout(otaUpdateStep);
		else
			otaTimeOut = exeTime;
		otaRetryCnt = getOTAUStepRetryCnt(otaUpdateStep);
	}
	/**
	 * Rows are matched on their third column, first match wins. A step that repeats its own action
	 * runs it retry+1 times: AppWriteXtrimReadCSKeyCharacterristic {5,10} sends at 5, 10 … 55 s
	 * and fails over at 60 s.
	 */
	public int getOTAUStepTimeout(int step){
		int ret = 0;
		
		for(int i = 0; i < tblOTAUStep.length; i++){
			if(tblOTAUStep[i][2] == step){
				ret = tblOTAUStep[i][0];
				break;
			}
		}
		return ret;
	}
	public int getOTAUStepRetryCnt(int step){
		int ret = 0;
		
		for(int i = 0; i < tblOTAUStep.length; i++){
			if(tblOTAUStep[i][2] == step){
				ret = tblOTAUStep[i][1];
				break;
			}
		}
		return ret;
	}
	/**
	 * The task first runs after 1 s, then every second on the Timer's thread, holding this
	 * object's monitor, the same one setOTAUStep uses.
	 */
	public void task1SecCreate(){
		mTask1Sec = new TimerTask() {
			
			@Override
			public void run() {
				synchronized (BTOTAUpdate.this) {
					otaTimeOut--;
					
					// mOTAUFinished is set so that the NG step's expiry finishes the run rather
					// than recording a result.
					if(adapter.getState() != BluetoothAdapter.STATE_ON && otaUpdateStep != BootDisconnectedConnectAppNG){
						
						mOTAUFinished = true;
						gotoBootDisconnectedConnectAppNG();
						
					}
					if(otaTimeOut <= 0){
						Log.i(T, "mTask1Sec otaUpdateStep TimeOver Step, RetryCnt: " + otaUpdateStep + "," + otaRetryCnt);
						
						// Trace for a retry count of 0: the first expiry takes it to -1 and acts;
						// if the step is unchanged at the next expiry, the run fails.
						if(otaRetryCnt < 0){

							gotoBootDisconnectedConnectAppNG();
							
						}else{
							otaRetryCnt--;
							
							switch(otaUpdateStep){
								// Cases that call setOTAUStep act once and move on; cases that
								// only reload otaTimeOut stay and repeat until an event moves them
								// or retries run out.
								case OTAUStart:						setOTAUStep(AppConnect,0);									
																	serviceUUID = IBleSdk.OtaUpgradeApplicationServiceUuid;
																	mBluetoothLE.enableService(serviceUUID, svc_name);	
																	break;
								// The 15 s override covers connecting plus discovery, whose
								// completion arrives as event 101.
								case AppConnect:					setOTAUStep(AppDiscoverOTAService,15);														
																	mBluetoothLE.connect(mDevice, serviceUUID, svc_name); 
																	break;
								case AppDiscoverOTAService:			otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	mBluetoothLE.reDiscoverService(); 
																	break;
								case AppWriteXtrimReadCSKeyCharacterristic:	
																	otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	// Two bytes, the second left zero; the reply comes
																	// back as event 107.
																	byte[] cmdGetXtrimReadCSKey = new byte[2];
																	cmdGetXtrimReadCSKey[0] = 0x02;
																	mBluetoothLE.send(cmdGetXtrimReadCSKey, IBleSdk.OtaReadCSKeyCharUuid);
																	break;
								case AppMergeKey:	
																	otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	// A single zero byte; event 104 then moves to
																	// ResetToBootloader.
																	byte[] cmdSetNextApp = new byte[1];																	
																	mBluetoothLE.send(cmdSetNextApp, IBleSdk.OtaCurAppCharUuid);
																	break;
								case ResetToBootloader:				setOTAUStep(AppDisconnectedConnectBootOK,0);	
																	mBluetoothLE.disableService(serviceUUID, svc_name);										
																	break;
								// From here serviceUUID names the bootloader service, which later
								// decides whether a final step restarts or finishes.
								case AppDisconnectedConnectBootOK:	setOTAUStep(BootConnect,0);	
																	serviceUUID = IBleSdk.OtaUpgradeBootloaderServiceUuid;
																	mBluetoothLE.enableService(serviceUUID, svc_name);	
																	break;
								case BootConnect:					setOTAUStep(BootDiscoverOTAService,15);	
																	mBluetoothLE.connect(mDevice, serviceUUID, svc_name); 
																	break;
								case BootDiscoverOTAService:		otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	mBluetoothLE.reDiscoverService(); 
																	break;
								case WriteNotifyTransferControlCharacterristic:	
																	setOTAUStep(BootWrite02TransferControlCharacterristic,0);	
																	mBluetoothLE.enableUHNotification(mDevice, IBleSdk.OtaUpgradeBootloaderServiceUuid, IBleSdk.OtaTransCtrlCharUuid);
																	break;
								case WriteNotifyDataTransferCharacterristic:					

									// A final result is already held, so the repeat pass over the
									// application service stops here instead of reading the trim
									// again.
									if(mOTAUFinished)
																	gotoBootDisconnectedConnectAppNG();
									else{
																	setOTAUStep(AppWriteXtrimReadCSKeyCharacterristic,0);	
																	mBluetoothLE.enableUHNotification(mDevice, IBleSdk.OtaUpgradeApplicationServiceUuid, IBleSdk.OtaDataTransCharUuid);
									}
									break;
								case BootWrite02TransferControlCharacterristic:						
																	otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	byte[] cmdSetBL_Ctrl1 = new byte[1];
																	cmdSetBL_Ctrl1[0] = 0x02;
																	mBluetoothLE.send(cmdSetBL_Ctrl1, IBleSdk.OtaTransCtrlCharUuid);
																	break;
								case BootWriteImageDataTransferCharacterristic:						
																	// Needs BTMergedData from applicationMerge. Event
																	// 105 enters this step with a 1 s override, so the
																	// image goes out at the next tick, then event 106
																	// has 300 s to arrive.
																	otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	ota_send_img();
																	break;
								case BootWrite04TransferControlCharacterristic:						
																	otaTimeOut = getOTAUStepTimeout(otaUpdateStep);	
																	byte[] cmdSetBL_Ctrl2 = new byte[1];
																	cmdSetBL_Ctrl2[0] = 0x04;
																	mBluetoothLE.send(cmdSetBL_Ctrl2, IBleSdk.OtaTransCtrlCharUuid);
																	break;
								case BootDisconnectedConnectAppNG:
								case BootDisconnectedConnectAppOK:
									
									mBluetoothLE.disableService(serviceUUID, svc_name);
									
									if(mOTAUFinished)
																	gotoFinish();																	
									else{											
																	// The final step's value (0 or 18) becomes the
																	// result; success is broadcast at once with finished
																	// set to false.
																	otaResult = otaUpdateStep;
																	mOTAUFinished = true;		

																	if(otaResult == BootDisconnectedConnectAppOK)
																		sendBC(otaResult, false);	

																	if(serviceUUID.equals(IBleSdk.OtaUpgradeBootloaderServiceUuid))
																														//If step fail with IBleSdk.OtaUpgradeApplicationServiceUuid, skip bootloader upgrade and finish.
																	{
																		// After the bootloader phase the run restarts from
																		// OTAUStart 8 s later and reconnects via the
																		// application service. With mOTAUFinished set, that
																		// pass ends at the notification step and goes NG,
																		// and the NG expiry calls gotoFinish with the stored
																		// result.
																		setOTAUStep(OTAUStart,8);	
																												
																	}else{
																		gotoFinish();					
																	}
									}
																	break;
								case OTAUnkownError:																							
								default:															

																	break;
							}
						}
					}					
				}
			}
		};
		
		// Other methods treat a non-null mTimer1Sec as "run still active" and clear it when
		// stopping.
		mTimer1Sec = new Timer();
		mTimer1Sec.schedule(mTask1Sec, 1000, 1000);	
	}
	
	/**
	 * Acts only while the timer is active; blocks the caller about two seconds across two
	 * disconnect calls, then disables the current service.
	 */
	public void gotoAbnormalExit(){
		
		mAbnormalExit = true;
		
		if(mTimer1Sec != null){
			mTimer1Sec.cancel();
			mTimer1Sec = null;
			
			mBluetoothLE.disconnect(1);
			SystemClock.sleep(1000);
			mBluetoothLE.disconnect();		
			SystemClock.sleep(1000);
			mBluetoothLE.disableService(serviceUUID,svc_name);
		}
	}
	/**
	 * The 3 s timeout gives the disconnect time before the NG step's expiry disables the service
	 * and finishes.
	 */
	private void gotoBootDisconnectedConnectAppNG(){
		
		if(mTimer1Sec != null){
			setOTAUStep(BootDisconnectedConnectAppNG,3);				
			mBluetoothLE.disconnect();
		}			
	}
	/**
	 * Nulling the timer first makes this run at most once; the final broadcast follows a
	 * one-second pause.
	 */
	private void gotoFinish(){
		if(mTimer1Sec != null){
			mTimer1Sec.cancel();
			mTimer1Sec = null;
			
			SystemClock.sleep(1000);
			sendBC(otaResult, true);			
		}
	}
	/**
	 * Receivers must match the action and the extra keys exactly as spelled here.
	 */
	private void sendBC(int result, boolean finished){
		if(!mAbnormalExit){
	    	Intent retIntent = new Intent("android.intent.action.ACTION_BAND_BT_OTAU");    	
	    	retIntent.putExtra("OTAU_RESULT", result);   
	    	retIntent.putExtra("OTAU_FINISHIED", finished);   
	    	mContext.sendBroadcast(retIntent);
		}
	}

	/**
	 * Ignored outside the trim step, so late or repeated replies do nothing. The image is merged
	 * before the step moves to AppMergeKey, whose 1 s timeout sends its command on the next tick.
	 */
	public void rcvXtalTrim(int trim){

	    	if(otaUpdateStep == AppWriteXtrimReadCSKeyCharacterristic){
	    		
	    		mXtalTrim = (trim == 0)?0x20:trim;

	    		applicationMerge();
	    		setOTAUStep(AppMergeKey,1);	
	    	}
	}
	/**
	 * Event 101 moves discovery to notification setup for whichever service is in use; any other
	 * step ignores it.
	 */
	public void discoveredSvc(){
		if(otaUpdateStep == AppDiscoverOTAService)
			setOTAUStep(WriteNotifyDataTransferCharacterristic,0);	
		else if(otaUpdateStep == BootDiscoverOTAService)
			setOTAUStep(WriteNotifyTransferControlCharacterristic,0);		
	}
	/**
	 * Each byte pair becomes one text line: {0x12, 0xAB} gives " 12AB\r\n". An odd final byte is
	 * dropped, since nLine is length/2.
	 */
	public void applicationMerge(){
		int nLine = BTupgradeBuf.length/2;

		String[] strLine = new String[nLine];
		for(int i = 0; i < nLine; i++)
	    		strLine[i] = " " + String.format("%02X", BTupgradeBuf[i*2+0])+String.format("%02X", BTupgradeBuf[i*2+1])+"\r\n";
	    	    	
		StringBuffer sbf = new StringBuffer("");
	    	for(String str : strLine)
	    		sbf.append(str);
	    	
		byte[] csrBlubData = sbf.toString().getBytes();		
	    	String bt_address = "";
	    	StringBuffer sb_bd_addr = new StringBuffer();
	    	
		if(mDevice != null){
	    		bt_address = mDevice.getAddress();
			// For a 17-character address of six colon-separated pairs, k reads positions 0–1, 3–4
			// … 15–16, giving 12 hex digits; a shorter address leaves the buffer empty.
			if(bt_address.length() >= 17)
			{
				// copy the hex digit pairs, skipping the ':' separators
				for(int k =0; k < 17; k++)
				{
					sb_bd_addr.append( bt_address.charAt(k++));
					sb_bd_addr.append( bt_address.charAt(k++));
				}
			}
	    		Log.d(T, "mergeBdAddrAndCrystalTrim BT add, mXtalTrim : " + sb_bd_addr + "," + mXtalTrim);
			if (csrBlubData != null) {
				try {
					BTMergedData = BTOTAUMergeAddressTrim.mergeBdAddrAndCrystalTrim(csrBlubData,sb_bd_addr.toString(),mXtalTrim);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i (T, "input,ouput size:" + csrBlubData.length + "," + BTMergedData.length);
			}else
	    			gotoBootDisconnectedConnectAppNG();			
	    	}else
	    		gotoBootDisconnectedConnectAppNG();
	}	
	/**
	 * Lines containing '/' are skipped; from each other line the four hex digits after the last
	 * space form a word, written low byte first: " 12AB" gives 0xAB then 0x12. The whole image
	 * goes out in one send, and the method always returns true.
	 */
	public boolean ota_send_img(){
	    	int img_size = 0;
		String strLines = new String(BTMergedData);
		String[] asLine = strLines.split("\r\n");
		
		for (int i =0; i < asLine.length; i++)				//count the image size.	    	
	    		if (asLine[i].indexOf("/") >= 0)				continue;    		
	    		else										img_size++;
		
		byte cSnedBuff[] = new byte[img_size*2];
		
	    	// This pass must skip exactly the lines the counting pass skipped, or j would run past
	    	// the buffer sized at two bytes per counted line.
	    	for (int j =0, z=0; z < asLine.length; z++){				//combine image data
	    		if (asLine[z].indexOf("/") >= 0)				continue;				
			
			int nLen = asLine[z].lastIndexOf(' ');
			int nData = Integer.parseInt(asLine[z].substring(nLen+1, nLen+5), 16);
			
			cSnedBuff[j++] = (byte) (nData 		& 0xFF);
			cSnedBuff[j++] = (byte) (nData>>8 	& 0xFF);
	    	}
		
	    	mBluetoothLE.send(cSnedBuff, IBleSdk.OtaDataTransCharUuid);
	    	return true;
	}
	/**
	 * Used for logging only; each byte becomes two hex digits and a space, and null gives an empty
	 * string.
	 */
	private String byteToHex(byte[] b, int dataLength) {
		String temp = "";
		if (b != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < dataLength; i++)
				sb.append(String.format("%02X ", b[i]));
			temp = sb.toString();
		}
		return temp;
	}
	/**
	 * Each case only changes the step or stores the trim; the actions themselves run on the next
	 * timer expiry.
	 */
	public void eventCallbackByBluetooth(int nEvent, Object obj)
	{
		Log.d(T, "eventCallbackByBluetooth ev: " + nEvent);
		
    	UUID uuid;

    	switch(nEvent){
    		case 101:
    			if(D) Log.d(T, "OTAU_BLE_SVC_DISC" + "(svcUUID : " + serviceUUID + ")");
    			// A discovery event with a null object is ignored.
    			if(obj != null){
    				discoveredSvc();
    			}
    			break;
    		case 102:
    			if(D) Log.d(T, "OTAU_BLE_DES_WRT");
    			uuid = (UUID)obj;
    			if(uuid.equals(IBleSdk.OtaDataTransCharUuid)){				
    				setOTAUStep(AppWriteXtrimReadCSKeyCharacterristic,0);	
    			}
    			else if(uuid.equals(IBleSdk.OtaTransCtrlCharUuid)){		
    				// Also reached when the timer sets this step, so a descriptor-write event
    				// restarts its timeout and retry budget.
    				setOTAUStep(BootWrite02TransferControlCharacterristic,0);
    			}
    			break;
    		case 103:					

    			// Event 103 jumps straight to failure, using the table's 1 s timeout.
    			setOTAUStep(BootDisconnectedConnectAppNG,0);
    			break;
    		case 104:				

    			// Event 104 answers the merge-key and final-control writes; at any other step it
    			// counts as failure.
    			if(otaUpdateStep == AppMergeKey)						
    				setOTAUStep(ResetToBootloader,0);
    			else if(otaUpdateStep == BootWrite04TransferControlCharacterristic)				
    				setOTAUStep(BootDisconnectedConnectAppOK,0);				
    			else																
    				setOTAUStep(BootDisconnectedConnectAppNG,0);				
    			break;
    		case 105:		

				setOTAUStep(BootWriteImageDataTransferCharacterristic,1);				
    			break;
    		case 106:	
    			// Only events for the data-transfer characteristic move the step on.
    			uuid = (UUID)obj;			
    			if(uuid.equals(IBleSdk.OtaDataTransCharUuid))					

    				setOTAUStep(BootWrite04TransferControlCharacterristic,0);
    			break;
    		case 107:
    			byte[] recv = mBluetoothLE.recv(0);
    			if (D) Log.d(T, "mBluetoothLE.recv: " + byteToHex(recv, recv.length));
    			uuid = (UUID)obj;
    			if(uuid.equals(IBleSdk.OtaDataTransCharUuid) && (recv.length == 1))
    				rcvXtalTrim(0xFF & recv[0]);
    			break;
    		default:
    			break;
    	}
    }	
}
