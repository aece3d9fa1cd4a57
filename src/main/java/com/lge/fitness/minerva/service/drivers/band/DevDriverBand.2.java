package com.lge.fitness.minerva.service.drivers.band;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.OnEventListenerCallback;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.jni.UHealthJNI;
import java.util.ArrayList;

public class DevDriverBand extends DevDriver implements ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {
	private UHealthJNI mJNI;
	private int mDiscoverStatus = 0;
	private OnEventListenerCallback mOnEventListnerCallback;
	private ReceivedSmsCall mReceivedHandler;
	private ArrayList<CallSmsData> mArrayCallSmsData;
	private int mAvgBpm;
	private int mBpmZone;

	UHealthWraper uHealthWraper;
	private Handler mDelayHandler;

	/**
	 * Payload of the delayed retry message: the request to resend and the count it will run with.
	 */
	public class RetryCmd {
		public int req;
		public int retryCnt;

		public RetryCmd(int req, int retryCnt) {
			this.req = req;
			this.retryCnt = retryCnt;
		}
	}

	// 세션별 스펙을 담아둘 공간
	public int spec;

	/* for UHealth SDK JNI */

	/**
	 * Event by SDK Callback
	 * 
	 * @param recvIntent
	 *            : type is intent
	 */
	public void eventCallbackByJNI(Intent recvIntent) {
		LLog.d("DevDriverBand", "UHealthService::eventCallbackbyJNI-> send_intent: "
				+ recvIntent);
		LLog.i("DevDriverBand", "eventCallbackByJNI call()############");
		// Events arriving before a listener is set are dropped.
		if (mOnEventListnerCallback != null) {
			mOnEventListnerCallback.onReceiveEventData(recvIntent);
		}
	}

	public void eventCallbackByJNILifegram(Intent lifeGramIntent) {
		LLog.d("DevDriverBand", "UHealthService::eventCallbackByJNILifegram-> send_intent: "
				+ lifeGramIntent);

		if (mOnEventListnerCallback != null) {
			mOnEventListnerCallback.onReceiveEventData(lifeGramIntent);
		}
	}

	private void procSendResponse(int reqCmd) {
		UHealthAction.UHealthActionReqSendResponse reqSendResponse = new UHealthAction.UHealthActionReqSendResponse();

		printSendResLog(reqCmd);

		// 3002 answers with response 2 and no reject reason. The listed codes answer 3 with a
		// reason. Any other code sends the response as built by the constructor.
		switch (reqCmd) {
		case 3000:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 9;

			break;
		case 3002:

			reqSendResponse.response = 2;
			break;
		case 3003:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 12;
			break;
		case 3004:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 10;
			break;
		case 3005:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 8;
			break;
		case 3006:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 13;
			break;
		default:
			break;
		}

		int res = mJNI.SendResponse(reqSendResponse);
		printResLog(res);
	}

	private void procLink(int reqCmd, ArrayList<CallSmsData> arrayTelData) {
		UHealthAction.UHealthActionReqAlert reqAlert = new UHealthAction.UHealthActionReqAlert();
		UHealthWraper.UHealthWraperAlert wAlert;
		printProcAlertLog(reqCmd);

		int size = arrayTelData.size();

		// Only the first entry is sent and the rest are ignored. An empty list sends nothing and
		// reports 102. Link alerts are never retried.
		if (size != 0) {
			CallSmsData FormalCallSmsBundle = new CallSmsData();
			FormalCallSmsBundle.setLinkType(arrayTelData.get(0).getLinkType());
			FormalCallSmsBundle.setReportType(arrayTelData.get(0)
					.getReportType());
			FormalCallSmsBundle.setAgentType(arrayTelData.get(0)
					.getAgentType());
			FormalCallSmsBundle.setOsType(arrayTelData.get(0).getOsType());
			FormalCallSmsBundle.setYear(arrayTelData.get(0).getYear());
			FormalCallSmsBundle.setMonth(arrayTelData.get(0).getMonth());
			FormalCallSmsBundle.setDay(arrayTelData.get(0).getDay());
			FormalCallSmsBundle.setHour(arrayTelData.get(0).getHour());
			FormalCallSmsBundle.setMin(arrayTelData.get(0).getMin());
			FormalCallSmsBundle.setSecond(arrayTelData.get(0).getSecond());
			FormalCallSmsBundle.setPhoneNumName(arrayTelData.get(0)
					.getPhoneNumName());

			LLog.i("DevDriverBand",
					"arrayTelData.get(0).getPhoneName :"
							+ arrayTelData.get(0).getPhoneNumName());

			wAlert = uHealthWraper.bldAlertCallSmsLink(FormalCallSmsBundle);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			reqAlert.type = 3;
			reqAlert.attr = 4;

			int res = mJNI.Alert(reqAlert);
			printResLog(res);

		} else {
			LLog.e("BAND", "procLink() :: data size is 0");

			setResultData(new BaseDevData(102));
		}

	}

