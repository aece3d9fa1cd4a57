package com.lge.fitness.minerva.service.drivers.band;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.data.BandAMData;
import com.lge.fitness.minerva.data.BandWillSaveWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.SharedPreference;
import com.lge.fitness.util.Util;
import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.bluetooth.ble.UHealthBluetoothLE;
import com.lge.uhealth.bluetooth.ble.otau.BTOTAUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class DevDriverBand extends DevDriver implements ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {

	private ArrayList<BandWillSaveWorkoutData> willSaveWorkoutDataArray;
    private ArrayList<UHealthWraper.UHealthWraperAlertLapPace> reportPaceDataArray;
    
    private Handler mDelayHandler = null;
    Handler mHandler = null;
    private int mWorkoutState = 2;
    private int mCurType;
    private int mBefType;
    private int mAmDataType;
    private String mEndTime;
    private int mPauseDur;
    private BandWillSaveWorkoutData mWorkoutData;
    private String mCesWorkoutId;

    private int mCountTime;
    
    private ReceivedSmsCall mReceivedHandler;
	public boolean mIsLivePlayer;
    
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveDevEventData(intent);
		}	
	};

	/**
	 * Each case acts only while the matching command is current, so a late event cannot trigger a
	 * step for some other command. Follow-up steps run one second later on mHandler.
	 */
	private void doDefenseLogic(int type, int attr) {
		LLog.e("BAND", "doDefenseLogic()  type :: " + type + "attr : " + attr);
		
		switch (type) {
		case 1:
			if (getCurrentCmd() == 294) {
				setResultData(new BaseDevData(101));
				updateSyncStatus(65536, 0);
			}
			break;
		case 2:
			if (attr == 1) {
				if (getCurrentCmd() == 259) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							procAlert(2000, 0);
						}
					}, 1000L);
				}
			} else if (attr == 2) {
				if (getCurrentCmd() == 260) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							procAlert(2001, 0);
						}
					}, 1000L);
				}
			} else if (attr == 6) {
				if (getCurrentCmd() == 261) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							procAlert(2002, 0);
						}
					}, 1000L);
				}
			} else if (attr == 7 && getCurrentCmd() == 262) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						procAlert(2003, 0);
					}
				}, 1000L);
			}
			break;
		case 6:
			if (getCurrentCmd() == 265) {
				// The timeout is reset before the delayed alert is posted.
				setTimeoutReset();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						procAlert(2013, 0);
					}
				}, 1000L);
			}
			break;
		// This result is set regardless of the current command.
		case 7:
			setResultData(new BaseDevData(102));
			break;
		case 10001:
			if (getCurrentCmd() == 263) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						procPut(19, 0);
					}
				}, 1000L);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public int onCloseDriver() {
		LLog.e("DevDriverBand", "onCloseDriver() buy~~~~~~~~~~~~~~~~~");
		
		if (mReceivedHandler != null) {
			mReceivedHandler.destory();
			mReceivedHandler = null;
		}

		setWorkoutState(2);
		setResultData(new BaseDevData(102));
		setPolling(false);
		stopTimerTask();
		
		// Pending delayed messages are removed so none fire after the driver is closed.
		mDelayHandler.removeMessages(112);
		mDelayHandler.removeMessages(113);
		updateSyncStatus(65536, 0);
		updateConnectStatus(65536, 0);
		
    	if (mIntentReceiver != null) {
    		mContext.unregisterReceiver(mIntentReceiver);
    	}
		
    	// Clearing the image makes the next firmware request reload it from disk or assets.
    	buffer = null;

		// Queued commands are dropped before the disconnect request is issued.
		deleteAllQueue();
		int res = procRequest(3);
		if (res == 2){ // already disconnected: shut the BLE service down directly
			UHealthBluetoothLE uhcp = new UHealthBluetoothLE(BluetoothAdapter.getDefaultAdapter(), mContext);
    		uhcp.disableService();
		}
		btOTAUAbnormalStop();
		
    	// The parent close runs last, after all band-specific state is torn down.
    	super.onCloseDriver();
		
		return 0;
	}
	
	private void btOTAUAbnormalStop() {
    	if (mBTOTAUpdate != null) {
    		mBTOTAUpdate.gotoAbnormalExit();
    		mBTOTAUpdate = null;
    	}
	}

	/**
	 * Logs the version bytes of the firmware image in the files directory.<br>
	 * MICOM Version : 0x00027FE0 ~ 0x00027FE1<br>
	 * Touch Version : 0x0004430A ~ 0x0004430B<br>
	 * BT Version : 0x000EFFFA ~ 0x000EFFFB<br>
	 * Font Version : 0x00060000 ~ 0x00060001<br>
	 */
	private boolean checkFirmwareVersion() {
		// Returns true once the MICOM version bytes have been read. It returns false when the file
		// is missing or too short.
		boolean ret = false;
		if (isExistsFirmwareFile() == true){
			if (buffer != null && buffer.length > 0x00027FE0) {
				int major = 0;
				int minor = 0;
				major = buffer[0x00027FE0] & 0xFF;
				minor = buffer[0x00027FE1] & 0xFF;
				LLog.e("DevDriverBand", "MICOM majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "MICOM minorVersion... 0x" + Integer.toHexString(minor));
				ret = true;
				
				major = buffer[0x0004430A] & 0xFF;
				minor = buffer[0x0004430B] & 0xFF;
				LLog.e("DevDriverBand", "TOUCH majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "TOUCH minorVersion... 0x" + Integer.toHexString(minor));
				
				// BLE Version
				major = buffer[0x000EFFFA] & 0xFF;
				minor = buffer[0x000EFFFB] & 0xFF;
				LLog.e("DevDriverBand", "BT majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "BT minorVersion... 0x" + Integer.toHexString(minor));
				
				// Font Version
				major = buffer[0x00060000] & 0xFF;
				minor = buffer[0x00060001] & 0xFF;
				LLog.e("DevDriverBand", "mFontVersion " + "majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "mFontVersion " + "minorVersion... 0x" + Integer.toHexString(minor));
			}	
		}
		
		return ret;
	}
	
	private byte[] getMicomData(int reqDatType, int pageNumber) {
		byte[] data = new byte[512];
		int startAddress = 0x00000000;
		// Page N starts at byte N*512 of the image; for example, page 3 starts at 1536. Bytes past
		// the end of the image stay zero in the returned page.
		int start = startAddress + pageNumber * 512;
		int end = start + 512 - 1;
		
		// The image is loaded lazily on first use. If loading fails, buffer stays null and the
		// method returns null.
		if (buffer == null)
			getBytesFromFirmware();
		
		if (buffer != null) {
			if (reqDatType == 1) {
				if (end > buffer.length)
					end = buffer.length;
				
				for (int i = start; i < end; i++)
					data[i-start] = buffer[i];
			} else	{ // version only
				int value = buffer[0x00030000] & 0xFF; // Major
				data[0] = (byte)(buffer[0x00030001] & 0xFF); // -> VERSION_MINOR 
				data[1] = (byte)value;	// -> VERSION_MAJOR
            }
				
		} else	data = null;
		
		return data;
	}
	
	private byte[] getTouchData(int reqDatType, int pageNumber) {
		byte[] data = new byte[78];
		int startAddress = 0x00040000;
		// Touch pages are 78 bytes long and start at 0x00040000. For example, page 2 starts at
		// 0x0004009C.
		int start = startAddress + pageNumber * 78;
		int end = start + 78;
		
		if (buffer == null)
			getBytesFromFirmware();
		
		if (buffer != null) {
			if (reqDatType == 1) {
				if (end > buffer.length)
					end = buffer.length;
				
                for (int i = start; i < end; i++)
                    data[i - start] = buffer[i];
            } else { // version only
                int value = buffer[0x00044308] & 0xFF; // Major
                data[0] = (byte) (buffer[0x00044309] & 0xFF); // -> VERSION_MINOR
                data[1] = (byte) value; // -> VERSION_MAJOR
            }				
		} else	data = null;
		
		return data;
	}
	
	private byte[] getFontData(int reqDatType, int pageNumber) {
		byte[] data = new byte[512];
		int startAddress = 0x00060000;
		// Font pages are 512 bytes long and start at 0x00060000.
		int start = startAddress + pageNumber * 512;
		int end = start + 512;
		
		if (buffer == null)
			getBytesFromFirmware();
		
		if (buffer != null) {
			if (end > buffer.length)
				end = buffer.length;

			for (int i = start; i < end; i++)
				data[i - start] = buffer[i];
		} else
			data = null;
		
		return data;
	}
	
	private byte[] getBTData() {
		byte[] data;
		int size = 0; 

		if (buffer == null)
			getBytesFromFirmware();
		if (buffer == null)
			return null;

		// The image size is a little-endian 32-bit value in the four bytes from 0x000EFFFC to
		// 0x000EFFFF. For example, bytes 0x10, 0x20, 0x00, 0x00 give 0x2010 (8208).
		size = ((buffer[0x000EFFFF] & 0xFF) << 24) + ((buffer[0x000EFFFE] & 0xFF) << 16)
				+ ((buffer[0x000EFFFD] & 0xFF) << 8) + ((buffer[0x000EFFFC] & 0xFF) << 0);
		
		LLog.d("DevDriverBand", "getBTData size = 0x" + Integer.toHexString(size));
		
		// Sizes of 65530 or more, and odd sizes, yield null. Any other size is copied from
		// 0x000E0000.
		if (size >= 65530 || size % 2 != 0) {
			data = null;
		} else   {
			data = new byte[size];
			int start = 0x000E0000;

			System.arraycopy(buffer, start, data, 0, size);
		}

		return data;
	}
	
	byte[] buffer = null;
	private BTOTAUpdate mBTOTAUpdate = null;
	/**
	 * Loads the firmware asset into buffer, reading repeatedly until the whole length is filled or
	 * the stream ends.
	 */
	private void getBytesFromFirmware() {
		AssetManager assetManager = mContext.getAssets();
		try {
			InputStream inputStream = assetManager.open("firmware/firmware.bin");
			long tempLength = inputStream.available();
			buffer = new byte[(int) tempLength];
			int offset = 0;
			int bytesRead = 0;
			while (offset < buffer.length
					&& (bytesRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
				   offset += bytesRead;
			}
			if (offset < buffer.length) {
	            throw new IOException("Could not completely read file ");
	        }
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Besides checking that the file exists, this loads it into buffer, replacing any image loaded
	 * earlier.
	 */
	private boolean isExistsFirmwareFile() {
		boolean ret = true;
		File file = new File(mContext.getApplicationContext().getFilesDir() + File.separator + "firmware.bin");
		if(file == null || file.exists() == false) {
			ret = false;
		} else {
			try {
				InputStream inputStream = new FileInputStream(file);
				long tempLength = file.length();
				
				// An array cannot hold more than Integer.MAX_VALUE bytes, so larger files are
				// reported as absent.
				if (tempLength > Integer.MAX_VALUE) {
					ret = false;
				} else {
					buffer = new byte[(int) tempLength];
					int offset = 0;
					int bytesRead = 0;
					while (offset < buffer.length
							&& (bytesRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
						   offset += bytesRead;
					}
					if (offset < buffer.length) {
			            throw new IOException("Could not completely read file ");
			        }
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	public void open() {
		mIsLivePlayer = true;
	}
	
	private void checkReportStatus(int reportStatusType, String workoutTime) {
		LLog.d("DevDriverBand", "reportStatusType = " + reportStatusType);
		LLog.d("DevDriverBand", "checkReportStatus : workoutTime = " + workoutTime);

		int currentCmd = getCurrentCmd();
		
		// Type 1 is workout start and type 2 is pause. They are broadcast only while a sync
		// command is running.
		if (reportStatusType == 1 || reportStatusType == 2) {
			mCountTime = getSyncCountTime(reportStatusType, workoutTime);
			if (isSyncCmd() == true) {
				Intent intent;
				if (reportStatusType == 1) {
					// When state is already 1 during command 291, the field is reset to 0 before
					// setWorkoutState(1) is called.
					if (currentCmd == 291 && mWorkoutState == 1)
			            mWorkoutState = 0;
					setWorkoutState(1);
					intent = new Intent("android.intent.action.BAND_WORKOUT_START");
				}
				else {
					setWorkoutState(3);
					intent = new Intent("android.intent.action.BAND_WORKOUT_PAUSE");
				}

				Bundle bd = new Bundle();
				bd.putInt("reportStatusType", reportStatusType);
				bd.putString("workoutTime", workoutTime);
				intent.putExtras(bd);
				mContext.sendBroadcast(intent);
			} 
		} else if (reportStatusType == 0 && currentCmd == 291) {
			Intent intent = new Intent("android.intent.action.BAND_AUTO_SYNC_COMPLETE");

			Bundle bd = new Bundle();
			bd.putInt("reportStatusType", reportStatusType);
			bd.putString("workoutTime", workoutTime);
			intent.putExtras(bd);
			mContext.sendBroadcast(intent);
			mWorkoutState = 0;
		}
		// Any status other than start or pause goes on to build the pending workout data.
		if (reportStatusType != 1 && reportStatusType != 2) {
			willCreatingWorkoutData();
		}
	}

	private void saveAMData(UHealthAction.UHealthMeasure[] msr_dat, int index) {	
		int calories = 0;
		int step = 0;
		int walkCal = 0;
		int runCal = 0;
		int aldCal = 0;
		int climbCal = 0;
		int idleCal = 0;
		String timeStamp = null;
		double distance = 0.0;
		
		mWorkoutData = new BandWillSaveWorkoutData();
		// The type byte packs two fields. For example, 0x0E gives pattern id 3 (upper six bits)
		// and data type 2 (lower two bits).
		mCurType = ((msr_dat[index].am.type & 0xfc) >> 2); // upper six bits
		mAmDataType = msr_dat[index].am.type & 0x003; // last two bits
		
		if (mAmDataType == 2) {
			mBefType = SharedPreference.getInt(mContext, "BefType");
			
			// A new workout id is issued only when no previous type is stored (-1) or the pattern
			// id changed. Otherwise the id of the last queued workout is reused.
			if (mBefType == -1 || mBefType != mCurType) {
				mBefType = mCurType;
			
				// The previous type is persisted, so a change of pattern is still detected after
				// the driver is recreated.
				SharedPreference.putInt(mContext, "BefType", mBefType);
                if(FsDebug.DEV_CES_CONECT_SERVER.isEnabled()){
                	if(mCesWorkoutId != null && !mCesWorkoutId.equals("")){
                		timeStamp = mCesWorkoutId;
                	}else{
                		timeStamp = Util.getWorkoutId(mContext);
                	}
                }else{
            		timeStamp = Util.getWorkoutId(mContext);
                }
                
				mWorkoutData.workoutId = timeStamp;
				mWorkoutData.amDataId = mCurType;
				willSaveWorkoutDataArray.add(mWorkoutData);
				LLog.e("DevDriverBand", "saveAMData : workoutId add : " + timeStamp);

				mPauseDur = 0;
			} else {
				int size = willSaveWorkoutDataArray.size();

				if (size > 0) {
					timeStamp = willSaveWorkoutDataArray.get(size - 1).workoutId;
					LLog.e("DevDriverBand", "saveAMData : workoutId get : " + timeStamp);
				} else {
					timeStamp = WorkoutUtil.getAMDataWorkoutId(mContext);
					mWorkoutData.workoutId = timeStamp;
					mWorkoutData.amDataId = mCurType;
					willSaveWorkoutDataArray.add(mWorkoutData);
				}
				
			}
		}
		else if (mAmDataType == 1) {
			// saved without a workout id
		} else {
			// Any other data type is logged and dropped; nothing is inserted.
			LLog.e("DevDriverBand", "AMData Type Error, Type Value : " + mAmDataType);
			return;
		}
		
		LLog.i("DevDriverBand", "msr_type: " + msr_dat[index].msr_type + ", dat_type: "
				+ msr_dat[index].dat_type + ", msr_time: " + msr_dat[index].time.year
				+ "-" + msr_dat[index].time.mon + "-" + msr_dat[index].time.day
				+ " " + msr_dat[index].time.hour + ":" + msr_dat[index].time.min
				+ ":" + msr_dat[index].time.sec);
		
		String endTime = Util.getDate(msr_dat[index].time.year, msr_dat[index].time.mon, msr_dat[index].time.day, 
				msr_dat[index].time.hour, msr_dat[index].time.min, msr_dat[index].time.sec);
		mEndTime = endTime;
		
		int dur = msr_dat[index].am.dur;
		
		// The first record of a new workout also counts here, because mBefType was just set to
		// mCurType and mPauseDur reset to 0.
		if (mBefType == mCurType && mAmDataType == 2) {
			mPauseDur += dur;
		}
		
		LLog.i("DevDriverBand", "endTime: " + endTime);
		LLog.i("DevDriverBand", "dur: " + dur);
		Util.getServerStringToCalendar(endTime);
		Calendar startTimeCal = Util.getServerStringToCalendar(endTime);
		// Start time is end time minus the duration in seconds. For example, end 10:00:00 with dur
		// 90 gives 09:58:30.
		startTimeCal.add(Calendar.SECOND, -dur);
		
		String startTime = Util.getServerCalendarToString(startTimeCal);
		
		// Only dat_type 4 fills the totals and per-pattern calories. Other types are stored with
		// all values zero.
		switch (msr_dat[index].dat_type) {
		case 4:
			LLog.i("DevDriverBand", "type: " + msr_dat[index].am.type);
			LLog.i("DevDriverBand", "cal: " + msr_dat[index].am.cal + ", step: " + msr_dat[index].am.step + ", dist: " + msr_dat[index].am.dist + ", dur: " + msr_dat[index].am.dur
					+ ", type count: " + msr_dat[index].am.ptn_block_cnt);

			calories = msr_dat[index].am.cal;
			// The raw distance is divided by 100000. For example, 250000 becomes 2.5.
			distance = msr_dat[index].am.dist / 100000.0;
			step = msr_dat[index].am.step;

			for (int i = 0; i < msr_dat[index].am.ptn_block_cnt; i++) {
				LLog.i("DevDriverBand",
						"type[" + i + "]: "
								+ msr_dat[index].am.ptn_block[i].ptn + ", dur["
								+ i + "]: " + msr_dat[index].am.ptn_block[i].dur);
				LLog.i("DevDriverBand",
						"cal[" + i + "]: "
								+ msr_dat[index].am.ptn_block[i].cal + ", step["
								+ i + "]: " + msr_dat[index].am.ptn_block[i].step);
				LLog.i("DevDriverBand", "dist[" + i + "]: "
						+ msr_dat[index].am.ptn_block[i].dist);

				// If two blocks share a pattern, the later block's calories overwrite the earlier
				// ones. Patterns other than 1, 2, 4, 5 and 10 are ignored.
				switch (msr_dat[index].am.ptn_block[i].ptn) {
				case 1:
					walkCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 2:
					runCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 4:
					aldCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 5:
					climbCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 10:
					idleCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		String startDateTime = Util.getDateTimeFormat(startTime);
		String endDateTime = Util.getDateTimeFormat(endTime);

		LLog.i("DevDriverBand", "saveAMData : ------------------ Start ------------------");
		LLog.i("DevDriverBand", "saveAMData : mAmDataType = " + mAmDataType);
		LLog.i("DevDriverBand", "saveAMData : workoutId = " + timeStamp);
		LLog.i("DevDriverBand", "saveAMData : startTime = " + startTime);
		LLog.i("DevDriverBand", "saveAMData : endTime = " + endTime);
		LLog.i("DevDriverBand", "saveAMData : calories = " + calories);
		LLog.i("DevDriverBand", "saveAMData : distance = " + distance);
		LLog.i("DevDriverBand", "saveAMData : sumStep = " + step);
		LLog.i("DevDriverBand", "saveAMData : ------------------- End -------------------");
		
		BandAMData bandAMData = new BandAMData();
		bandAMData.id = timeStamp;
		bandAMData.sync = 0;
		bandAMData.startTime = startTime;
		bandAMData.endTime = endTime;
		bandAMData.startDateTime = startDateTime;
		bandAMData.endDateTime = endDateTime;
		bandAMData.type = mAmDataType;
		bandAMData.calories = calories;
		bandAMData.distance = distance;
		bandAMData.step = step;
		bandAMData.walkCal = walkCal;
		bandAMData.runCal = runCal;
		bandAMData.aldCal = aldCal;
		bandAMData.climbCal = climbCal;
		bandAMData.idleCal = idleCal;
		
		// Out-of-range values are replaced with 0, not clamped to the limit.
		if (bandAMData.calories < 0 || bandAMData.calories > 20000000)
			bandAMData.calories = 0;
		if (bandAMData.walkCal < 0 || bandAMData.walkCal > 20000000)
			bandAMData.walkCal = 0;
		if (bandAMData.runCal < 0 || bandAMData.runCal > 20000000)
			bandAMData.runCal = 0;
		if (bandAMData.aldCal < 0 || bandAMData.aldCal > 20000000)
			bandAMData.aldCal = 0;
		if (bandAMData.climbCal < 0 || bandAMData.climbCal > 20000000)
			bandAMData.climbCal = 0;
		if (bandAMData.idleCal < 0 || bandAMData.idleCal > 20000000)
			bandAMData.idleCal = 0;
		
		if (bandAMData.step < 0 || bandAMData.step > 2147483646)
			bandAMData.step = 0;
		// A distance above 300 after scaling is treated as invalid and stored as 0.
		if (bandAMData.distance < 0 || bandAMData.distance > 300)
			bandAMData.distance = 0;
		DevDbHelper.getInstance(mContext).insertAMData(bandAMData);
	}
	
	private void receiveReportPaceData(UHealthWraper.UHealthWraperAlertLapPace msr_dat) {
        LLog.i("DevDriverBand", "receiveReportPaceData Array add");
        reportPaceDataArray.add(msr_dat);
    }
	
    /**
     * Returns the first pace entry whose unit matches and removes it, so each entry is handed out
     * once. Returns null when none match.
     */
    private UHealthWraper.UHealthWraperAlertLapPace getReportPaceData(int amDataId) {
        
        UHealthWraper.UHealthWraperAlertLapPace lapPaceData = null;
        
        for(int i=0; i<reportPaceDataArray.size(); i++) {
            if(amDataId == reportPaceDataArray.get(i).unit) {
                lapPaceData = reportPaceDataArray.get(i);
                reportPaceDataArray.remove(i);
                LLog.i("DevDriverBand", "getReportPaceData : searched");
                
                break;
            }
        }
        
        return lapPaceData;
    }
}
