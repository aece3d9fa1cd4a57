package com.lge.fitness.minerva.service.drivers.band;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ReceivedSmsCall {
	private static final String TAG = "ReceivedHandler";
	
	private onReceivedHandlerListener mListener;	
	private Context mContext;
	
	/**
	 * CB_State
	 */
	
	private static final int ALARM_CALL_MSG = 1;
	private int malarmCall = 0;
	private int mAlarmMSG = 0;

	/**
	 * CBTypes
	 */
	// TYPE
	public static final int SMS_LINK             = 2;
	public static final int CALL_LINK            = 1;
	public static final int CALL_LINK_CALLING    = 1;
	public static final int CALL_LINK_MUTE_ON    = 2;
	public static final int CALL_LINK_HOLD_ON    = 3;
	public static final int CALL_LINK_MISSING_CALL = 4;
	public static final int CALL_LINK_REJECT_CALL  = 5;
	public static final int CALL_LINK_MUTE_CALL = 9;
	

	// SMS SUB TYPE
	public static final int SMS_LINK_RECEIVE    = 1;
	public static final int SMS_LINK_CONFIRM    = 2;
	
	// ID Type alarm
	private final int ID_TYPE_CALL = 0;
	private final int ID_TYPE_SMS = 1;
	private final int ID_TYPE_MMS = 2;
	
    	// call type
	public final static int CALL_MISSING_CALL_TYPE   = 3;

    	// call type
	public static final int CALL_TYPE_INCOMING        = 1;
	public static final int CALL_TYPE_OUTGOING        = 2;
	public static final int CALL_TYPE_MISSED          = 3;
	public static final int CALL_LG_SK_MISSING_CALL_TYPE_4004 = 4004;
	public static final int CALL_LG_UPLUE_MISSING_CALL_TYPE_6503 = 6503;
	public static final int CALL_LG_UPLUE_REJECT_CALL_TYPE_6504 = 6504;
	public static final int CALL_LG_UPLUE_MISSING_CALL_TYPE_6532 = 6532;

	private String phoneNumber = "";
	private String contactName = "";
	private String receivedTime = "";
	
	private int mCallState = -1;
	private int mRingerMode;
	TelephonyManager mTelephonyMgr;
	public AudioManager mAudioManager;
	private String mTempCallNumber = "";

    private Handler mHandler;
    
    public interface onReceivedHandlerListener {
        public int onReceivedHandler(CallSmsData saveData);
    }
    
    public ReceivedSmsCall(Context context, onReceivedHandlerListener listener) {
        mContext = context;
        mListener = listener;
        mAudioManager =(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        
        /** register for SMS,MMS Listen */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("android.provider.Telephony.MMS_RECEIVED");

        mContext.registerReceiver(mIntentReceiver, intentFilter);
        
        /** Call Register */
        mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    	
    }
    
    public void destory() {
        if (mIntentReceiver != null)
        	mContext.unregisterReceiver(mIntentReceiver);
        if (mTelephonyMgr != null) {
        	mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override 
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String type = intent.getType();
        	LLog.d(TAG, "action "+action);
        	LLog.d(TAG, "type "+type);
            if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")||intent.getAction().equals("android.provider.Telephony.MMS_RECEIVED")) {
				// 18: message alarm setting
				if(1 == UserSharedPref.getInt(mContext, 18)) {
                    LLog.i(TAG, "processBroadcastReceive() :: SMS_RECEIVED, MMS_RECEIVED ");
					receiveMessageData(intent);
				}
            }
        }
    };


	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		// Getting the CallListener
		public void onCallStateChanged(int state, final String incomingNumber) {
			LLog.d(TAG, "onCallStateChanged()" + state + " number::" + incomingNumber);
			// 17: call alarm setting
			malarmCall = UserSharedPref.getInt(mContext.getApplicationContext(),
					17);
			if (ALARM_CALL_MSG == malarmCall) {
				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)
						&&state != mCallState) {
					switch (state) {
						case TelephonyManager.CALL_STATE_IDLE: {
							LLog.e(TAG, " state :: CALL_STATE_IDLE ");
							if (mCallState == TelephonyManager.CALL_STATE_RINGING) {
								LLog.d(TAG,"CALL_STATE_RINGING : mRingerMode"+mRingerMode);
								if(mRingerMode == AudioManager.RINGER_MODE_NORMAL) {
									mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
								} else if(mRingerMode == AudioManager.RINGER_MODE_SILENT) {
									mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								} else if(mRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
									mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								}

								mHandler = new Handler();
							    mHandler.postDelayed(new Runnable() {
							        public void run() {
										LLog.d(TAG, "CALL_STATE_IDLE : incomingNumber" + incomingNumber);
										LLog.d(TAG, "CALL_STATE_IDLE : mTempCallNumber" + mTempCallNumber);
										phoneNumber = mTempCallNumber;
										receivedTime = Util.getGMT0Date();
										if (Build.MANUFACTURER.equals("samsung")) {
											if (phoneNumber != null && !phoneNumber.equals("anonymous") && !phoneNumber.equals("")) {
												LLog.d(TAG, "CALL_STATE_IDLE :2 MAKE_SAMSUNG contactName" + contactName);
												contactName = getContactName(mContext, mTempCallNumber);
												phoneNumber = mTempCallNumber;
									        } else {
												LLog.d(TAG, "CALL_STATE_IDLE 1: MAKE_SAMSUNG contactName" + contactName);
												phoneNumber = "";
									            contactName = "";
									        }
									    } else if (Build.MANUFACTURER.equals("LGE")) {
											if (phoneNumber.equals("")) {
												LLog.d(TAG, "CALL_STATE_IDLE 1: MAKE_LG contactName" + contactName);
												phoneNumber = "";
												contactName = "";
											} else {
												LLog.d(TAG, "CALL_STATE_IDLE 2: MAKE_LG contactName" + contactName);
												phoneNumber = mTempCallNumber;
												contactName = getContactName(mContext,
														mTempCallNumber);
											}
									    }

										int rowId = ID_TYPE_CALL;
										switch (getCallType()) {
											case CALL_TYPE_OUTGOING: {
												LLog.d(TAG, "CALL_TYPE_OUTGOING");
												break;
											}
											case CALL_TYPE_MISSED:
												LLog.d(TAG, "CALL_STATE_IDLE : MISSED");

												CallSmsData saveData = getCallSmsData(CALL_LINK, CALL_LINK_MISSING_CALL, 1, 2, phoneNumber, contactName, receivedTime);
												LLog.e(TAG, "onSending call data phoneNumber");
												mListener.onReceivedHandler(saveData);
												rowId = getRowIdFromDB(ID_TYPE_CALL, phoneNumber);
												if(rowId >= 0) {
													saveSentId(ID_TYPE_CALL, rowId);
												} else {
													LLog.e(TAG, "rowId = " + rowId);
												}
												break;
											default: {
												LLog.d(TAG, "CALL_STATE_IDLE : REJECT");

												saveData = getCallSmsData(CALL_LINK, CALL_LINK_REJECT_CALL, 1, 2, phoneNumber, contactName, receivedTime);
												LLog.e(TAG, "onSending call data phoneNumber");
												mListener.onReceivedHandler(saveData);
												rowId = getRowIdFromDB(ID_TYPE_CALL, phoneNumber);
												if(rowId >= 0) {
													saveSentId(ID_TYPE_CALL, rowId);
												} else {
													LLog.e(TAG, "rowId = " + rowId);
												}
												break;
											}
										}
							        }
							    }, 1000);
							    
							    contactName = "";
	                            phoneNumber = "";
							
							}
						}
						break;
						case TelephonyManager.CALL_STATE_RINGING: {
						 	LLog.e(TAG, " state :: CALL_STATE_RINGING ");
		             	    
		             	    mRingerMode = mAudioManager.getRingerMode();
		             	    if(mRingerMode == AudioManager.RINGER_MODE_NORMAL) {
		             	    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		             	    } else if(mRingerMode == AudioManager.RINGER_MODE_SILENT) {
		             	    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		             	    } else if(mRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
		             	    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		             	    }
		             	    
		                    phoneNumber  = incomingNumber;
							mTempCallNumber = incomingNumber;
							receivedTime = Util.getGMT0Date();
							LLog.d(TAG, "CALL_STATE_RINGING:: phoneNumber :" + phoneNumber);

							if (Build.MANUFACTURER.equals("samsung")) {
								if (phoneNumber != null
										&& !phoneNumber.equals("anonymous")
										&& !phoneNumber
												.equals("")) {
									contactName = getContactName(mContext, incomingNumber);
									phoneNumber = incomingNumber;
									LLog.d(TAG, "CALL_STATE_RINGING 2: MAKE_SAMSUNG contactName" + contactName);
						        } else {
		                            phoneNumber = "";
		                            contactName = "";
									LLog.d(TAG,"CALL_STATE_RINGING 1: MAKE_SAMSUNG contactName"
											+ contactName);
						        }
						    } else if (Build.MANUFACTURER.equals("LGE")) {
								if (phoneNumber.equals("")) {
									LLog.d(TAG, "CALL_STATE_IDLE 1: MAKE_LG contactName" + contactName);
									phoneNumber = "";
									contactName = "";
								} else {
									phoneNumber = incomingNumber;
									contactName = getContactName(mContext,
											incomingNumber);
									LLog.d(TAG, "CALL_STATE_IDLE 2: MAKE_LG contactName" + contactName);
								}

						    }
					
					        CallSmsData saveData = getCallSmsData(CALL_LINK, CALL_LINK_CALLING, 1, 2, phoneNumber, contactName, receivedTime);
							LLog.e(TAG, "onSending call data phoneNumber" + phoneNumber);
					        mListener.onReceivedHandler(saveData);
					        
		                }
		            	break;
					case TelephonyManager.CALL_STATE_OFFHOOK: {
						LLog.e(TAG, " state :: CALL_STATE_OFFHOOK ");
						if (mCallState == TelephonyManager.CALL_STATE_RINGING) {
							LLog.d(TAG,"CALL_STATE_RINGING : mRingerMode" + mRingerMode);
							if(mRingerMode == AudioManager.RINGER_MODE_NORMAL) {
		             	    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		             	    } else if(mRingerMode == AudioManager.RINGER_MODE_SILENT) {
		             	    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		             	    } else if(mRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
		             	    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		             	    }
							phoneNumber = incomingNumber;
							receivedTime = Util.getGMT0Date();
							if (Build.MANUFACTURER.equals("samsung")) {
								if (phoneNumber != null
										&& !phoneNumber.equals("anonymous")
										&& !phoneNumber.equals("")) {
									LLog.d(TAG,"CALL_STATE_OFFHOOK 2: MAKE_SAMSUNG contactName"
											+ contactName);
									phoneNumber = incomingNumber;
						        } else {
									LLog.d(TAG,"CALL_STATE_OFFHOOK 1: MAKE_SAMSUNG contactName"
											+ contactName);
									phoneNumber = "";
									contactName = "";
						        }
							} else if (Build.MANUFACTURER.equals("LGE")) {
								if (phoneNumber.equals("")) {
									LLog.d(TAG, "CALL_STATE_OFFHOOK 1: MAKE_LG contactName" + contactName);
									phoneNumber = "";
									contactName = "";
						        } else {
									LLog.d(TAG, "CALL_STATE_OFFHOOK 2: MAKE_LG contactName" + contactName);
									phoneNumber = incomingNumber;
									contactName = getContactName(mContext,
											incomingNumber);
									LLog.d(TAG,"CALL_STATE_IDLE : MAKE_LG contactName"
											+ contactName);
						        }
						    }
					
					        CallSmsData saveData = getCallSmsData(CALL_LINK, CALL_LINK_HOLD_ON, 1, 2, phoneNumber, contactName, receivedTime);
							LLog.e(TAG, "onSending call data phoneNumber");
					        mListener.onReceivedHandler(saveData);
					        contactName = "";
	                        phoneNumber = "";
						}
						LLog.i(TAG, "receiveCallData CALL_STATE_OFFHOOK incomingNumber : "
								+ incomingNumber);
		            }
		            break;
	            }
	    		mCallState = state;
            }
        }
		}
 	};

	private synchronized void receiveMessageData(Intent intent) {
		LLog.i(TAG, "receiveMessageData");

		String phoneNumber = "";
		String contactName = "";
		String receivedTime = "";

		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle extras = intent.getExtras();
			if (extras==null) {
				LLog.i(TAG, "Message bundle is null !!");
			}else{
				Object[] messageBytes = (Object[])extras.get("pdus");

				if (messageBytes==null) {
					LLog.i(TAG, "Message pdu's are null !!");

				}else{
					SmsMessage[] messages = new SmsMessage[messageBytes.length];
					LLog.i(TAG, "retrieving : " + messageBytes.length + " messages");

					for (int i=0; i < messageBytes.length; i++)
					{
						messages[i] = SmsMessage.createFromPdu((byte[])messageBytes[i]);
						
						LLog.e(TAG,"NEW SMS " + i + "th");
						LLog.e(TAG, "DisplayOriginatingAddress : " + messages[i].getDisplayOriginatingAddress());
						LLog.e(TAG, "DisplayMessageBody : " +messages[i].getDisplayMessageBody());
						LLog.e(TAG, "EmailBody : " + messages[i].getEmailBody());
						LLog.e(TAG, "EmailFrom : " + messages[i].getEmailFrom());
						LLog.e(TAG, "OriginatingAddress : " + messages[i].getOriginatingAddress());
						LLog.e(TAG, "MessageBody : " +messages[i].getMessageBody());
						LLog.e(TAG, "ServiceCenterAddress : " +messages[i].getServiceCenterAddress());
						LLog.e(TAG, "TimestampMillis : " +messages[i].getTimestampMillis());

						phoneNumber = messages[i].getDisplayOriginatingAddress();
						if (phoneNumber != null && !phoneNumber.equals("")) {
							contactName = getContactName(mContext, phoneNumber);
						} else {
							phoneNumber = "";
							contactName = "";
				        }

						receivedTime = Util.getGMT0Date();

						LLog.i(TAG, "phoneNumber = " + phoneNumber);
						LLog.i(TAG, "contactName = " + contactName);
						LLog.i(TAG, "receivedTime = " + receivedTime);
						CallSmsData saveData = getCallSmsData(SMS_LINK, SMS_LINK_RECEIVE, 1, 2, phoneNumber, contactName, receivedTime);
						LLog.e(TAG, "onSending call data phoneNumber");
				        mListener.onReceivedHandler(saveData);
						int rowId = getRowIdFromDB(ID_TYPE_SMS, phoneNumber);
						if(rowId >= 0) {
							saveSentId(ID_TYPE_SMS, rowId);
						} else {
							LLog.e(TAG, "rowId = " + rowId);
						}
					}
				}
			}
		} else if(intent.getAction().equals("android.provider.Telephony.MMS_RECEIVED")) {

			LLog.i(TAG, "MMS message");
			
			// Wait for the MMS to be stored in the inbox before reading it
			Handler mHandler = new Handler(); 
	        mHandler.postDelayed(new Runnable() { 
	             public void run() { 

						final Uri CONTENT_URI = Uri.parse("content://mms/inbox");
						final String ADDRESS_STR = "content://mms/%1$s/addr";
						final String MSG_ID_STR = "msg_id=%1$s";
						SimpleDateFormat format = Util.getServerDateTimeFormatter(false);
						
						Cursor cursorMMS = mContext.getContentResolver().query(CONTENT_URI, null, "read=0", null, "date desc");

						if (cursorMMS == null) {
							return;
						} else if(cursorMMS.getCount() == 0){
							return;
						} else {
							LLog.d(TAG, "cursorMMS : " + cursorMMS.getCount());
							cursorMMS.moveToFirst();
									
							int id = cursorMMS.getInt(cursorMMS.getColumnIndex("_id"));
							LLog.d(TAG, "id : " + id);
							Uri uriAddr = Uri.parse(String.format(ADDRESS_STR, id));
							String selectionAdd = String.format(MSG_ID_STR, id);
							// MMS dates are stored in seconds
							Date fromDate = new Date(cursorMMS.getLong(cursorMMS.getColumnIndex("date")) * 1000);
							Calendar calender = Calendar.getInstance();
							calender.setTime(fromDate);
							Util.setCalendarToGMTZero(calender);
							
							String fromData = format.format(calender.getTime());
							Cursor cAdd = mContext.getContentResolver().query(uriAddr, null, selectionAdd, null, null);
							if (cAdd != null) {
								if(cAdd.getCount() == 0){
									return;
								} else {
									String MMSnumber = "";
									String contactName = "";

									cAdd.moveToFirst();
									
									MMSnumber = cAdd.getString(cAdd.getColumnIndex("address"));
									if (MMSnumber != null && !MMSnumber.equals("")) {
										contactName = getContactName(mContext,
												MMSnumber);
									} else {
										MMSnumber = "";
										contactName = "";
									}
									LLog.d(TAG,"mms MMSnumber : " + MMSnumber);
									LLog.d(TAG, "mms fromData : " + calender);
									CallSmsData saveData = getCallSmsData(SMS_LINK, SMS_LINK_RECEIVE, 1, 2, MMSnumber, contactName, fromData);
							        LLog.d(TAG,"mms getYear : " + saveData.getYear());
							        LLog.d(TAG,"mms getMonth : " + saveData.getMonth());
							        LLog.d(TAG,"mms getDay : " + saveData.getDay());
							        LLog.d(TAG,"mms getHour : " + saveData.getHour());
							        LLog.d(TAG,"mms getMin : " + saveData.getMin());
							        LLog.d(TAG,"mms getSecond : " + saveData.getSecond());
							        LLog.d(TAG,"mms getLinkType : " + saveData.getLinkType());
							        LLog.d(TAG,"mms getDayTemp : " + saveData.getDayTemp());
							        LLog.d(TAG,"mms getOsType : " + saveData.getOsType());
							        LLog.d(TAG,"mms getPhoneName : " + saveData.getPhoneName());
							        LLog.d(TAG,"mms getPhoneNum : " + saveData.getPhoneNum());

							        LLog.e(TAG, "onSending call data phoneNumber");
							        mListener.onReceivedHandler(saveData);
									saveSentId(ID_TYPE_MMS, id);
			
									cAdd.close();
								}
									
							}

						
							cursorMMS.close();
						}

		             } 
		        }, 1000);

		}
	}

	private int getCallType() {
        int type = 0;
        Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC ");
        if (c != null) {
            if (c.moveToFirst()) {
	            final String id = c.getString(c.getColumnIndex("_id"));
				final String num = c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER));
			type = Integer.parseInt(c.getString(c.getColumnIndex("type")));

			LLog.d(TAG, "getCallType type 1 ->" + type);

			// Carrier-specific missed call codes
			if (type == CALL_LG_UPLUE_MISSING_CALL_TYPE_6503
					|| type == CALL_LG_UPLUE_MISSING_CALL_TYPE_6532
					|| type == CALL_LG_SK_MISSING_CALL_TYPE_4004) {
				type = 3;
			}
			LLog.d(TAG, "getCallType type 2 ->" + type);

            if (type == CallLog.Calls.INCOMING_TYPE)
				LLog.d(TAG, new StringBuilder(String.valueOf(id))
						.append(", ").append(num)
						.append(": INCOMING").toString());
            else if (type == CallLog.Calls.OUTGOING_TYPE)
				LLog.d(TAG, new StringBuilder(String.valueOf(id))
						.append(", ").append(num)
						.append(": OUTGOING").toString());
            else if (type == CallLog.Calls.MISSED_TYPE)
				LLog.d(TAG, new StringBuilder(String.valueOf(id))
						.append(", ").append(num)
						.append(": MISSED").toString());
        }
            c.close();
        }
        return type;

    }

    private class NoAscCompare implements Comparator<CallSmsData> {
        public int compare(CallSmsData arg0, CallSmsData arg1) {
            return (arg0.getDayTemp() > arg1.getDayTemp()) ? -1 : (arg0.getDayTemp() < arg1.getDayTemp()) ? 1:0 ;
        }
    }

    private class NoDescCompare implements Comparator<CallSmsData> {
        public int compare(CallSmsData arg0, CallSmsData arg1) {
            return (arg0.getDayTemp() < arg1.getDayTemp()) ? -1 : (arg0.getDayTemp() > arg1.getDayTemp()) ? 1:0 ;
        }
    }

    public ArrayList<CallSmsData> getReceivedCallSms() {
        String phoneNumber = "";
        
        ArrayList<CallSmsData> callSmsDataArray = new ArrayList<CallSmsData>();
        ArrayList<CallSmsData> callSmsDataArrayTemp = new ArrayList<CallSmsData>();
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        LLog.d(TAG, "Network : " + tm.getNetworkOperatorName());
        Cursor managedCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null,
                CallLog.Calls.NEW + " = ?",
                new String[] {"1"}, 
                "date DESC ");
        SimpleDateFormat simpleFormatSMS;
        String fromData;
        String callDate;
        if (managedCursor != null) {
	        LLog.d(TAG, "cursor.getCount() :" + managedCursor.getCount());
            while (managedCursor.moveToNext()) {
                String cachedName = managedCursor.getString(managedCursor.getColumnIndex("name"));
                LLog.d(TAG, "Calls.CACHED_NAME :" + managedCursor.getString(managedCursor.getColumnIndex("name")));
                LLog.d(TAG, "Calls.NEW : " + managedCursor.getString(managedCursor.getColumnIndex("new")));
                LLog.d(TAG, "Calls.NUMBER : " + managedCursor.getString(managedCursor.getColumnIndex("number")));
                LLog.d(TAG, "Calls.TYPE 1 : " + managedCursor.getString(managedCursor.getColumnIndex("type")));
                LLog.d(TAG, "Calls.TYPE 3 : " + managedCursor.getInt(managedCursor.getColumnIndex("type")));
                int id = managedCursor.getInt(managedCursor.getColumnIndex("_id"));
	            if (checkSentId(ID_TYPE_CALL, id)) {
	                continue;
	            } else {
	                saveSentId(ID_TYPE_CALL, id);
	            }
                // Numbers "-2" and "-4" are reported as empty
                if(managedCursor.getString(managedCursor.getColumnIndex("number")).equals("-2") || managedCursor.getString(managedCursor.getColumnIndex("number")).equals("-4") ) {
	        		phoneNumber = "";
	            } else {
                    phoneNumber = managedCursor.getString(managedCursor.getColumnIndex("number"));
                }
	
                Long callDateLong = managedCursor.getLong(managedCursor.getColumnIndex("date"));
                LLog.d(TAG, new StringBuilder(String.valueOf(cachedName)).append("/")
                        .append(phoneNumber)
                        .append("/")
                        .append(callDateLong).toString());

				simpleFormatSMS = Util.getServerDateTimeFormatter(false);
	            
		        Calendar calender = Calendar.getInstance();
				calender.setTime(new Date(callDateLong));
	            Util.setCalendarToGMTZero(calender);
		        callDate = simpleFormatSMS.format(calender.getTime());
		        
			if (managedCursor.getInt(managedCursor.getColumnIndex("type")) == CallLog.Calls.MISSED_TYPE ||
					managedCursor.getInt(managedCursor.getColumnIndex("type")) == CALL_LG_UPLUE_MISSING_CALL_TYPE_6503 ||
					managedCursor.getInt(managedCursor.getColumnIndex("type")) == CALL_LG_UPLUE_MISSING_CALL_TYPE_6532 ||
					managedCursor.getInt(managedCursor.getColumnIndex("type")) == CALL_LG_SK_MISSING_CALL_TYPE_4004) {

		        CallSmsData saveData = getCallSmsData(CALL_LINK, CALL_LINK_MISSING_CALL, 1, 2, phoneNumber, cachedName, callDate);
		        callSmsDataArray.add(saveData);
				if (callSmsDataArray.size() > 8)
                    break;
				}
				
			}
			
            managedCursor.close();
	        }

        LLog.d(TAG, "SMS :" + Util.getUnreadSms(mContext));
        if(Util.getUnreadSms(mContext) != 0) {
            Uri SMS_INBOX = Uri.parse("content://sms/inbox");
            Cursor c = mContext.getContentResolver().query(SMS_INBOX, null, "read = 0", null, "date desc");
            if (c != null) {
            	int unreadMessagesCount = c.getCount();
            	LLog.d(TAG, "getUnreadSms unreadMessagesCount : "+ unreadMessagesCount);
            	
            	while (c.moveToNext()) {
	                int id = c.getInt(c.getColumnIndex("_id"));
		            if (checkSentId(ID_TYPE_SMS, id)) {
		                continue;
		            } else {
		                saveSentId(ID_TYPE_SMS, id);
		            }
		            
                	String name = c.getString(c.getColumnIndex("person"));
		            String number = c.getString(c.getColumnIndex("address"));
                	Long messageDate = c.getLong(c.getColumnIndex("date"));
                    LLog.d(TAG, new StringBuilder(String.valueOf(name)).append("/")
                            .append(number)
                            .append("/")
                            .append(messageDate).toString());
	
		            if (number != null) {
		                contactName = getContactName(mContext, number);
			            LLog.d(TAG, "sms fromData contactName: " + contactName);
		            }
		            
					simpleFormatSMS = Util.getServerDateTimeFormatter(false);
		            	
	              	  Calendar calender = Calendar.getInstance();
					  calender.setTime(new Date(messageDate));
	                Util.setCalendarToGMTZero(calender);
	                fromData = simpleFormatSMS.format(calender.getTime());

				CallSmsData saveData = getCallSmsData(SMS_LINK, SMS_LINK_RECEIVE, 1, 2, number, contactName, fromData);
				callSmsDataArrayTemp.add(saveData);
            	}
            	c.close();
            }
        }

        LLog.d(TAG, "MMS :" + Util.getUnreadMms(mContext));
        if(Util.getUnreadMms(mContext) != 0) {
        
            Uri CONTENT_URI = Uri.parse("content://mms/inbox");
            SimpleDateFormat format = Util.getServerDateTimeFormatter(false);
            		
            Cursor cursorMMS = mContext.getContentResolver().query(CONTENT_URI, null, "read=0", null, "date desc");
            
            if (cursorMMS != null) {
	            LLog.d(TAG, "cursorMMS : " + cursorMMS.getCount());
            	while(cursorMMS.moveToNext()) {
	            		        	
				final int id = cursorMMS.getInt(cursorMMS
						.getColumnIndex("_id"));
	            if (checkSentId(ID_TYPE_MMS, id)) {
	                continue;
	            } else {
	                saveSentId(ID_TYPE_MMS, id);
	            }			

		        Uri uriAddr = Uri.parse(String.format("content://mms/%1$s/addr", id));
		        String selectionAdd = String.format("msg_id=%1$s", id);
		        // MMS dates are stored in seconds
		        Date fromDate = new Date(cursorMMS.getLong(cursorMMS.getColumnIndex("date")) * 1000);
			Calendar calender = Calendar.getInstance();
			calender.setTime(fromDate);
			
			Util.setCalendarToGMTZero(calender);

			fromData = format.format(calender.getTime());
	
		        Cursor cAdd = mContext.getContentResolver().query(uriAddr, null, selectionAdd, null, null);
		        if (cAdd != null) {
		            if(cAdd.moveToFirst()){
			            do{
				            String MMSnumber = cAdd.getString(cAdd.getColumnIndex("address"));
			               	if(MMSnumber != null) {
			                  	contactName = getContactName(mContext, MMSnumber);
			               	}
				            LLog.d(TAG, "mms fromData contactName: " + contactName);
			                LLog.d(TAG, "mms MMSnumber : " + MMSnumber);
			                LLog.d(TAG, "mms fromData : " + calender);
	
							CallSmsData saveData = getCallSmsData(SMS_LINK, SMS_LINK_RECEIVE, 1, 2, MMSnumber, contactName, fromData);
			                callSmsDataArrayTemp.add(saveData);
			            }while(cAdd.moveToNext());
		            }

					cAdd.close();
		        }
	    		}
			cursorMMS.close();
            }
            
        }
        

        Collections.sort(callSmsDataArrayTemp, new NoAscCompare());
        
        if(callSmsDataArrayTemp.size() <= 9) {
			LLog.d(TAG, "mms 1111 : " + callSmsDataArrayTemp.size());
	        for(int i = 0; i < callSmsDataArrayTemp.size();i++) {
				LLog.d(TAG, "mms 2222 : " + callSmsDataArrayTemp.size());
		        LLog.d(TAG,"mms getDayTemp : " + callSmsDataArrayTemp.get(i).getDayTemp());
	            callSmsDataArray.add(callSmsDataArrayTemp.get(i));
	        }
        } else {
			LLog.d(TAG, "mms 3333 : " + callSmsDataArrayTemp.size());
            for(int i = 0; i < 9 ; i++) {
				LLog.d(TAG, "mms 4444 : " + callSmsDataArrayTemp.size());
		        LLog.d(TAG,"mms getDayTemp : " + callSmsDataArrayTemp.get(i).getDayTemp());
	            callSmsDataArray.add(callSmsDataArrayTemp.get(i));
	        }
        }
        Collections.sort(callSmsDataArray, new NoDescCompare());

        return callSmsDataArray; 
    }
    
    private CallSmsData getCallSmsData(int linkType, int subType, int agentType, int osType, String phoneNumber, String contactName, String timeR) {
        CallSmsData saveData = new CallSmsData();
        String day = timeR;
        saveData.setLinkType(linkType);
        saveData.setReportType(subType);
        saveData.setAgentType(agentType);
        saveData.setOsType(osType);
        
        saveData.setYear(Integer.valueOf(day.substring(0, 4)));
        saveData.setMonth(Integer.valueOf(day.substring(4, 6)));
        saveData.setDay(Integer.valueOf(day.substring(6, 8)));
        saveData.setHour(Integer.valueOf(day.substring(8, 10)));
        saveData.setMin(Integer.valueOf(day.substring(10, 12)));
        saveData.setSecond(Integer.valueOf(day.substring(12, 14)));
        saveData.setDayTemp(Long.valueOf(timeR));
        LLog.d(TAG,"setDayTemp" + Long.valueOf(timeR));
        if(contactName == null || contactName.equals("") ) {
        	saveData.setPhoneNumName(phoneNumber);
        } else { 
        	saveData.setPhoneNumName(contactName);
        }
        
        return saveData;
    }
    
    private synchronized String getContactName(Context context, String phoneNumber) {
		LLog.i(TAG, "phoneNumber->" + phoneNumber);
        String conName = "";
        if (phoneNumber == null || phoneNumber.equals("")) {
            return conName;
        }
        String phNumber = phoneNumber;
        ContentResolver cr = context.getContentResolver();
		LLog.i(TAG, "phoneNumber 2 ->" + phNumber);
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
        Cursor cursor = cr.query(uri, new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        if(cursor==null) {
        	conName = "";
        }else {
	        if (cursor.moveToFirst()) {
	        	conName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        }
	        
	    if(cursor != null && !cursor.isClosed()) cursor.close();
        }
        return conName;
    }

    private boolean checkSentId(int type, int id) {
        boolean isSentId = false;
        Cursor cursor = mContext.getContentResolver().query(FitnessDb.CallSmsId.CONTENT_URI,
                null,
                "idtype = " + type + " and idvalue = " + id,
                null, 
                null);
        if (cursor != null) {
        	LLog.d(TAG, "cursor.getCount() :" + cursor.getCount());
			if (cursor.getCount() > 0) {
				isSentId = true;
			}
        	cursor.close();
        }
        
        return isSentId;
    }
    
    private int getRowIdFromDB(int type, String number) {
        int rowId = -1;
        Cursor cursor = null;
        LLog.d(TAG, "getRowIdFromDB type : " + "number = " + type + ":" + number);

        switch(type) {
        case ID_TYPE_CALL:
            cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null,
                    CallLog.Calls.NEW + " = ?",
                    new String[] {"1"},
                    "date DESC ");
            if (cursor != null) {
	            while (cursor.moveToNext()) {
		            final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		            final String callNumber = cursor.getString(cursor.getColumnIndex("number"));
					LLog.d(TAG, "callNumber : " + callNumber);
		            if (callNumber.equals(number)) {
		                rowId = _id;
                                break;
                            }
                        }
                        
                        cursor.close();
                    }
            break;
        case ID_TYPE_SMS:
			LLog.d(TAG, "getRowIdFromDB SMS :" + Util.getUnreadSms(mContext));
            if(Util.getUnreadSms(mContext) != 0) {
                final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
                Cursor c = mContext.getContentResolver().query(SMS_INBOX, null, "read = 0", null, "date desc");
                if (c != null) {
                    final int unreadMessagesCount = c.getCount();
					LLog.d(TAG,"getUnreadSms unreadMessagesCount : "+ unreadMessagesCount);
            	while (c.moveToNext()) {
                    	final int id = c.getInt(c.getColumnIndex("_id"));
		                final String address = c.getString(c.getColumnIndex("address"));
						LLog.d(TAG, "address : " + address);
		                if (address.equals(number)) {
		                    rowId = id;
                                    break;
                                }
                            }
                            
                            c.close();
                        }
                    }
                break;
                
        case ID_TYPE_MMS:
            break;
        default:
            break;
        }
        
        return rowId;
    }

    private void saveSentId(int type, int id) {
        ContentValues value = new ContentValues();
        value.put("idtype", type);
        value.put("idvalue", id);
        mContext.getContentResolver().insert(FitnessDb.CallSmsId.CONTENT_URI, value);
    }
}