	private void procAlert(int reqCmd, int retryCnt) {
		UHealthAction.UHealthActionReqAlert reqAlert = new UHealthAction.UHealthActionReqAlert();
		UHealthWraper.UHealthWraperAlert wAlert;
		printProcAlertLog(reqCmd);

		switch (reqCmd) {
		case 2000:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 1;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2001:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 2;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2002:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 6;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2003:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 7;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;
		case 2004:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 7;
			// This alert goes out with no message body.
			reqAlert.attr = 3; // 127 (=3) fixed !!!
			reqAlert.messageLen = 0;
			reqAlert.message = null;
			break;
		case 2005:

			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2006:
			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(2);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2007:
			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(3);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2008:
			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(4);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;
		case 2010:
			// No message body is attached.
			reqAlert.type = 8;
			reqAlert.attr = 3;
			break;

		case 2011:

			int freshType = FirmwareVerMgr.getInstance().hasUpgradeVerType();
			reqAlert.type = 1;
			reqAlert.attr = 3;

			int serverVer = FirmwareVerMgr.getInstance()
					.getServerVer2UhcpStyle(freshType);

			LLog.i("DevDriverBand", "REQ_UPGRADE version :" + serverVer);
			LLog.i("DevDriverBand", "REQ_UPGRADE type :" + freshType);

			wAlert = uHealthWraper.bldAlertFU(freshType, serverVer, 0);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;

			break;
		case 2013:
			// The current user profile is pushed to the SDK before the alert that announces the
			// update.
			mJNI.SetPsnProfileInfo(getUserProfile());
			reqAlert.type = 6;
			reqAlert.attr = 3;
			wAlert = uHealthWraper.bldAlertUpdateProfile(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;
		}

		// An unlisted code still sends the alert as built by the constructor. Alerts retry after 2
		// s, while get and put retry after 1 s.
		int res = mJNI.Alert(reqAlert);
		printResLog(res);
		retryCmd(res, reqCmd, retryCnt, 2000L);
	}

	private void procGet(int reqCmd, int retryCnt) {
		UHealthAction.UHealthActionReqGet reqGet = new UHealthAction.UHealthActionReqGet();

		printProcRequestLog(reqCmd);

		switch (reqCmd) {
		case 18:
			reqGet.fieldId = 2;
			reqGet.devType = 7;
			break;

		case 24:
			reqGet.devType = 7;
			reqGet.fieldId = 3;
			break;
		}

		// An unlisted code sends the Get with default fields.
		int res = mJNI.Get(reqGet);
		printResLog(res);
		retryCmd(res, reqCmd, retryCnt, 1000L);
	}

	private void procPut(int reqCmd, int retryCnt) {
		UHealthAction.UHealthActionReqPut reqPut = new UHealthAction.UHealthActionReqPut();
		printProcRequestLog(reqCmd);

		switch (reqCmd) {
		case 19:
			reqPut.devType = 7;
			reqPut.fieldId = 1;
			String date = Util.getGMT0Date();

			// The date string must be at least 14 characters read as yyyyMMddHHmmss. The year is
			// split into two bytes through its hex form. For example, 2015 is "7df": year1 = 7 and
			// year2 = 0xdf = 223, and 7 * 256 + 223 = 2015. This holds only for years 256 to 2559,
			// whose hex form has three digits and starts with 0–9.
			int highByte = Integer.valueOf(date.substring(0, 4));
			String hex = Integer.toHexString(highByte);
			int year1 = Integer.valueOf(hex.substring(0, 1));
			int year2 = Integer.parseInt(Util.getHexToDec(hex.substring(1, 3)));

			int month = Integer.valueOf(date.substring(4, 6));
			int day = Integer.valueOf(date.substring(6, 8));
			int hour = Integer.valueOf(date.substring(8, 10));
			int min = Integer.valueOf(date.substring(10, 12));
			int second = Integer.valueOf(date.substring(12, 14));

			LLog.i("[dev]", "DevDriverBand : procPut : mAvgBpm " + mAvgBpm
					+ ", mBpmZone " + mBpmZone);

			// For the link logged as Mercury, a zone below 3 is sent as average 0, zone 2. The
			// links logged as Zephyr and Polar pass the values through unchanged. With no listed
			// link, both are sent as 0.
			if (MinervaUtils.isConnect(mContext,
					131072)) {
				LLog.i("[dev]", "DevDriverBand : Mercury");
				if (mBpmZone < 3) {
					mAvgBpm = 0;
					mBpmZone = 2;
				}
			} else if (MinervaUtils.isConnect(mContext,
					262144)) {
				LLog.i("[dev]", "DevDriverBand : Zephyr");
			} else if (MinervaUtils.isConnect(mContext,
					196608)) {
				LLog.i("[dev]", "DevDriverBand : Polar");
			} else {
				mAvgBpm = 0;
				mBpmZone = 0;
			}

			// The payload is always 9 bytes in this order. Each cast keeps only the low 8 bits, so
			// an average above 255 wraps.
			reqPut.message = new byte[9];
			reqPut.message[0] = (byte) year1;
			reqPut.message[1] = (byte) year2;
			reqPut.message[2] = (byte) month;
			reqPut.message[3] = (byte) day;
			reqPut.message[4] = (byte) hour;
			reqPut.message[5] = (byte) min;
			reqPut.message[6] = (byte) second;
			reqPut.message[7] = (byte) mAvgBpm;
			reqPut.message[8] = (byte) mBpmZone;
			reqPut.messageLen = reqPut.message.length;
			break;
		}

		int res = mJNI.Put(reqPut);
		printResLog(res);
		retryCmd(res, reqCmd, retryCnt, 1000L);
	}

	private int procRequest(int reqCmd) {
		// 리턴값을 셋팅해서 function 이 동작하지 못할 때도 리턴할 수 있게함
		int res = 101;
		printProcRequestLog(reqCmd);

		switch (reqCmd) {
		case 0:
			// spec is set before Init because RegisterDev and SyncDev pass it. Request 0 must run
			// before 8 or 21.
			spec = 9;

			res = mJNI.Init(17, 1);
			printResLog(res);
			break;
		case 1:
			res = mJNI.Deinit();
			printResLog(res);
			break;
		case 2:
			res = mJNI.EnableTrp(1, "LGE uHealth");
			printResLog(res);
			break;
		case 3:
			res = mJNI.DisableTrp(1, "LGE uHealth");
			printResLog(res);
			break;
		case 4:
			res = mJNI.DiscoverDevByName(1,
					"FitnessBand", BleSdkUtils.getStringDevUuid());

			printResLog(res);
			if (res == 0 || res == 1) {

				mDiscoverStatus = 1;
				// Clearing any pending 112 keeps a single discovery timeout armed, 12 s after the
				// latest accepted discovery. Results 0 and 1 both count as accepted.
				mDelayHandler.removeMessages(112);

				LLog.e("BAND", "PROCESS_DISCOVERING_TIMEOUT");
				mDelayHandler.sendEmptyMessageDelayed(
						112, 12000L);

			} else {
				// restart the transport before reporting the failure
				procRequest(3);
				procRequest(1);
				// res now holds the Init result, so the caller gets that value rather than the
				// discovery result. The transport is re-enabled only if Init returned 0.
				res = procRequest(0);
				if (res == 0) {
					procRequest(2);
				}

				setResultData(new BaseDevData(1025));
			}
			break;
		case 7:

			res = mJNI.DiscoverDevStop(1);

			printResLog(res);
			break;
		case 8:

			res = mJNI.RegisterDev(1, spec, mDevName,
					mDevRegAddr, BleSdkUtils.getStringDevUuid(), "0000",
					1);
			printResLog(res);
			break;
		case 12:
			res = mJNI.SetPsnProfileInfo(getTempProfile());
			printResLog(res);

			// 101 is reported whatever SetPsnProfileInfo returned.
			setResultData(new BaseDevData(101));
			break;
		case 23:
			res = mJNI.SetPsnProfileInfo(getUserProfile());
			printResLog(res);
			break;
		case 21:
			// The received call/SMS list is captured before SyncDev starts. Any result other than
			// 0 or 1 is reported as 103.
			mArrayCallSmsData = mReceivedHandler.getReceivedCallSms();

			res = mJNI.SyncDev(1, spec, mDevName,
					mDevAddr, "0000", BleSdkUtils.getStringDevUuid(),
					1);

			printResLog(res);

			if (!(res == 0 || res == 1)) {
				setResultData(new BaseDevData(103));
			}

			break;
		case 22:
			res = mJNI.SyncDevStop();
			break;

		}
		return res;
	}

	// 대응로직을 매핑하는 작업
	private boolean isDefenseLogic(int res) {
		boolean ret = false;
		if (res == 18
				|| res == 19 || res == 20
				|| res == 21
				|| res == 22) {
			ret = true;
		}

		return ret;
	}

	// retryCnt < 최대횟수 재시도
	// retryCnt = 최대횟수 정상화하기
	// retryCnt > 최대횟수 아무것도 동작하지 않음
	private void retryCmd(int res, int req, int retryCnt, long delay) {
		if (isDefenseLogic(res)) {
			if (retryCnt <= 2) {

				setTimeoutReset();

				if (retryCnt == 2) {

					int ret = mJNI.ResetDefenseLogic();
					LLog.e("BAND", "==============================================");
					LLog.e("BAND", "retryCmd() ResetDefenseLogic" + ret);
					LLog.e("BAND", "==============================================");
				}

				LLog.e("BAND", "retryCmd()" + retryCnt);
				Message msg = mDelayHandler.obtainMessage();
				msg.what = 113;
				// The handler receives message 113 with the request code and the next count, so
				// each resend keeps its own progress.
				RetryCmd data = new RetryCmd(req, retryCnt + 1);
				msg.obj = data;
				mDelayHandler.sendMessageDelayed(msg, delay);
			}
		}
	}
}
