/*
 * Converts between the byte payloads exchanged with a band device and plain Java holder objects.
 * The proc* methods decode received payloads, walking a running byte offset through fixed-width
 * big-endian fields whose widths are the *_LEN constants. They return one of the inner holder
 * classes, or null when the length does not match. The bld* methods work the other way: they size
 * a byte array from the same constants, fill it field by field, and wrap it in UHealthWraperAlert,
 * UHealthWraperPut or UHealthWraperUpgrade. The private util_btoi_b and util_itob_b helpers do all
 * the multi-byte integer reading and writing, so byte order is decided in one place. The holder
 * classes are non-static inner classes, so code outside this class needs an enclosing
 * UHealthWraper instance to create them.
 */
package com.lge.fitness.minerva.service.drivers.band;

import com.lge.fitness.util.LLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class UHealthWraper {

	public final static boolean D = true;

	/**
	 * Log tag passed to every LLog call in this class.
	 */
	public static final String	T = "UHealthWraper";
	/**
	 * Each *_LEN value is the width in bytes of one wire field; parsers advance their offset by
	 * these widths and builders sum them to size their buffers, so changing one moves every later
	 * field.
	 */
	public static final int MSG_ALERT_LAP_LEN = 1;
	public static final int MSG_ALERT_UPDATE_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_LEN = 20;
	public static final int MSG_ALERT_LAP_REPORT_TYPE_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_YEAR_LEN = 2;
	public static final int MSG_ALERT_LAP_REPORT_MON_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_DAY_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_HOUR_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_MIN_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_SEC_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_UNIT_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_DUR_LEN = 4;
	public static final int MSG_ALERT_LAP_REPORT_DIST_LEN = 4;
	public static final int MSG_ALERT_LAP_REPORT_PACE_LEN = 4;
	public static final int MSG_ALERT_LAP_REPORT_DATA_MORE_LEN = 1;
	public static final int MSG_ALERT_LAP_REPORT_CNT_LEN = 4;
	/**
	 * Together these give the layout of one activity block read by procRequested: type 1, skipped
	 * length 2, calorie/step/distance/duration 4 each, speed and pace 2 each, so 23 bytes per
	 * block.
	 */
	public static final int MSG_AM_FIELD_LEN = 1;
	public static final int MSG_AM_PTN_CNT_LEN = 1;
	public static final int MSG_AM_PTN_LEN_LEN = 2;
	public static final int MSG_AM_PTN_TYPE_LEN = 1;
	public static final int MSG_AM_CAL_LEN = 4;
	public static final int MSG_AM_STEP_LEN = 4;
	public static final int MSG_AM_DIST_LEN = 4;
	public static final int MSG_AM_DUR_LEN = 4;
	public static final int MSG_AM_SPEED_LEN = 2;
	public static final int MSG_AM_PACE_LEN = 2;
	public static final int FRACTION_LEN = 2;
	public static final int MSG_BATTERY_LEN = 1;
	public static final int MSG_ALERT_LINK_TYPE_LEN = 1;
	public static final int MSG_ALERT_LINK_REASON_LEN = 1;
	public static final int MSG_ALERT_LINK_MESSAGE_LEN = 2;
	public static final int MSG_ALERT_LINK_HOUR_LEN = 1;
	public static final int MSG_ALERT_LINK_MIN_LEN = 1;
	public static final int MSG_ALERT_LINK_SNS_LEN = 1;
	public static final int MSG_ALERT_LINK_PHONE_NUM_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_PHONEBOOK_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_PHONEBOOK_NAME_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_REPORT_TYPE_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_AGENT_TYPE_LEN = 1;
	public static final int MSG_ALERT_MUSIC_PLAY_LEN = 1;
	public static final int MSG_ALERT_MUSIC_REPEAT_LEN = 1;
	public static final int MSG_ALERT_MUSIC_SHUFFLE_STATUS = 1;
	public static final int MSG_ALERT_MUSIC_MSG_LEN = 2;
	public static final int MSG_ALERT_LINK_CALL_OS_TYPE_LEN = 1;
	/**
	 * The builders count the year as twice this width, so the year occupies two bytes in call/SMS
	 * payloads even though this constant is 1.
	 */
	public static final int MSG_ALERT_LINK_CALL_YEAR_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_MONTH_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_DAY_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_HOUR_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_MIN_LEN = 1;
	public static final int MSG_ALERT_LINK_CALL_SEC_LEN = 1;

	public static final int MSG_ALERT_WORKOUT_STATUS_LEN = 1;
	public static final int MSG_ALERT_WORKOUT_STATUS_DUR_LEN = 4;
	public static final int MSG_ALERT_WORKOUT_TIME_LEN = 4;
	public static final int MSG_ALERT_WORKOUT_TYPE_LEN = 1;
	public static final int MSG_ALERT_WORKOUT_MODE_LEN = 1;
	public static final int MSG_ALERT_WORKOUT_SYNC_LEN = 2;

	public static final int MSG_ALERT_MUSIC_CONTROL_LEN = 1;
	public static final int MSG_ALERT_ACTIVEFEEDBACK_LEN = 1;

	/**
	 * Six bytes made of three 2-byte fields (type, version, response); procAlertFU rejects any
	 * other length and bldAlertFU always produces exactly this many.
	 */
	public static final int MSG_ALERT_FU_LEN = 6;
	public static final int MSG_ALERT_FU_TYPE_LEN = 2;
	public static final int MSG_ALERT_FU_VERSION_LEN = 2;
	public static final int MSG_ALERT_FU_RES_LEN = 2;

	public static final int MSG_PUT_CALORIE = 4;

	/**
	 * Upper limit in characters on the name or number placed in call/SMS payloads; at the limit
	 * the text area is 40 bytes of UTF-16.
	 */
	public static final int CALLSMS_MAX_LEN = 20;

	/**
	 * One decoded activity block from procRequested; ptn holds the raw type byte, compared against
	 * the AM_* codes.
	 */
	public class UHealthWraperAMBlock {
		public static final int AM_NONE = 0;
		public static final int AM_WALK = 1;
		public static final int AM_RUN = 2;
		public static final int AM_BIKE = 3;
		public static final int AM_ADL = 4;
		public static final int AM_CLIMB = 5;
		public static final int AM_IDLE = 10;
		public int ptn;
		public double cal;
		public int step;
		public double dist;
		public int dur;
		/**
		 * speed and pace are already divided by 10 when filled by procRequested; cal, step, dist
		 * and dur hold the raw integers.
		 */
		public double speed;
		public double pace;
		public int battery;
		public UHealthWraperAMBlock() {
			ptn = AM_NONE;
			cal = 0;
			step = 0;
			dist = 0;
			dur = 0;
			speed = 0;
			pace = 0;
			battery = 0;
		}
	}

	/**
	 * Result of procRequested: totals from the AM_NONE block, the remaining per-pattern blocks, or
	 * a battery level, depending on fieldId.
	 */
	public class UHealthWraperRequested {
		public int fieldId;
		public double cal;
		public int step;
		public double dist;
		public int dur;
		public double speed;
		public double pace;
		/**
		 * Number of valid entries at the front of ptn_block; it can be smaller than
		 * ptn_block.length because AM_NONE blocks are removed from the list, so iterate up to this
		 * count.
		 */
		public int ptn_block_cnt;
		public UHealthWraperAMBlock ptn_block[];
		public int battery;
		public UHealthWraperRequested() {
			fieldId = 0;
			cal = 0;
			step = 0;
			dist = 0;
			dur = 0;
			speed = 0;
			pace = 0;
			ptn_block_cnt = 0;
			ptn_block = null;
			battery = 0;
		}
	}

	public class UHealthWraperAlertLap {
		public int type;
		public UHealthWraperAlertLap() {
			type = 0;
		}
	}

	public class UHealthWraperAlertLapSync {
		public int type;
		public int mode;
		public int time;
		public UHealthWraperAlertLapSync() {
			type = 0;
			mode = 0;
			time = 0;
		}
	}

	public class UHealthWraperAlertLapStatus {
		public int status;
		public int dur;
		public UHealthWraperAlertLapStatus() {
			status = 0;
			dur = 0;
		}
	}

	/**
	 * Decoded lap pace report from procAlertLapPace; the date and time fields are raw bytes as
	 * received.
	 */
	public class UHealthWraperAlertLapPace {
		public int year;
		public int mon;
		public int day;
		public int hour;
		public int min;
		public int sec;
		public int more;
		public int unit;
		public int dur;
		/**
		 * Distance after dividing the raw 4-byte value by 100.
		 */
		public double dist;
		public int paceCnt;
		/**
		 * Raw 4-byte pace values, paceCnt of them, in the order received.
		 */
		public int[] pace;

		public UHealthWraperAlertLapPace() {
			year = 0;
			mon = 0;
			day = 0;
			hour = 0;
			min = 0;
			sec = 0;
			more = 0;
			unit = 0;
			dur = 0;
			dist = 0;
			paceCnt = 0;
			pace = null;
		}
	}

	/**
	 * Decoded link alert: type, reportType and agentType are the first three payload bytes, each
	 * sign-extended from a byte.
	 */
	public class UHealthWraperAlertLink {
		public int type;
		public int reportType;
		public int agentType;
		public static final int LINK_NONE = 0;
		public static final int LINK_SNOOZE = 1;
		public static final int LINK_OFF = 2;
		public static final int LINK_MUTE = 3;
		public UHealthWraperAlertLink() {
			type = LINK_NONE;
			reportType = 0;
			agentType = 0;
		}

	}

	public class UHealthWraperAlertMusicReport {

		public int musicPlayStatus;
		public int musicRepeatStatus;
		public int musicShuffleStatus;

		public UHealthWraperAlertMusicReport(){
			musicPlayStatus = UHealthWraperAlert.MUSIC_REPORT_NONE;
			musicRepeatStatus = UHealthWraperAlert.MUSIC_REPORT_NONE;
			musicShuffleStatus = UHealthWraperAlert.MUSIC_REPORT_NONE;
		}
	}

	public class UHealthWraperAlertMusicControl {

		public int musicControlType;

		public UHealthWraperAlertMusicControl(){
			musicControlType = UHealthWraperAlert.MUSIC_CONTROL_TYPE_NONE;
		}
	}

	public class UHealthWraperAlertActiveFeedback {

		public int activeFeedbackType;

		public UHealthWraperAlertActiveFeedback(){
			activeFeedbackType = 0;
		}
	}

	public class UHealthWraperAlertFU {
		public int type;
		public int version;
		public int response;

		public UHealthWraperAlertFU(){
			type=0;
			version=0;
			response=0;
		}
	}

	/**
	 * Outgoing alert payload; every builder sets len equal to buf.length. The constants give code
	 * values for the link, music, lap and feedback fields that callers put into these payloads.
	 */
	public class UHealthWraperAlert {
		public int len;
		public byte[] buf;
		public static final int LINK_TYPE_NONE = 0;
		public static final int LINK_TYPE_CALL_FROM_PHONE = 1;
		public static final int LINK_TYPE_CALL_FROM_DEV = 2;
		public static final int LINK_TYPE_SMS = 3;
		public static final int LINK_TYPE_ALARM = 4;
		public static final int LINK_TYPE_SNS = 5;

		public static final int LINK_CALL_TYPE_NONE = 0;
		public static final int LINK_CALL_TYPE_CALLING = 1;
		public static final int LINK_CALL_TYPE_SNOOZE = 2;
		public static final int LINK_CALL_TYPE_COMPLETE = 3;
		public static final int LINK_CALL_TYPE_MISSING_CALL = 4;
		public static final int LINK_CALL_TYPE_DELETE_MISSING_CALL = 5;


		public static final int MUSIC_REPORT_NONE = 0;
		public static final int MUSIC_REPORT_PLAY = 1;
		public static final int MUSIC_REPORT_PAUSE = 2;
		public static final int MUSIC_REPORT_FORWARD = 3;
		public static final int MUSIC_REPORT_BACKWARD = 4;

		public static final int MUSIC_REPORT_REPEAT_ONE = 1;
		public static final int MUSIC_REPORT_REPEAT_ALL = 2;
		public static final int MUSIC_REPORT_REPEAT_OFF = 3;

		public static final int MUSIC_REPORT_SHUFFLE_ON = 1;
		public static final int MUSIC_REPORT_SHUFFLE_OFF = 2;

		public static final int MUSIC_CONTROL_TYPE_NONE = 0;
		public static final int MUSIC_CONTROL_TYPE_PLAY = 1;
		public static final int MUSIC_CONTROL_TYPE_PAUSE = 2;
		public static final int MUSIC_CONTROL_TYPE_FORWARD = 3;
		public static final int MUSIC_CONTROL_TYPE_BACKWARD = 4;
		public static final int MUSIC_CONTROL_TYPE_VOL_UP = 5;
		public static final int MUSIC_CONTROL_TYPE_VOL_DOWN = 6;

		public static final int MUSIC_CONTROL_TYPE_REPEAT_ONE = 7;
		public static final int MUSIC_CONTROL_TYPE_REPEAT_ALL = 8;
		public static final int MUSIC_CONTROL_TYPE_REPEAT_OFF = 9;

		public static final int MUSIC_CONTROL_TYPE_SHUFFLE_ON = 10;
		public static final int MUSIC_CONTROL_TYPE_SHUFFLE_OFF = 11;


		public static final int MISSED = 2;
		public static final int ANSWERED = 1;
		public static final int NONE	= 0;

		public static final int LAP_TYPE_NONE = 0;
		public static final int LAP_TYPE_DEFAULT = 1;
		public static final int LAP_TYPE_BICYCLE = 2;
		public static final int LAP_TYPE_USE_GPS = 3;
		public static final int LAP_TYPE_CLIMB = 4;

		public static final int LAP_REPORT_TYPE_NONE = 0;
		public static final int LAP_REPORT_TYPE_STATUS = 1;
		public static final int LAP_REPORT_TYPE_PACE = 2;

		public static final int ACTIVE_FEEDBACK_GOAL_UNDER50 = 1;
		public static final int ACTIVE_FEEDBACK_GOAL_UNDER75 = 2;
		public static final int ACTIVE_FEEDBACK_RESERVED = 3;

		public UHealthWraperAlert() {
			len = 0;
			buf = null;
		}
	}

	/**
	 * Outgoing "put" payload, package-private; bldPutCalorie is the only builder shown.
	 */
	class UHealthWraperPut {
		public static final int PUT_CALORIE = 1;
		public int len;
		public byte[] buf;
		public UHealthWraperPut() {
			len = 0;
			buf = null;
		}
	}

	public class UHealthWraperUpgrade {
		public int len;
		public byte[] buf;
		public UHealthWraperUpgrade() {
			len = 0;
			buf = null;
		}
	}

	/**
	 * For fieldId 1 or 2 the message is read as groups, each a count byte followed by that many
	 * 23-byte activity blocks; fieldId 3 reads a one-byte battery level; any other id returns a
	 * result with only fieldId set. mLen tracks remaining bytes and mMessageStart the read offset.
	 */
	public UHealthWraperRequested procRequested(int fieldId, int messageLen, byte[] message) {
		UHealthWraperRequested dat = new UHealthWraperRequested();
		int mLen = messageLen;
		int mMessageStart = 0;

		dat.fieldId = fieldId;
		switch(dat.fieldId){
			case 1:
			case 2:
				// Loops until the declared length is used up; message must actually hold
				// messageLen bytes, or indexing past its end throws.
				while(mLen > 0){
					int mPtrCnt = 0;
					int mPtrType;
					int mPtrCal = 0;
					int mPtrStep = 0;
					int mPtrDist = 0;
					int mPtrDur = 0;
					int mPtrSpeed = 0;
					int mPtrPace = 0;

					// The byte is sign-extended, so a count byte of 0x80 or above becomes negative
					// and the array allocation below throws.
					mPtrCnt = (int) message[mMessageStart];
					mMessageStart += 1;
					mLen -= 1;
					// Each pass allocates a fresh array, so after the loop ptn_block and
					// ptn_block_cnt describe the group read last.
					dat.ptn_block = new UHealthWraperAMBlock[mPtrCnt];
					dat.ptn_block_cnt = mPtrCnt;

					// i is the write slot, kept apart from pi so that AM_NONE blocks can be
					// dropped without leaving gaps.
					int i = 0;
					for(int pi = 0; pi < mPtrCnt; pi++)
					{
						dat.ptn_block[i] = new UHealthWraperAMBlock();

						mPtrType = (int)message[mMessageStart];
						mMessageStart += MSG_AM_PTN_TYPE_LEN;
						mLen -= MSG_AM_PTN_TYPE_LEN;

						// The 2-byte block length field is skipped without being read; blocks are
						// assumed to be fixed size.
						mMessageStart += MSG_AM_PTN_LEN_LEN;
						mLen -= MSG_AM_PTN_LEN_LEN;

						dat.ptn_block[i].ptn = mPtrType;

						mPtrCal = util_btoi_b(message, mMessageStart, MSG_AM_CAL_LEN);
						mMessageStart += MSG_AM_CAL_LEN;
						mLen -= MSG_AM_CAL_LEN;

						mPtrStep = util_btoi_b(message, mMessageStart, MSG_AM_STEP_LEN);
						mMessageStart += MSG_AM_STEP_LEN;
						mLen -= MSG_AM_STEP_LEN;

						mPtrDist = util_btoi_b(message, mMessageStart, MSG_AM_DIST_LEN);
						mMessageStart += MSG_AM_DIST_LEN;
						mLen -= MSG_AM_DIST_LEN;

						mPtrDur = util_btoi_b(message, mMessageStart, MSG_AM_DUR_LEN);
						mMessageStart += MSG_AM_DUR_LEN;
						mLen -= MSG_AM_DUR_LEN;

						mPtrSpeed = util_btoi_b(message, mMessageStart, MSG_AM_SPEED_LEN);
						// The raw speed is in tenths: a value of 125 becomes 12.5. Pace below is
						// scaled the same way.
						dat.ptn_block[i].speed = (double)mPtrSpeed / 10;
						mMessageStart += MSG_AM_SPEED_LEN;
						mLen -= MSG_AM_SPEED_LEN;

						mPtrPace = util_btoi_b(message, mMessageStart, MSG_AM_PACE_LEN);
						dat.ptn_block[i].pace = (double)mPtrPace / 10;
						mMessageStart += MSG_AM_PACE_LEN;
						mLen -= MSG_AM_PACE_LEN;

						dat.ptn_block[i].cal = mPtrCal;
						dat.ptn_block[i].step = mPtrStep;
						dat.ptn_block[i].dist = mPtrDist;
						dat.ptn_block[i].dur = mPtrDur;

						// AM_NONE block holds the totals; it is taken out of the pattern list
						if(dat.ptn_block[i].ptn == UHealthWraperAMBlock.AM_NONE)
						{
							dat.cal = dat.ptn_block[i].cal;
							dat.step = dat.ptn_block[i].step;
							dat.dist = dat.ptn_block[i].dist;
							dat.dur = dat.ptn_block[i].dur;
							dat.speed = dat.ptn_block[i].speed;
							dat.pace = dat.ptn_block[i].pace;
							// The i-- cancels the i++ below, so the next block overwrites this
							// slot. Blocks [NONE, WALK, RUN] give ptn_block [WALK, RUN, null] and
							// ptn_block_cnt 2; with NONE last the array is [WALK, RUN, NONE],
							// still with count 2.
							i--;
							dat.ptn_block_cnt--;
						}
						i++;
				    }
				}
				break;
			case 3:
				//for Battery

				dat.battery = util_btoi_b(message, mMessageStart, MSG_BATTERY_LEN);
				LLog.i(T, "dat.battery->"+dat.battery);

				break;
		}
		return dat;
	}

	/**
	 * Decodes a 6-byte firmware-update alert into three unsigned 16-bit values, or returns null
	 * when messageLen is not 6.
	 */
	public UHealthWraperAlertFU procAlertFU(int messageLen, byte[] message) {
		UHealthWraperAlertFU dat = new UHealthWraperAlertFU();

		if(messageLen != MSG_ALERT_FU_LEN) {
			return null;
		}

		int mMessageStart = 0;
		// Big-endian: bytes 00 02 00 0A 00 01 give type 2, version 10, response 1.
		dat.type = util_btoi_b(message, mMessageStart, MSG_ALERT_FU_TYPE_LEN);
		mMessageStart += MSG_ALERT_FU_TYPE_LEN;
		dat.version = util_btoi_b(message, mMessageStart, MSG_ALERT_FU_VERSION_LEN);
		mMessageStart += MSG_ALERT_FU_VERSION_LEN;
		dat.response = util_btoi_b(message, mMessageStart, MSG_ALERT_FU_RES_LEN);
		mMessageStart += MSG_ALERT_FU_RES_LEN;

		LLog.i(T, "procAlertfu -> fu type: "+dat.type+", fu version: "+dat.version+", res: "+dat.response);
		return dat;
	}

	/**
	 * Returns null unless messageLen is exactly 1; the single byte is the lap type.
	 */
	public UHealthWraperAlertLap procAlertLap(int messageLen, byte[] message) {
		UHealthWraperAlertLap dat = new UHealthWraperAlertLap();

		if(messageLen != MSG_ALERT_LAP_LEN) {
			return null;
		}

		// The cast sign-extends, so a byte 0xFF gives -1 here, unlike the unsigned util_btoi_b
		// reads.
		dat.type = (int) message[0];

		LLog.i(T, "procAlertLap -> lap type: "+dat.type);

		return dat;
	}

	/**
	 * Returns the unsigned byte at offset 1, just after the lap byte, or -1 when message is null;
	 * messageLen is not consulted, so message must have at least 2 bytes.
	 */
	public int procAlertLapReportType(int messageLen, byte[] message) {
		int dat = 0;
		if(message == null) {
			return -1;
		}

		int mMessageStart = 0;
		mMessageStart += MSG_ALERT_LAP_LEN;
		dat = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_TYPE_LEN);

		return dat;
	}

	/**
	 * Reads a lap status report: status at offset 2 (after lap and report-type bytes) and a 4-byte
	 * duration at offsets 3 to 6. Returns null only for a null message.
	 */
	public UHealthWraperAlertLapStatus procAlertLapStatus(int messageLen, byte[] message) {
		UHealthWraperAlertLapStatus dat = new UHealthWraperAlertLapStatus();
		if(message == null) {
			return null;
		}
		int mMessageStart = 0;
		mMessageStart += MSG_ALERT_LAP_LEN;
		mMessageStart += MSG_ALERT_LAP_REPORT_TYPE_LEN;

		dat.status = util_btoi_b(message, mMessageStart, MSG_ALERT_WORKOUT_STATUS_LEN);
		mMessageStart+=MSG_ALERT_WORKOUT_STATUS_LEN;
		dat.dur = util_btoi_b(message, mMessageStart, MSG_ALERT_WORKOUT_TIME_LEN);
		mMessageStart+=MSG_ALERT_WORKOUT_TIME_LEN;

		LLog.i(T, " procAlertLapSync -> workout time: "+dat.status);
		return dat;
	}

	/**
	 * Decodes a lap pace report: a header from offset 2 (more flag, 2-byte year, month, day, hour,
	 * minute, second, unit, 4-byte duration, 4-byte distance, 4-byte count), then count pace
	 * values of 4 bytes each starting at offset 23. Returns null when messageLen is under 20 or
	 * the count does not fit.
	 */
	public UHealthWraperAlertLapPace procAlertLapPace(int messageLen, byte[] message){
		UHealthWraperAlertLapPace dat = new UHealthWraperAlertLapPace();

		int mMessageStart = 0;
		mMessageStart = MSG_ALERT_LAP_LEN + MSG_ALERT_LAP_REPORT_TYPE_LEN;
		if(messageLen >=20){

			dat.more = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_DATA_MORE_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_DATA_MORE_LEN;

			dat.year = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_YEAR_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_YEAR_LEN;

			dat.mon = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_MON_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_MON_LEN;

			dat.day = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_DAY_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_DAY_LEN;

			dat.hour = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_HOUR_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_HOUR_LEN;

			dat.min = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_MIN_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_MIN_LEN;

			dat.sec = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_SEC_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_SEC_LEN;

			dat.unit = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_UNIT_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_UNIT_LEN;

			dat.dur = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_DUR_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_DUR_LEN;

			// Distance arrives in hundredths: raw 1234 becomes 12.34.
			dat.dist = (double)util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_DIST_LEN);
			dat.dist = (double)dat.dist / 100.0;
			mMessageStart+=MSG_ALERT_LAP_REPORT_DIST_LEN;

			dat.paceCnt = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_CNT_LEN);
			mMessageStart+=MSG_ALERT_LAP_REPORT_CNT_LEN;

			// A count with the top bit set reads as negative and is rejected. The long cast keeps
			// the product from overflowing. The last test bounds the count by the bytes actually
			// left in message after offset 23, so the loop never reads past the array. For
			// example, paceCnt 3 needs messageLen at least 32 and message.length at least 35.
			if(dat.paceCnt < 0
					|| messageLen < (MSG_ALERT_LAP_REPORT_LEN + (long)dat.paceCnt * MSG_ALERT_LAP_REPORT_PACE_LEN)
					|| dat.paceCnt > (message.length - mMessageStart) / MSG_ALERT_LAP_REPORT_PACE_LEN){
				return null;
			}

			dat.pace = new int[dat.paceCnt];

			for(int i=0; i<dat.paceCnt; i++)
			{
				dat.pace[i] = util_btoi_b(message, mMessageStart, MSG_ALERT_LAP_REPORT_PACE_LEN);
				mMessageStart+=MSG_ALERT_LAP_REPORT_PACE_LEN;
			}

			if(messageLen < (MSG_ALERT_LAP_REPORT_LEN + dat.paceCnt * MSG_ALERT_LAP_REPORT_PACE_LEN)){
				dat = null;
			}
			return dat;
		}
		return null;
	}

	/**
	 * Reads link type, report type and agent type from offsets 0, 1 and 2 as signed bytes; message
	 * needs at least three bytes, and null returns null.
	 */
	public UHealthWraperAlertLink procAlertLink(int messageLen, byte[] message){
		UHealthWraperAlertLink dat = new UHealthWraperAlertLink();
		for(int i=0;i<messageLen;i++){
			LLog.d(T, "procAlertLink message->i:" + i + ":"  + message[i]);
		}

		if(message==null) {
			return null;
		}

		int mMessageStart = 0;
		dat.type = message[mMessageStart];
		mMessageStart+=MSG_ALERT_LINK_TYPE_LEN;
		dat.reportType = message[mMessageStart];
		mMessageStart+=MSG_ALERT_LINK_CALL_REPORT_TYPE_LEN;
		dat.agentType = message[mMessageStart];

		return dat;
	}

	/**
	 * Returns null unless the payload is exactly one byte; that byte, sign-extended, is the
	 * control type matched against MUSIC_CONTROL_TYPE_*.
	 */
	public UHealthWraperAlertMusicControl procAlertMusicControl(int messageLen, byte[] message){
		UHealthWraperAlertMusicControl dat = new UHealthWraperAlertMusicControl();
		if(messageLen != MSG_ALERT_MUSIC_CONTROL_LEN) {
			return null;
		}

		int mMessageStart = 0;
		dat.musicControlType = message[mMessageStart];

		return dat;
	}

	/**
	 * Same single-byte rule as procAlertMusicControl; the byte is the feedback type, compared with
	 * the ACTIVE_FEEDBACK_* codes.
	 */
	public UHealthWraperAlertActiveFeedback procAlertActiveFeedback(int messageLen, byte[] message){
		UHealthWraperAlertActiveFeedback dat = new UHealthWraperAlertActiveFeedback();
		if(messageLen != MSG_ALERT_ACTIVEFEEDBACK_LEN) {
			return null;
		}

		int mMessageStart = 0;
		dat.activeFeedbackType = message[mMessageStart];

		return dat;
	}

	/**
	 * Builds a one-byte payload holding the low 8 bits of lapType; higher bits are dropped.
	 */
	public UHealthWraperAlert bldAlertLap(int lapType) {
		UHealthWraperAlert dat = new UHealthWraperAlert();

		dat.len = MSG_ALERT_LAP_LEN;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;

		dat.buf =  util_itob_b(dat.buf, mMessageStart, lapType, MSG_ALERT_LAP_LEN);

		return dat;
	}

	/**
	 * Same one-byte shape as bldAlertLap, holding the low byte of updateType.
	 */
	public UHealthWraperAlert bldAlertUpdateProfile( int updateType) {
		UHealthWraperAlert dat = new UHealthWraperAlert();

		dat.len = MSG_ALERT_UPDATE_LEN;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;

		dat.buf =  util_itob_b(dat.buf,mMessageStart,updateType,MSG_ALERT_UPDATE_LEN);
		return dat;
	}

	/**
	 * Builds a call/SMS payload carrying the phone name, laid out as [0] link, [1] report, [2]
	 * agent, [3..4] year, [5..9] month, day, hour, minute, second, [10] OS type, [11] zero, [12]
	 * name byte count, then UTF-16BE name and two zero bytes. It is synchronized on this wrapper
	 * instance, like the other call/SMS builders.
	 */
	public synchronized UHealthWraperAlert bldAlertCallSmsLink(CallSmsData callSmsData) {

		LLog.d(T, callSmsData.getLinkType()+"");
		LLog.d(T, callSmsData.getReportType()+"");
		LLog.d(T, callSmsData.getAgentType()+"");
		LLog.d(T, callSmsData.getOsType()+"");
		LLog.d(T, callSmsData.getPhoneNumName()+"");

		int len = callSmsData.getPhoneNumName().length();
		LLog.e("test", "phoneNumberNameLength : "+len);

		// The cap is in UTF-16 code units, matching String.length(), so a longer name is cut to
		// its first 20 units.
		if(len >= CALLSMS_MAX_LEN){
			LLog.e("test", "CALLSMS_MAX_LEN---->");
			len = CALLSMS_MAX_LEN;
		}


		UHealthWraperAlert dat = new UHealthWraperAlert();
		// The fixed fields add up to 13 bytes, then 2 bytes per character plus 2 terminator bytes.
		// The name "abc" gives 13 + 6 + 2 = 21.
		dat.len = MSG_ALERT_LINK_TYPE_LEN
				+MSG_ALERT_LINK_CALL_REPORT_TYPE_LEN
				+MSG_ALERT_LINK_CALL_AGENT_TYPE_LEN
				+MSG_ALERT_LINK_CALL_OS_TYPE_LEN
				+MSG_ALERT_LINK_CALL_YEAR_LEN*2 // year is sent in 2 bytes
				+MSG_ALERT_LINK_CALL_MONTH_LEN
				+MSG_ALERT_LINK_CALL_DAY_LEN
				+MSG_ALERT_LINK_CALL_HOUR_LEN
				+MSG_ALERT_LINK_CALL_MIN_LEN
				+MSG_ALERT_LINK_CALL_SEC_LEN

				+MSG_ALERT_LINK_CALL_PHONEBOOK_LEN
				+MSG_ALERT_LINK_CALL_PHONEBOOK_NAME_LEN
				+len*2+2;

		//phonebamename size (sumPhoneNameLength*2)+2

		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[0] = (byte)callSmsData.getLinkType();
		dat.buf[1] = (byte)callSmsData.getReportType();
		dat.buf[2] = (byte)callSmsData.getAgentType();

		// The year is split through its hex text: 1234 is "4d2", the leading "4" goes to byte 3
		// and "d2" (210) to byte 4, and 4*256+210 = 1234. This needs a 3-digit hex string, so
		// years from 256 to 2559.
		String tempYear = Integer.toHexString(callSmsData.getYear());//2Bytes

		// The first hex digit is parsed as decimal, so it must be 0 to 9; a letter there throws
		// NumberFormatException.
		int temp1 = Integer.valueOf(tempYear.substring(0, 1));
		LLog.e("test"," year1:"+temp1);
		int temp2 = Integer.parseInt(getHexToDec(tempYear.substring(1, 3)));
		LLog.d(T, " year2:"+temp2);

		LLog.d(T, " getMonth:"+callSmsData.getMonth());
		LLog.d(T, " getDay:"+callSmsData.getDay());
		LLog.d(T, " getHour:"+callSmsData.getHour());
		LLog.d(T, " getMin:"+callSmsData.getMin());
		LLog.d(T, " getSecond:"+callSmsData.getSecond());


		dat.buf[mMessageStart+3] = (byte)temp1;
		dat.buf[mMessageStart+4] = (byte)temp2;
		dat.buf[mMessageStart+5] = (byte)callSmsData.getMonth();
		dat.buf[mMessageStart+6] = (byte)callSmsData.getDay();
		dat.buf[mMessageStart+7] = (byte)callSmsData.getHour();
		dat.buf[mMessageStart+8] = (byte)callSmsData.getMin();
		dat.buf[mMessageStart+9] = (byte)callSmsData.getSecond();

		dat.buf[mMessageStart+10] = (byte)callSmsData.getOsType();

		LLog.e("test","getPhoneNumName->"+callSmsData.getPhoneNumName());

		dat.buf[mMessageStart+11] = 0;
		// Byte count of the name, not characters: "abc" stores 6. Casting to byte limits this to
		// 255, and the cap of 20 keeps it at 40 or less.
		dat.buf[mMessageStart+12] = (byte)(len*2);

		String name = callSmsData.getPhoneNumName();
		byte[] test = new byte[len];

		try {
			// UTF-16BE writes no byte order mark and two bytes per code unit, so test.length
			// equals twice the uncapped string length.
			test = name.getBytes("UTF-16BE");
			LLog.d(T, "encode->"+encode(callSmsData.getPhoneNumName()));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// At the cap only the first 40 bytes are copied, truncating the name; otherwise the whole
		// encoding fits exactly in the reserved space.
		if(len >= CALLSMS_MAX_LEN){
			System.arraycopy(test, 0, dat.buf, mMessageStart+13, len*2);
		}else{
			System.arraycopy(test, 0, dat.buf, mMessageStart+13, test.length);
		}

		// Two zero bytes end the name; they are the final two bytes of the buffer.
		dat.buf[mMessageStart+(len*2)+13] = 0;
		dat.buf[mMessageStart+(len*2)+14] = 0;
		return dat;
	}

	/**
	 * Variant that sends the phone number instead of a name. Bytes 11 to 13 are zero, the byte
	 * count is at 14 and the UTF-16BE number starts at 15. The length formula is the same, so the
	 * number ends exactly at the buffer end with no trailing terminator.
	 */
	public synchronized UHealthWraperAlert bldAlertCallSmsNotContactLink(CallSmsData callSmsData) {
		LLog.d(T, callSmsData.getLinkType()+"");
		LLog.d(T, callSmsData.getReportType()+"");
		LLog.d(T, callSmsData.getAgentType()+"");
		LLog.d(T, callSmsData.getOsType()+"");
		LLog.d(T, callSmsData.getPhoneNum()+"");

		int len = callSmsData.getPhoneNum().length();
		LLog.d(T, "phoneNumberLength : "+len);

		if(len >= CALLSMS_MAX_LEN){
			LLog.e("test", "CALLSMS_MAX_LEN---->");
			len = CALLSMS_MAX_LEN;
		}

		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = MSG_ALERT_LINK_TYPE_LEN
				+MSG_ALERT_LINK_CALL_REPORT_TYPE_LEN
				+MSG_ALERT_LINK_CALL_AGENT_TYPE_LEN
				+MSG_ALERT_LINK_CALL_OS_TYPE_LEN
				+MSG_ALERT_LINK_CALL_YEAR_LEN*2 // year is sent in 2 bytes
				+MSG_ALERT_LINK_CALL_MONTH_LEN
				+MSG_ALERT_LINK_CALL_DAY_LEN
				+MSG_ALERT_LINK_CALL_HOUR_LEN
				+MSG_ALERT_LINK_CALL_MIN_LEN
				+MSG_ALERT_LINK_CALL_SEC_LEN

				+MSG_ALERT_LINK_CALL_PHONEBOOK_LEN
				+MSG_ALERT_LINK_CALL_PHONEBOOK_NAME_LEN
				+len*2+2;

		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[0] = (byte)callSmsData.getLinkType();
		dat.buf[1] = (byte)callSmsData.getReportType();
		dat.buf[2] = (byte)callSmsData.getAgentType();

		String tempYear = Integer.toHexString(callSmsData.getYear());//2Bytes

		int temp1 = Integer.valueOf(tempYear.substring(0, 1));
		LLog.d(T," year1:"+temp1);
		int temp2 = Integer.parseInt(getHexToDec(tempYear.substring(1, 3)));
		LLog.d(T, " year2:"+temp2);

		LLog.d(T, " getMonth:"+callSmsData.getMonth());
		LLog.d(T, " getDay:"+callSmsData.getDay());
		LLog.d(T, " getHour:"+callSmsData.getHour());
		LLog.d(T, " getMin:"+callSmsData.getMin());
		LLog.d(T, " getSecond:"+callSmsData.getSecond());


		dat.buf[mMessageStart+3] = (byte)temp1;
		dat.buf[mMessageStart+4] = (byte)temp2;
		dat.buf[mMessageStart+5] = (byte)callSmsData.getMonth();
		dat.buf[mMessageStart+6] = (byte)callSmsData.getDay();
		dat.buf[mMessageStart+7] = (byte)callSmsData.getHour();
		dat.buf[mMessageStart+8] = (byte)callSmsData.getMin();
		dat.buf[mMessageStart+9] = (byte)callSmsData.getSecond();

		dat.buf[mMessageStart+10] = (byte)callSmsData.getOsType();

		LLog.d(T,"phoneName->"+callSmsData.getPhoneName());

		// Three zero bytes here, against one in the name layouts, use up the two bytes that the
		// name layouts spend on the terminator.
		dat.buf[mMessageStart+11] = 0;
		dat.buf[mMessageStart+12] = 0;
		dat.buf[mMessageStart+13] = 0;
		dat.buf[mMessageStart+14] = (byte)(len*2);

		LLog.d(T,"phoneNumber->"+callSmsData.getPhoneNum());

		String name = callSmsData.getPhoneNum();
		byte[] test = new byte[len];

		try {
			test = name.getBytes("UTF-16BE");
			LLog.d(T, "encode->"+encode(callSmsData.getPhoneNum()));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(len >= CALLSMS_MAX_LEN){
			System.arraycopy(test, 0, dat.buf, mMessageStart+15, len*2);
		}else{
			System.arraycopy(test, 0, dat.buf, mMessageStart+15, test.length);
		}

		return dat;
	}

	/**
	 * Same layout as bldAlertCallSmsLink but taken from getPhoneName(); the terminator position is
	 * computed from the bytes actually copied.
	 */
	public synchronized UHealthWraperAlert bldAlertCallSmsLinkOnContact(CallSmsData callSmsData) {
		LLog.d(T, callSmsData.getLinkType()+"");
		LLog.d(T, callSmsData.getReportType()+"");
		LLog.d(T, callSmsData.getAgentType()+"");
		LLog.d(T, callSmsData.getOsType()+"");
		LLog.d(T, callSmsData.getPhoneName()+"");

		int len = callSmsData.getPhoneName().length();
		LLog.d(T, "phoneNameLength->"+len);

		if(len >= CALLSMS_MAX_LEN){
			LLog.d(T, "CALLSMS_MAX_LEN--->");
			len = CALLSMS_MAX_LEN;
		}

		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = MSG_ALERT_LINK_TYPE_LEN
				+MSG_ALERT_LINK_CALL_REPORT_TYPE_LEN
				+MSG_ALERT_LINK_CALL_AGENT_TYPE_LEN
				+MSG_ALERT_LINK_CALL_OS_TYPE_LEN
				+MSG_ALERT_LINK_CALL_YEAR_LEN*2 // year is sent in 2 bytes
				+MSG_ALERT_LINK_CALL_MONTH_LEN
				+MSG_ALERT_LINK_CALL_DAY_LEN
				+MSG_ALERT_LINK_CALL_HOUR_LEN
				+MSG_ALERT_LINK_CALL_MIN_LEN
				+MSG_ALERT_LINK_CALL_SEC_LEN

				+MSG_ALERT_LINK_CALL_PHONEBOOK_LEN
				+MSG_ALERT_LINK_CALL_PHONEBOOK_NAME_LEN
				+len*2+2;

		//phonebamename size (sumPhoneNameLength*2)+2

		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[0] = (byte)callSmsData.getLinkType();
		dat.buf[1] = (byte)callSmsData.getReportType();
		dat.buf[2] = (byte)callSmsData.getAgentType();

		String tempYear = Integer.toHexString(callSmsData.getYear());//2Bytes

		int temp1 = Integer.valueOf(tempYear.substring(0, 1));
		LLog.d(T," year1:"+temp1);
		int temp2 = Integer.parseInt(getHexToDec(tempYear.substring(1, 3)));
		LLog.d(T, " year2:"+temp2);

		LLog.d(T, " getMonth:"+callSmsData.getMonth());
		LLog.d(T, " getDay:"+callSmsData.getDay());
		LLog.d(T, " getHour:"+callSmsData.getHour());
		LLog.d(T, " getMin:"+callSmsData.getMin());
		LLog.d(T, " getSecond:"+callSmsData.getSecond());


		dat.buf[mMessageStart+3] = (byte)temp1;
		dat.buf[mMessageStart+4] = (byte)temp2;
		dat.buf[mMessageStart+5] = (byte)callSmsData.getMonth();
		dat.buf[mMessageStart+6] = (byte)callSmsData.getDay();
		dat.buf[mMessageStart+7] = (byte)callSmsData.getHour();
		dat.buf[mMessageStart+8] = (byte)callSmsData.getMin();
		dat.buf[mMessageStart+9] = (byte)callSmsData.getSecond();

		dat.buf[mMessageStart+10] = (byte)callSmsData.getOsType();

		dat.buf[mMessageStart+11] = 0;
		dat.buf[mMessageStart+12] = (byte)(len*2);

		String name = callSmsData.getPhoneName();
		byte[] test = new byte[len];

		LLog.d(T, "encode->"+encode(callSmsData.getPhoneName()));
		LLog.d(T, "test.length->"+test.length);

		try {
			test = name.getBytes("UTF-16BE");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Both branches write the two zero terminator bytes right after the copied text, at the
		// end of the buffer.
		if(len >= CALLSMS_MAX_LEN){
			System.arraycopy(test, 0, dat.buf, mMessageStart+13, len*2);
			dat.buf[mMessageStart+(len*2)+13] = 0;
			dat.buf[mMessageStart+(len*2)+14] = 0;
		}else{
			System.arraycopy(test, 0, dat.buf, mMessageStart+13, test.length);
			dat.buf[mMessageStart+test.length+13] = 0;
			dat.buf[mMessageStart+test.length+14] = 0;
		}

		return dat;
	}

	/**
	 * Builds an alarm link payload: [0] LINK_TYPE_ALARM, [1] hour, [2] minute, [3..4] big-endian
	 * message byte count, then the UTF-8 message. A null message gives a 5-byte payload with count
	 * 0.
	 */
	public UHealthWraperAlert bldAlertAlarmLink(int hour, int min, String message) {
		// The count is in UTF-8 bytes, not characters: "é" has length 1 but takes 2 bytes.
		int messageLen = message == null ? 0:message.getBytes(Charset.forName("UTF-8")).length;
		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = MSG_ALERT_LINK_TYPE_LEN
				+MSG_ALERT_LINK_HOUR_LEN
				+MSG_ALERT_LINK_MIN_LEN
				+MSG_ALERT_LINK_MESSAGE_LEN
				+messageLen;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[0] = UHealthWraperAlert.LINK_TYPE_ALARM;
		dat.buf[MSG_ALERT_LINK_TYPE_LEN] = (byte)hour;
		dat.buf[MSG_ALERT_LINK_TYPE_LEN+1] = (byte)min;
		mMessageStart += MSG_ALERT_LINK_TYPE_LEN+MSG_ALERT_LINK_HOUR_LEN+MSG_ALERT_LINK_MIN_LEN;
		// Writes messageLen as two big-endian bytes at offsets 3 and 4; only the low 16 bits are
		// kept.
		dat.buf = util_itob_b(dat.buf,mMessageStart,messageLen,MSG_ALERT_LINK_MESSAGE_LEN);
		mMessageStart += MSG_ALERT_LINK_MESSAGE_LEN;

		if(messageLen != 0){
			byte[] tmp_byte = new byte[message.length()];
			try {
				tmp_byte = message.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.arraycopy(tmp_byte, 0, dat.buf, mMessageStart, tmp_byte.length);
		}
		return dat;
	}

	/**
	 * Builds an SNS link payload: [0] LINK_TYPE_SNS, [1] snsType, [2..3] UTF-8 byte count, then
	 * the message bytes.
	 */
	public UHealthWraperAlert bldAlertSNSLink(int snsType, String message) {
		int messageLen = message == null ? 0:message.getBytes(Charset.forName("UTF-8")).length;
		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = MSG_ALERT_LINK_TYPE_LEN
				+MSG_ALERT_LINK_SNS_LEN
				+MSG_ALERT_LINK_MESSAGE_LEN
				+messageLen;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[0] = UHealthWraperAlert.LINK_TYPE_SNS;
		dat.buf[MSG_ALERT_LINK_TYPE_LEN] = (byte)snsType;
		mMessageStart += MSG_ALERT_LINK_TYPE_LEN;
		mMessageStart += MSG_ALERT_LINK_SNS_LEN;
		dat.buf = util_itob_b(dat.buf,mMessageStart,messageLen,MSG_ALERT_LINK_MESSAGE_LEN);
		mMessageStart += MSG_ALERT_LINK_MESSAGE_LEN;

		if(messageLen != 0){
			byte[] tmp_byte = new byte[message.length()];
			try {
				tmp_byte = message.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.arraycopy(tmp_byte, 0, dat.buf, mMessageStart, tmp_byte.length);
		}
		return dat;
	}

	/**
	 * Builds a music status payload: play, repeat and shuffle bytes, a 2-byte big-endian UTF-8
	 * length at offsets 3 and 4, then the message. A null message gives 5 bytes.
	 */
	public UHealthWraperAlert bldAlertMusicReport(int playStatus, int repeatStatus, int shuffleStatus, String message) {

		int messageLen = message == null ? 0:message.getBytes(Charset.forName("UTF-8")).length;
		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = MSG_ALERT_MUSIC_PLAY_LEN
				+MSG_ALERT_MUSIC_REPEAT_LEN
				+MSG_ALERT_MUSIC_SHUFFLE_STATUS
				+MSG_ALERT_MUSIC_MSG_LEN
				+messageLen;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[mMessageStart++] = (byte)playStatus;
		dat.buf[mMessageStart++] = (byte)repeatStatus;
		dat.buf[mMessageStart++] = (byte)shuffleStatus;

		dat.buf = util_itob_b(dat.buf,mMessageStart,messageLen,MSG_ALERT_MUSIC_MSG_LEN);
		mMessageStart += MSG_ALERT_MUSIC_MSG_LEN;
		if(messageLen != 0){
			// Copies messageLen bytes, the same UTF-8 length used to size the buffer, so the copy
			// fills it exactly.
			System.arraycopy(message.getBytes(Charset.forName("UTF-8")), 0, dat.buf, mMessageStart, messageLen);
		}

		return dat;
	}

	/**
	 * One-byte music payload with only the play status.
	 */
	public UHealthWraperAlert bldAlertMusicReportNew(int playStatus){

		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = 1;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf[mMessageStart++] = (byte)playStatus;

		return dat;
	}

	/**
	 * Builds a 4-byte big-endian calorie payload: 500 becomes 00 00 01 F4.
	 */
	public UHealthWraperPut bldPutCalorie(int cal) {
		UHealthWraperPut dat = new UHealthWraperPut();
		dat.len = MSG_PUT_CALORIE;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf =  util_itob_b(dat.buf, mMessageStart, cal, dat.len);
		LLog.i(T, "Wraper " + byteToHex(dat.buf,dat.len));
		return dat;
	}

	/**
	 * Inverse of procAlertFU: three 2-byte big-endian fields, each keeping only the low 16 bits of
	 * its argument.
	 */
	public UHealthWraperAlert bldAlertFU(int type, int version, int res) {
		UHealthWraperAlert dat = new UHealthWraperAlert();
		dat.len = MSG_ALERT_FU_LEN;
		dat.buf = new byte[dat.len];
		int mMessageStart = 0;
		dat.buf =  util_itob_b(dat.buf, mMessageStart, type, MSG_ALERT_FU_TYPE_LEN);
		mMessageStart += MSG_ALERT_FU_TYPE_LEN;
		dat.buf =  util_itob_b(dat.buf, mMessageStart, version, MSG_ALERT_FU_VERSION_LEN);
		mMessageStart += MSG_ALERT_FU_VERSION_LEN;
		dat.buf =  util_itob_b(dat.buf, mMessageStart, res, MSG_ALERT_FU_RES_LEN);
		mMessageStart += MSG_ALERT_FU_RES_LEN;
		LLog.i(T, "Wraper " + byteToHex(dat.buf,dat.len));
		return dat;
	}

	/**
	 * Reads size bytes big-endian like util_btoi_b, then scales by 10 to the power of minus
	 * fraction.
	 */
	private double util_btoi_f (byte[]msg, int pStart, int size, int fraction) {

		int mStart = pStart;
		int val=0;
		double fval;
		for(int i = size - 1; i >= 0; i--, mStart++) {
			val |= (msg[mStart] & 0xFF) << (8*i);
		}
		// Raw 1234 with fraction 2 gives about 12.34; Math.pow on 0.1 gives a binary
		// floating-point result, not an exact decimal.
		fval = val * Math.pow(0.1,fraction);
		return fval;
	}

	/**
	 * Reads size bytes from msg at pStart as an unsigned big-endian integer. Every multi-byte
	 * field decoded by the proc* methods goes through here.
	 */
	private int util_btoi_b (byte[]msg, int pStart, int size) {

		int mStart = pStart;
		int val=0;
		for(int i = size - 1; i >= 0; i--, mStart++) {
			// Each byte is masked to 0..255 and shifted into place: 01 2C with size 2 gives 256+44
			// = 300. With size 4 and a first byte of 0x80 or more the result is negative.
			val |= (msg[mStart] & 0xFF) << (8*i);
		}

		return val;
	}

	/**
	 * Writes the low size bytes of data into msg starting at pStart, most significant first, and
	 * returns the same array so callers can reassign dat.buf.
	 */
	private byte[] util_itob_b (byte[] msg, int pStart, int data, int size) {
		int mStart = pStart;
		int mData = data;

		for(int i = size - 1 ; i >=0 ; i--)
		{
			// Byte k of the field gets bits 8*(size-1-k) and up: 300 with size 2 writes 01 2C;
			// bits above 8*size are dropped.
			msg[mStart+(size - 1 - i)] =  (byte)((mData >> (8*i))&0xFF);
		}
		return msg;
	}

	/**
	 * Copies the first len bytes of buf into a new array of exactly len bytes; buf must hold at
	 * least len bytes.
	 */
	public UHealthWraperUpgrade bldUpgrade(int len, byte[] buf) {
		UHealthWraperUpgrade dat = new UHealthWraperUpgrade();
		dat.len = len;
		dat.buf = new byte[dat.len];
		System.arraycopy(buf,0,dat.buf,0,len);
		LLog.i(T, "Wraper " + byteToHex(dat.buf,dat.len));
		return dat;
	}

	/**
	 * Formats the first len bytes as two uppercase hex digits plus a space each, for logging; a
	 * null buffer gives an empty string.
	 */
	private String byteToHex(final byte buffer[], int len) {
		if(buffer != null){
			StringBuffer bufStr = new StringBuffer();
			for(int i = 0 ; i < len ; i ++) {
				// For a negative byte, %X prints the unsigned value, so -1 appears as FF.
				bufStr.append( String.format("%02X ", buffer[i]) );
			}
			return bufStr.toString();
		}else{
			return "";
		}
	}

	/**
	 * 문자열의 각 문자를 유니코드 이스케이프 표기로 변환
	 * 입력값 : String strTarget - 변환할 문자열
	 * 리턴값 : String 타입의 변환된 문자열
	 */
	public static String encode(String strTarget)
	{
		StringBuffer sbUniCode = new StringBuffer();
	 	for (int i = 0; i < strTarget.length(); i++) {
	 		String strHex = Integer.toHexString(strTarget.charAt(i));
	 		sbUniCode.append("\\u" + (strHex.length()==4?"":"00")+strHex );
	 	}
	 	return sbUniCode.toString();
	}

	/**
	 * Formats each char as at least two uppercase hex digits followed by a space: "AB" becomes "41
	 * 42 ".
	 */
	public static String stringToHex(String asciiStr) {
	    String str = "";
	    char[] ch = asciiStr.toCharArray() ;

	     for(int i = 0 ; i < asciiStr.length() ; i++) {
	            str += (String.format("%02X ", (int)ch[i]));
	     }
	     return str;
	 }

	/**
	 * Splits num into 4 big-endian bytes: 0x12345678 gives 12 34 56 78.
	 */
	public static byte[] intTobyte(int num) {
		byte[] bytes = new byte[4];
		// The mask keeps only the top 8 bits, and the byte cast drops the sign bits that the
		// arithmetic shift brings in.
		bytes[0] = (byte) ( (num & ~0xFFFFFF) >> 24 );
		bytes[1] = (byte) ( (num & 0xFF0000) >> 16 );
		bytes[2] = (byte) ( (num & 0xFF00) >> 8 );
		bytes[3] = (byte) ( (num & 0xFF) );

	    return bytes;
	}

	/**
	 * Parses x as base-16 and returns it as decimal text: "d2" gives "210". Used for the low year
	 * byte in the call/SMS builders.
	 */
	private String getHexToDec(String x) {
        long rtn = Long.parseLong(x , 16);
        return String.valueOf(rtn);
    }

	/**
	 * Parses x as decimal and returns uppercase hex text: "255" gives "FF".
	 */
	private String getDecToHex( String x ) {
        long base = Long.parseLong( x );
        return Long.toHexString( base ).toUpperCase();
    }
}
