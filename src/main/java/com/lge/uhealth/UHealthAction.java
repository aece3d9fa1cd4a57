/*
 * Defines the shared vocabulary for exchanges with an agent service. It holds integer codes for
 * results, transports, protocols, device specifications, roles, sync and registration states and
 * reject reasons, plus the action strings that name each request, result and asynchronous event,
 * and one Parcelable class per payload. Every payload class exposes public mutable fields with
 * defaults and writes them in writeToParcel in a fixed order. Its static CREATOR rebuilds a fresh
 * instance by reading the same values back in that same order. Composite payloads nest other
 * classes from this file, such as UHealthTime, UHealthDevice and UHealthMeasure, through
 * writeParcelable or writeParcelableArray, so their layouts must stay in step as well. No class
 * shares state with another; each instance is a plain value holder owned by whoever built or
 * unmarshalled it.
 */
package com.lge.uhealth;

import android.os.Parcel;
import android.os.Parcelable;

public class UHealthAction {

    /** @brief response state */
    public static final String[] RES_STR = {
        "SUCCESS",       /**< request success  */
        "PENDING",       /**< request pending, result from asynchronous function */
        "FAIL",          /**< request fail */
    };

    /**
     * Result codes go into the res fields of the result and event classes below. Only codes 0 to 2
     * have a text in RES_STR, which is indexed by code, so RES_STR[RES_PENDING] is its second
     * entry. Codes 3 and up have no entry, and indexing RES_STR with them throws
     * ArrayIndexOutOfBoundsException, so they need their own mapping when printed.
     */
    public static final int RES_SUCCESS  = 0;      /**< request success */
    public static final int RES_PENDING  = 1;      /**< request pending, result from asynchronous function */
    public static final int RES_FAIL     = 2;      /**< request fail */
    /**
     * Every code from 2 upward describes a failure variant. A caller testing for success must
     * therefore compare against RES_SUCCESS rather than only against RES_FAIL: a timeout, for
     * example, arrives as 12, not 2, and an equality test with RES_FAIL would miss it.
     */
    public static final int UNENABLED    = 3;      /**< request fail, unenabled */
    public static final int UNSUPPORT    = 4;      /**< request fail, unsupported */
    public static final int UNKNOWN      = 5;      /**< request fail, unknown */

    public static final int UNKNOWN_DATA = 6;      /**< request fail, unknown data */
    public static final int NO_RESOURCE  = 7;      /**< request fail, no resource */
    public static final int NO_DATA      = 8;      /**< request fail, no data */
    public static final int INVALID_PARAM= 9;      /**< request fail, invalid parameter */
    public static final int INVALID_STATE= 10;     /**< request fail, invalid state */
    public static final int INTERNAL_ERR = 11;     /**< request fail, internal error */

    /**
     * Timeout and the three remote-side codes follow the local failures as separate numbers, so
     * one res int is enough to tell a local refusal such as INTERNAL_ERR (11) apart from a remote
     * one such as REMOTE_ERR (13).
     */
    public static final int TIMEOUT      = 12;     /**< request fail, request timeout */
    public static final int REMOTE_ERR   = 13;     /**< request fail, remote side error */
    public static final int REMOTE_DATA_ERR = 14;  /**< request fail, remote side bad data */
    public static final int REMOTE_UNSUPPORT = 15; /**< request fail, remote side unsupported */
    public static final int RES_PAIR_ERR = 16;     /**< request fail, bound another sec */
    public static final int RES_UNSYNCED = 17;     /**< request fail, bound but not synced */
    /**
     * The four in-progress refusals are consecutive, 18 to 21. A range test such as res >= 18 &&
     * res <= 21 catches any of them, and a new busy-state code appended at 22 would fall outside
     * that range unless the test is widened.
     */
    public static final int RES_FAIL_STATE_ALERTING = 18;     /**< request fail, in alerting process */
    public static final int RES_FAIL_STATE_GETTING = 19;     /**< request fail, in getting process */
    public static final int RES_FAIL_STATE_PUTTING = 20;     /**< request fail, in putting process */
    public static final int RES_FAIL_STATE_UPDATING = 21;     /**< request fail, in updating process */

    /** @brief transport type : TRP_* */
    public static final int TRP_NONE             = 0;    /**< unknown transport */
    /**
     * Transport values are sequential enumerations, not bit flags, so a trp field holds exactly
     * one of them. For example, TRP_USB is 4, and OR-ing TRP_BT (1) with TRP_WLAN (2) gives 3,
     * which reads back as TRP_ZIGBEE rather than as both transports.
     */
    public static final int TRP_BT               = 1;    /**< bluetooth transport */
    public static final int TRP_WLAN             = 2;    /**< wlan transport */
    public static final int TRP_ZIGBEE           = 3;    /**< zigbee transport */
    public static final int TRP_USB              = 4;    /**< usb transport */


    /** @brief protocol type : PROT_* */
    public static final int PROT_NONE    = 0;     /**< unknown protocol */
    /**
     * The protocol codes 1, 2, 4 and 8 each occupy a distinct single bit. A value that combines
     * them, such as 3 for UHCP together with IEEE, can therefore still be decoded with bit tests,
     * while PROT_NONE (0) has no bits at all.
     */
    public static final int PROT_UHCP    = 1;     /**< UHCP protocol */
    public static final int PROT_IEEE    = 2;     /**< ISO/IEEE 11073 protocol */
    public static final int PROT_VEND    = 4;     /**< vendor-specified protocol */
    public static final int PROT_ALL     = 8;     /**< support of all protocols */

    /**
     * 17 is 16 plus 1, so a bit test against PROT_UHCP (1) also matches this value. Use an
     * equality comparison when BLE-UHCP must be told apart from plain UHCP.
     */
    public static final int PROT_UHCP_BLE     = 17;     /**< support of BLE-UHCP protocol */

    /** @brief unit type : UNIT_* */
    public static final int UNIT_SI      = 1;     /**< SI system */
    /**
     * These two values, 1 and 2, are numerically the same as UNIT_ST and UNIT_EN in
     * UHealthActionSetProfileInfo, so a unit field set from either pair carries the same number.
     */
    public static final int UNIT_ENG     = 2;     /**< English system */

    /** @brief device specification */
    public static final int DEV_SPEC_NONE  = 0x00000000;   /**< specification none */
    /**
     * The four UHCP specifications are single bits 1, 2, 4 and 8, and DEV_UHCP_ALL (0x0F) is their
     * OR: 1 | 2 | 4 | 8 = 15. A mask test such as (spec & DEV_UHCP_BP) != 0 then checks for one
     * specification inside a combined value.
     */
    public static final int DEV_UHCP_BG    = 0x00000001;   /**< UHCP blood glucose specification */
    public static final int DEV_UHCP_BP    = 0x00000002;   /**< UHCP blood pressure specification */
    public static final int DEV_UHCP_BC    = 0x00000004;   /**< UHCP body composition specification */
    public static final int DEV_UHCP_AM    = 0x00000008;   /**< UHCP activity monitor specification */
    /**
     * 9 is 8 | 1, so it has both the activity monitor bit and the blood glucose bit set. A mask
     * test for DEV_UHCP_BG is true for this value, and only an equality comparison separates it
     * from a combination of those two specifications.
     */
    public static final int DEV_UHCP_AM_BLE = 0x00000009;   /**< UHCP BLE activity monitor specification */
    public static final int DEV_UHCP_ALL   = 0x0000000F;   /**< UHCP all specifications */

    /** @brief device type : DEV_* */
    public static final int DEV_ALL         = -1;          /**< all devices */

    /** @brief device role : DEV_ROLE_* */
    public static final int DEV_ROLE_NONE   = 0;           /**< none role */
    /**
     * Roles are plain sequential values, 0 for none, 1 for manager and 2 for agent. The mode field
     * of the register and sync requests and the role field of UHealthDevice take these values.
     */
    public static final int DEV_ROLE_MGR    = 1;           /**< manager role */
    public static final int DEV_ROLE_AGT    = 2;           /**< agent role */


    /** @brief device data sync state : DEV_SYNC_* */
    public static final int DEV_SYNC_NONE   = 0;           /**< non-synced device */
    /**
     * Sync states feed UHealthDevice.sync, and an untouched device carries DEV_SYNC_NONE (0). The
     * client and server values parallel the DEV_REG_CLIENT and DEV_REG_SERVER numbers 1 and 2.
     */
    public static final int DEV_SYNC_CLIENT = 1;           /**< synced as client */
    public static final int DEV_SYNC_SERVER = 2;           /**< synced as server */

    /** @brief register state : DEV_REG_* */
    public static final int DEV_REG_NONE    = 0;           /**< non-registered device */
    /**
     * Registration states feed UHealthDevice.reg. Any registered device satisfies reg !=
     * DEV_REG_NONE, but a client check has to accept both 1 and 3, and a server check both 2 and
     * 4, because the authorization variants are separate numbers.
     */
    public static final int DEV_REG_CLIENT  = 1;           /**< registered as client */
    public static final int DEV_REG_SERVER  = 2;           /**< registered as server */
    public static final int DEV_REG_CLIENT_AUTH = 3;       /**< registered as client(need authorization) */
    public static final int DEV_REG_SERVER_AUTH = 4;       /**< registered as server(need authorization) */

    /** @brief COMMUNICATION */
    public static final int COMMUNICATION_NONE = 0;
    /**
     * These values fill UHealthActionReqInit.communication, which defaults to COMMUNICATION_NONE,
     * and UHealthActionReqSendResponse.response, which defaults to COMMUNICATION_SEND_ACK.
     */
    public static final int COMMUNICATION_USE_ACK = 1;
    public static final int COMMUNICATION_SEND_ACK = 2;
    public static final int COMMUNICATION_SEND_NACK = 3;

    /** @brief REJECT_REASON */
    public static final int REJECT_REASON_NONE = 0;

    /**
     * Reject reasons fill UHealthActionReqSendResponse.rejectReason, whose default is
     * REJECT_REASON_NONE (0). The values run from 1 to 13 with no gaps.
     */
    public static final int REJECT_REASON_INVALID_PACKET_FORMAT = 1;       /**< invalid member data format */
    public static final int REJECT_REASON_INVALID_SIGNAL = 2;               /**< invalid signal */
    public static final int REJECT_REASON_INVALID_DATA = 3;                 /**< invalid member data */
    public static final int REJECT_REASON_INVALID_STATE = 4;                /**< invalid state */


    public static final int REJECT_REASON_NO_RESOURCE = 5;                  /**< No resource */
    public static final int REJECT_REASON_NO_AVAILABLE_UPDATE = 6;          /**< No available update */
    public static final int REJECT_REASON_NO_AVAILABLE_NETWORK = 7;         /**< No available network */
    public static final int REJECT_REASON_DIFF_USER_AND_UPDATE = 8;         /**< different user between updating and member*/

    /**
     * Reasons 9 to 13 continue the same sequence without a gap. A table indexed by reject reason
     * therefore needs 14 slots, 0 through 13.
     */
    public static final int REJECT_REASON_NEED_TO_FIRMWARE_UPGRADE = 9;     /**< Agent needs a firmware upgrade */
    public static final int REJECT_REASON_NO_AVAILABLE_DATA = 10;           /**< No available data for member */
    public static final int REJECT_REASON_NO_AVAILABLE_UPGRADE = 11;        /**< No available upgrade data */
    public static final int REJECT_REASON_DIFF_USER_AND_DISCONNECT = 12;    /**< different user between disconnected and member*/
    public static final int REJECT_REASON_BT_TIMEOUT = 13;                  /**< bluetooth connection timeout */


    /** @brief String Action Intent : ACTION_EV_* (Asynchronous event) */
    public static final String ACTION_EV_REQ_UPGRADE       = "com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE"; /* UHealthActionEvReqUpgrade */
    /**
     * Every action string shares one common prefix and differs only in its suffix, so two actions
     * match only when the whole string is equal. A new action needs a suffix distinct from all the
     * others in this class.
     */
    public static final String ACTION_EV_GET_DEV_LIST      = "com.lge.uhealth.FITNESSBAND.EV_GET_DEV_LIST";        /* UHealthActionEvGetDevList */
    public static final String ACTION_EV_GET_RES           = "com.lge.uhealth.FITNESSBAND.EV_GET_RES";          /* UHealthActionEvGetRes */
    public static final String ACTION_EV_PUT_RES           = "com.lge.uhealth.FITNESSBAND.EV_PUT_RES";          /* UHealthActionEvPutRes */
    public static final String ACTION_EV_ALERT             = "com.lge.uhealth.FITNESSBAND.EV_ALERT";            /* UHealthActionEvAlert */
    public static final String ACTION_EV_ALERT_RES         = "com.lge.uhealth.FITNESSBAND.EV_ALERT_RES";        /* UHealthActionEvAlertRes */

    public static final String ACTION_EV_MEASURE_REAL_START= "com.lge.uhealth.FITNESSBAND.EV_MEASURE_REAL_START";
    public static final String ACTION_EV_MEASURE_LATEST    = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST";       /* UHealthActionEvMeasureLatest */
    public static final String ACTION_EV_MEASURE_ACCUM     = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM";    /* UHealthActionEvMeasureAccum */
    public static final String ACTION_EV_MEASURE_ACCUM_LAST= "com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST";       /* UHealthActionEvMeasureAccumLast */
    public static final String ACTION_EV_MEASURE_REAL_END= "com.lge.uhealth.FITNESSBAND.EV_MEASURE_REAL_END";
    public static final String ACTION_EV_CONNECT_DEV       = "com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV";      /* UHealthActionEvConnectDev */
    public static final String ACTION_EV_DISCONNECT_DEV    = "com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV";   /* UHealthActionEvDisconnectDev */
    public static final String ACTION_EV_SYNC_DEV          = "com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV";         /* UHealthActionEvSyncDev */
    public static final String ACTION_EV_SYNC_DEV_STOP     = "com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP";    /* UHealthActionEvSyncDevStop */
    public static final String ACTION_EV_BATTERY           = "com.lge.uhealth.FITNESSBAND.EV_BATTERY";
    public static final String ACTION_EV_AUTH              = "com.lge.uhealth.FITNESSBAND.EV_AUTH";          /* UHealthActionEvAuth */

    /** @brief String Action Intent : ACTION_REQ_* ACTION_RES_* Request and Result */
    public static final String ACTION_REQ_INIT             = "com.lge.uhealth.FITNESSBAND.REQ_INIT";            /* UHealthActionReqInit */
    /**
     * Requests and their results come in pairs whose suffixes match after REQ_ and RES_. The
     * result classes carry their outcome in a res int drawn from the result codes above.
     */
    public static final String ACTION_RES_INIT             = "com.lge.uhealth.FITNESSBAND.RES_INIT";            /* UHealthActionResInit */
    public static final String ACTION_REQ_DEINIT           = "com.lge.uhealth.FITNESSBAND.REQ_DEINIT";          /* null */
    public static final String ACTION_RES_DEINIT           = "com.lge.uhealth.FITNESSBAND.RES_DEINIT";          /* UHealthActionResDeinit */
    public static final String ACTION_REQ_DISABLE_TRP      = "com.lge.uhealth.FITNESSBAND.REQ_DISABLE_TRP";     /* UHealthActionReqDisableTrp */
    public static final String ACTION_RES_DISABLE_TRP      = "com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP";     /* UHealthActionResDisableTrp */
    public static final String ACTION_REQ_ENABLE_TRP       = "com.lge.uhealth.FITNESSBAND.REQ_ENABLE_TRP";      /* UHealthActionReqEnableTrp */
    public static final String ACTION_RES_ENABLE_TRP       = "com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP";      /* UHealthActionResEnableTrp */
    public static final String ACTION_REQ_GET              = "com.lge.uhealth.FITNESSBAND.REQ_GET";             /* UHealthActionReqGet */
    public static final String ACTION_RES_GET              = "com.lge.uhealth.FITNESSBAND.RES_GET";             /* UHealthActionResGet */
    public static final String ACTION_REQ_PUT              = "com.lge.uhealth.FITNESSBAND.REQ_PUT";             /* UHealthActionReqPut */
    public static final String ACTION_RES_PUT              = "com.lge.uhealth.FITNESSBAND.RES_PUT";             /* UHealthActionResPut */
    public static final String ACTION_REQ_ALERT            = "com.lge.uhealth.FITNESSBAND.REQ_ALERT";           /* UHealthActionReqAlert */
    public static final String ACTION_RES_ALERT            = "com.lge.uhealth.FITNESSBAND.RES_ALERT";           /* UHealthActionResAlert */

    /**
     * The profile-setting action has no REQ_ prefix, but its result action follows the RES_
     * naming. Its payload is the fixed-size UHealthActionSetProfileInfo defined near the end of
     * this class.
     */
    public static final String ACTION_SET_PROFILE_INFO = "com.lge.uhealth.FITNESSBAND.SET_PROFILE_INFO";    /* UHealthActionSetProfileInfo */
    public static final String ACTION_RES_SET_PROFILE_INFO = "com.lge.uhealth.FITNESSBAND.RES_SET_PROFILE_INFO";
    /**
     * The result class UHealthActionResSetPsnInfo, defined below, carries only a res code for this
     * pair.
     */
    public static final String ACTION_SET_PSN_INFO = "com.lge.uhealth.FITNESSBAND.SET_PSN_INFO";
    public static final String ACTION_RES_SET_PSN_INFO = "com.lge.uhealth.FITNESSBAND.RES_SET_PSN_INFO";


    /**
     * Discovery has separate start and stop actions, each with its own request and result payload
     * class; the stop request carries only a transport.
     */
    public static final String ACTION_REQ_DISCOVER_DEV     = "com.lge.uhealth.FITNESSBAND.REQ_DISCOVER_DEV";    /* UHealthActionReqDiscoverDev */
    public static final String ACTION_REQ_DISCOVER_DEV_STOP= "com.lge.uhealth.FITNESSBAND.REQ_DISCOVER_DEV_STOP"; /* UHealthActionReqDiscoverDevStop */
    public static final String ACTION_RES_DISCOVER_DEV     = "com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV";    /* UHealthActionResDiscoverDev */
    public static final String ACTION_RES_DISCOVER_DEV_STOP= "com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP"; /* UHealthActionResDiscoverDevStop */

    /**
     * The request payload for this action is UHealthActionReqDevList, carrying only trp. Its
     * result class holds only res, while UHealthActionEvGetDevList is the class in this file that
     * carries a UHealthDevice array.
     */
    public static final String ACTION_REQ_GET_DEV_LIST     = "com.lge.uhealth.FITNESSBAND.REQ_GET_DEV_LIST";    /* UHealthActionReqDevList */
    public static final String ACTION_RES_GET_DEV_LIST     = "com.lge.uhealth.FITNESSBAND.RES_GET_DEV_LIST";    /* UHealthActionResGetDevList */

    /**
     * Upgrade traffic uses four actions. The event payload UHealthActionEvReqUpgrade holds the
     * five ints devType, firmType, firmVers, pageNum and reqDatType, and the request payload
     * UHealthActionReqUpgrade carries those same five ints plus dataLen and data.
     */
    public static final String ACTION_EV_UPGRADE_RES = "com.lge.uhealth.FITNESSBAND.EV_UPGRADE_RES";    /* UHealthActionEvUpgradeRes */
    public static final String ACTION_REQ_UPGRADE = "com.lge.uhealth.FITNESSBAND.REQ_UPGRADE";    /* UHealthActionReqUpgrade */
    public static final String ACTION_RES_UPGRADE = "com.lge.uhealth.FITNESSBAND.RES_UPGRADE";    /* UHealthActionResUpgrade */

    /**
     * The payload for this request is UHealthActionReqSendResponse, which carries a
     * COMMUNICATION_* value and a REJECT_REASON_* value. The result is
     * UHealthActionResSendResponse.
     */
    public static final String ACTION_REQ_SEND_RESPONSE  = "com.lge.uhealth.FITNESSBAND.REQ_SEND_RESPONSE";
    public static final String ACTION_RES_SEND_RESPONSE  = "com.lge.uhealth.FITNESSBAND.RES_SEND_RESPONSE";

    /**
     * Register and register-stop each have a request and a result action. The register request and
     * the sync request share the same seven-field payload layout.
     */
    public static final String ACTION_REQ_REGISTER_DEV     = "com.lge.uhealth.FITNESSBAND.REQ_REGISTER_DEV";    /* UHealthActionReqRegisterDev */
    public static final String ACTION_REQ_REGISTER_DEV_STOP = "com.lge.uhealth.FITNESSBAND.REQ_REGISTER_DEV_STOP";    /* UHealthActionReqRegisterDevStop */
    public static final String ACTION_REQ_PAIR     = "com.lge.uhealth.FITNESSBAND.REQ_PAIR";
    public static final String ACTION_RES_REGISTER_DEV     = "com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV";    /* UHealthActionResRegisterDev */
    public static final String ACTION_RES_REGISTER_DEV_STOP = "com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV_STOP";
    public static final String ACTION_REQ_UNREGISTER_DEV   = "com.lge.uhealth.FITNESSBAND.REQ_UNREGISTER_DEV";    /* UHealthActionReqUnRegisterDev */
    public static final String ACTION_RES_UNREGISTER_DEV   = "com.lge.uhealth.FITNESSBAND.RES_UNREGISTER_DEV";    /* UHealthActionResUnRegisterDev */

    /**
     * Sync start and stop mirror the register actions. The stop request carries only name, addr
     * and uuid, and the start result carries only res.
     */
    public static final String ACTION_REQ_SYNC_DEV          = "com.lge.uhealth.FITNESSBAND.REQ_SYNC_DEV";    /* UHealthActionReqSyncDev */
    public static final String ACTION_REQ_SYNC_DEV_STOP     = "com.lge.uhealth.FITNESSBAND.REQ_SYNC_DEV_STOP";    /* UHealthActionReqSyncDevStop */
    public static final String ACTION_REQ_PAIRING_DEV     = "com.lge.uhealth.FITNESSBAND.REQ_PAIRING_DEV";
    public static final String ACTION_RES_SYNC_DEV          = "com.lge.uhealth.FITNESSBAND.RES_SYNC_DEV";    /* UHealthActionResSyncDev */
    public static final String ACTION_RES_SYNC_DEV_STOP     = "com.lge.uhealth.FITNESSBAND.RES_SYNC_DEV_STOP";    /* UHealthActionResSyncDevStop */
    public static final String ACTION_REQ_UNPAIRING_DEV = "com.lge.uhealth.FITNESSBAND.REQ_UNPAIRING_DEV";

    /**
     * The accumulated-measurement request sends an id and a spec. Its result returns the same id
     * alongside an array of UHealthMeasure.
     */
    public static final String ACTION_REQ_GET_MEASURE_ACCUM     = "com.lge.uhealth.FITNESSBAND.REQ_GET_MEASURE_ACCUM";    /* UHealthActionReqGetMsrAccum */
    public static final String ACTION_RES_GET_MEASURE_ACCUM     = "com.lge.uhealth.FITNESSBAND.RES_GET_MEASURE_ACCUM";    /* UHealthActionResGetMsrAccum */

    /**
    *@brief request class, to be sended to agent service
    */
    public static class UHealthActionReqInit implements Parcelable {

        /**Protocol (support protocol)*/
        public int prot = PROT_NONE;

        /**communication method**/
        public int communication = COMMUNICATION_NONE;

        /**
        *@brief constructor of UHealthActionReqInit
        */
        public UHealthActionReqInit() {}

        /**
         * Returns zero, meaning the flattened form holds no file descriptors. Every class in this
         * file returns zero here, since all fields written are ints, doubles, strings, byte or int
         * arrays, or nested Parcelables from this file.
         */
        @Override
        public int describeContents() { return 0; }

        /**
         * Writes prot and then communication as two 4-byte ints. A Parcel stores no field names,
         * so createFromParcel must read them in exactly this order; swapping either side would
         * silently exchange the two values instead of failing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(prot);
            dest.writeInt(communication);
        }

        /**
         * Android's Parcel finds this field by its exact name CREATOR through reflection when it
         * unmarshals the class, so it must stay public, static and named CREATOR. The same holds
         * for the CREATOR in each class below.
         */
        public static final Parcelable.Creator<UHealthActionReqInit> CREATOR  =
            new Parcelable.Creator<UHealthActionReqInit>() {
                public UHealthActionReqInit createFromParcel(Parcel in)
                {
                    // Starts from a default-constructed object. Any field that this creator did
                    // not read back would keep its declared default, such as PROT_NONE, instead of
                    // the sender's value.
                    UHealthActionReqInit f = new UHealthActionReqInit();

                    f.prot = in.readInt();
                    f.communication = in.readInt();
                    return f;
                }

                // Parcel calls this when it reads an array of this type. It must return an array
                // of exactly size slots, all null, which Parcel then fills one element at a time.
                public UHealthActionReqInit[] newArray(int size) {
                    return new UHealthActionReqInit[size];
                }
            };
    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResInit implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResInit
        */
        public UHealthActionResInit() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole payload is one int, the outcome code. RES_SUCCESS (0) means done,
            // RES_PENDING (1) means the outcome will arrive later, and any value of 2 or more is
            // one of the failure codes.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResInit> CREATOR  =
            new Parcelable.Creator<UHealthActionResInit>() {
                public UHealthActionResInit createFromParcel(Parcel in)
                {
                    UHealthActionResInit f = new UHealthActionResInit();

                    // Reads the single int written above, advancing the parcel by 4 bytes; nothing
                    // else is consumed.
                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResInit[] newArray(int size) {
                    return new UHealthActionResInit[size];
                }
            };
    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResDeinit implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResDeinit
        */
        public UHealthActionResDeinit() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same one-int layout as UHealthActionResInit. Only the outcome code travels, 4 bytes
            // per parcel.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResDeinit> CREATOR  =
            new Parcelable.Creator<UHealthActionResDeinit>() {
                public UHealthActionResDeinit createFromParcel(Parcel in)
                {
                    UHealthActionResDeinit f = new UHealthActionResDeinit();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResDeinit[] newArray(int size) {
                    return new UHealthActionResDeinit[size];
                }
            };
    }

    /**
    *@brief request class, to be sended to agent service to disable transport
    */
    public static class UHealthActionReqDisableTrp implements Parcelable {

        /**Transport*/
        public int trp = TRP_NONE;

        /**
        *@brief constructor of UHealthActionReqDisableTrp
        */
        public UHealthActionReqDisableTrp() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the transport travels. trp takes one TRP_* value such as TRP_BT (1), and an
            // untouched instance sends TRP_NONE (0).
            dest.writeInt(trp);
        }

        public static final Parcelable.Creator<UHealthActionReqDisableTrp> CREATOR  =
            new Parcelable.Creator<UHealthActionReqDisableTrp>() {
                public UHealthActionReqDisableTrp createFromParcel(Parcel in)
                {
                    UHealthActionReqDisableTrp f = new UHealthActionReqDisableTrp();

                    // Reads the single transport int back; TRP_NONE results only if the sender
                    // sent 0.
                    f.trp = in.readInt();

                    return f;
                }

                public UHealthActionReqDisableTrp[] newArray(int size) {
                    return new UHealthActionReqDisableTrp[size];
                }
            };
    }

    /**
    *@brief result class for disable transport request
    */
    public static class UHealthActionResDisableTrp implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Transport type*/
        public int trp = TRP_NONE;

        /**
        *@brief constructor of UHealthActionResDisableTrp
        */
        public UHealthActionResDisableTrp() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes res before trp, so the reader takes the outcome first and the transport
            // second. Sending trp back with res means one result object states both which
            // transport was concerned and how the request ended.
            dest.writeInt(res);
            dest.writeInt(trp);
        }

        public static final Parcelable.Creator<UHealthActionResDisableTrp> CREATOR  =
            new Parcelable.Creator<UHealthActionResDisableTrp>() {
                public UHealthActionResDisableTrp createFromParcel(Parcel in)
                {
                    UHealthActionResDisableTrp f = new UHealthActionResDisableTrp();

                    f.res = in.readInt();
                    // Order must mirror writeToParcel: res, then trp.
                    f.trp = in.readInt();

                    return f;
                }

                public UHealthActionResDisableTrp[] newArray(int size) {
                    return new UHealthActionResDisableTrp[size];
                }
            };
    }

    /**
    *@brief request class, to be sended to agent service to enable transport
    */
    public static class UHealthActionReqEnableTrp implements Parcelable {
        /**Transport*/
        public int trp = TRP_NONE;
        /**Action to bind service (if required) */
        public String svc_name="";
        /**
        *@brief constructor of UHealthActionReqEnableTrp.
        */
        public UHealthActionReqEnableTrp() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(trp);
            // svc_name goes out as a string after trp. If a caller sets it to null, writeString
            // records a null marker, and the reader gets null back rather than the empty default.
            dest.writeString(svc_name);
        }

        public static final Parcelable.Creator<UHealthActionReqEnableTrp> CREATOR  =
            new Parcelable.Creator<UHealthActionReqEnableTrp>() {
                public UHealthActionReqEnableTrp createFromParcel(Parcel in)
                {
                    UHealthActionReqEnableTrp f = new UHealthActionReqEnableTrp();

                    f.trp = in.readInt();
                    // readString returns null for a null marker, so after unmarshalling svc_name
                    // may be null even though a fresh instance starts with an empty string.
                    f.svc_name = in.readString();

                    return f;
                }

                public UHealthActionReqEnableTrp[] newArray(int size) {
                    return new UHealthActionReqEnableTrp[size];
                }
            };
    }

    /**
    *@brief result class for enable transport
    */
    public static class UHealthActionResEnableTrp implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Transport*/
        public int trp = TRP_NONE;
        /**Protocol (support protocol)*/
        public int prot = PROT_NONE;
        /**get bind service name*/
        public String svc_name="";

        /**
        *@brief constructor of UHealthActionResEnableTrp
        */
        public UHealthActionResEnableTrp() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Four values are written in the order res, trp, prot, svc_name. prot uses the PROT_*
            // codes, and svc_name can be null if the sender set it so.
            dest.writeInt(res);
            dest.writeInt(trp);
            dest.writeInt(prot);
            dest.writeString(svc_name);
        }

        public static final Parcelable.Creator<UHealthActionResEnableTrp> CREATOR  =
            new Parcelable.Creator<UHealthActionResEnableTrp>() {
                public UHealthActionResEnableTrp createFromParcel(Parcel in)
                {
                    UHealthActionResEnableTrp f = new UHealthActionResEnableTrp();

                    f.res = in.readInt();
                    f.trp = in.readInt();
                    f.prot = in.readInt();
                    // The string is read last because it was written last; reading it before prot
                    // would misinterpret the int and string data that follow.
                    f.svc_name = in.readString();

                    return f;
                }

                public UHealthActionResEnableTrp[] newArray(int size) {
                    return new UHealthActionResEnableTrp[size];
                }
            };
    }

    /**
    *@brief data structure to present device time
    */
    public static class UHealthTime  implements Parcelable {
         /**Year*/
        public int year    = 0;
        /**Month*/
        public int mon     = 0;
        /**Day*/
        public int day     = 0;
        /**Hour*/
        public int hour    = 0;
        /**Minute*/
        public int min     = 0;
        /**Second*/
        public int sec     = 0;

        /**
        *@brief constructor of UHealthTime
        */
        public UHealthTime () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            // Writes six ints, 24 bytes, in the order year, mon, day, hour, min, sec. Neither side
            // checks ranges, so a value such as mon = 0, which a fresh instance carries,
            // round-trips unchanged.
            dest.writeInt(year);
            dest.writeInt(mon);
            dest.writeInt(day);
            dest.writeInt(hour);
            dest.writeInt(min);
            dest.writeInt(sec);
        }

        public static final Parcelable.Creator<UHealthTime> CREATOR  =
            new Parcelable.Creator<UHealthTime>() {
                public UHealthTime createFromParcel(Parcel in)
                {
                    // Every field is overwritten from the parcel, so the zero defaults matter only
                    // for instances built by callers, not for unmarshalled ones.
                    UHealthTime f = new UHealthTime();

                    f.year = in.readInt();
                    f.mon  = in.readInt();
                    f.day  = in.readInt();
                    f.hour = in.readInt();
                    f.min  = in.readInt();
                    f.sec  = in.readInt();

                    return f;
                }

                public UHealthTime[] newArray(int size) {
                    return new UHealthTime[size];
                }
            };
    }

    /**
    *@brief data structure to hold the device information
    */
    public static class UHealthDevice implements Parcelable {
        /**name of device (marketing name)*/
        public String name = "";
        /**address*/
        public String addr = "";
        /**manufacturer*/
        public String man = "";
        /**model*/
        public String mod = "";
        /**system version*/
        public String sys = "";
        /**serial number*/
        public String srl = "";
        /**Unique identification*/
        public String uuid = "";
        /**Device ID*/
        public int id = 0;
        /**Sync state, DEV_SYNC_*/
        public int sync = DEV_SYNC_NONE;
        /**Transport*/
        public int trp = TRP_NONE;
        /**Protocol*/
        public int prot =PROT_NONE;
        /**Security state, security information*/
        public String sec = "";
        /**Registration state, DEV_REG_*/
        public int reg = DEV_REG_NONE;
        /**Specification type*/
        public int spec = DEV_SPEC_NONE;
        /**Device role (agent/manager), DEV_ROLE_** */
        public int role = DEV_ROLE_NONE;


        /**
        *@brief constructor of UHealthDevice
        */
        public UHealthDevice () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The write order mixes types: seven strings, then four ints (id, sync, trp, prot),
            // then the string sec, then three ints (reg, spec, role). The reader must follow this
            // exact interleaving, because readString and readInt consume differently sized data,
            // and one mismatch shifts every later field.
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(man);
            dest.writeString(mod);
            dest.writeString(sys);
            dest.writeString(srl);
            dest.writeString(uuid);
            dest.writeInt(id);
            dest.writeInt(sync);
            dest.writeInt(trp);
            dest.writeInt(prot);
            dest.writeString(sec);
            dest.writeInt(reg);
            dest.writeInt(spec);
            dest.writeInt(role);
        }

        public static final Parcelable.Creator<UHealthDevice> CREATOR  =
            new Parcelable.Creator<UHealthDevice>() {
                public UHealthDevice createFromParcel(Parcel in)
                {
                    // A new object is filled field by field. readString yields null for any string
                    // the sender wrote as null, replacing the empty-string defaults.
                    UHealthDevice f = new UHealthDevice();

                    f.name = in.readString();
                    f.addr = in.readString();
                    f.man  = in.readString();
                    f.mod  = in.readString();
                    f.sys  = in.readString();
                    f.srl  = in.readString();
                    f.uuid = in.readString();
                    // These four ints, and the three read after sec, line up with the int writes
                    // in writeToParcel. A new field must be written and read at the same position
                    // on both sides.
                    f.id   = in.readInt();
                    f.sync = in.readInt();
                    f.trp  = in.readInt();
                    f.prot = in.readInt();
                    f.sec  = in.readString();
                    f.reg  = in.readInt();
                    f.spec = in.readInt();
                    f.role = in.readInt();

                    return f;
                }

                public UHealthDevice[] newArray(int size) {
                    return new UHealthDevice[size];
                }
            };
    }

    /**
    *@brief data structure to hold one activity pattern block of AM data
    */
    public static class UHealthMeasureAMBlock implements Parcelable{
        /**Activity pattern type:AM_*. */
        public int ptn     = AM_NONE;
        /** Calorie of AM pattern.*/
        public int cal     = 0;
        /**Step count of AM pattern. */
        public int step    = 0;
        /**Distance of AM pattern.*/
        public double dist = 0;
        /**Duration time of AM pattern*/
        public int dur     = 0;

        /**
         * Pattern codes are not contiguous: 0 to 5 are assigned and idle jumps to 10. A lookup
         * table indexed by ptn needs 11 slots, while a switch on ptn simply leaves 6 to 9
         * unhandled.
         */
        public static final int AM_NONE  = 0;          /**< None   */
        public static final int AM_WALK  = 1;          /**< Walk   */
        public static final int AM_RUN   = 2;          /**< Run    */
        public static final int AM_BIKE  = 3;          /**< Bike   */
        public static final int AM_ADL   = 4;          /**< ADL(Activities of daily living)   */
        public static final int AM_CLIMB = 5;          /**< Climb */
        public static final int AM_IDLE  = 10;          /**< Idle */


        /**
        *@brief constructor of UHealthMeasureAMBlock
        */
        public UHealthMeasureAMBlock () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            // Writes three ints (ptn, cal, step), then dist as an 8-byte double, then dur as an
            // int, 24 bytes in all. Reading dist with readInt would leave every later field
            // misaligned.
            dest.writeInt(ptn);
            dest.writeInt(cal);
            dest.writeInt(step);
            dest.writeDouble(dist);
            dest.writeInt(dur);
        }

        public static final Parcelable.Creator<UHealthMeasureAMBlock> CREATOR  =
            new Parcelable.Creator<UHealthMeasureAMBlock>() {
                public UHealthMeasureAMBlock createFromParcel(Parcel in)
                {
                    UHealthMeasureAMBlock f = new UHealthMeasureAMBlock();

                    f.ptn  = in.readInt();
                    f.cal  = in.readInt();
                    f.step = in.readInt();
                    // dist must be read with readDouble at this exact position to match
                    // writeDouble above.
                    f.dist = in.readDouble();
                    f.dur  = in.readInt();

                    return f;
                }

                public UHealthMeasureAMBlock[] newArray(int size) {
                    return new UHealthMeasureAMBlock[size];
                }
            };
    }

    /**
    *@brief data structure to hold the device AM data
    */
    public static class UHealthMeasureAM implements Parcelable{
        /**Activity monitor data type:AM_DAT_TYPE_* */
        public int type             = AM_DAT_TYPE_NONE;
        /**Calorie*/
        public int cal              = 0;
        /**Step count*/
        public int step             = 0;
        /**Distance*/
        public double dist          = 0;
        /**Running duration*/
        public int dur              = 0;
        /**UHealthMeasureAMBlock count*/
        public int ptn_block_cnt   = 0;
        /**UHealthMeasureAMBlock*/
        public UHealthMeasureAMBlock[] ptn_block = null;

        /**
         * These type codes describe the whole record, separately from the per-block ptn codes of
         * UHealthMeasureAMBlock. An untouched record has type AM_DAT_TYPE_NONE (0).
         */
        public static final int AM_DAT_TYPE_NONE    = 0;  /**< None    */
        public static final int AM_DAT_TYPE_LIFE    = 1;  /**< Life    */
        public static final int AM_DAT_TYPE_WORKOUT = 2;  /**< WorkOut */


        /**
        *@brief constructor of UHealthMeasureAM
        */
        public UHealthMeasureAM () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            // The five summary values come first, then the block count, then that many blocks.
            // ptn_block must hold at least ptn_block_cnt entries whenever the count is positive,
            // because the loop indexes it by count. A count of 0 writes no blocks even if the
            // array has some.
            dest.writeInt(type);
            dest.writeInt(cal);
            dest.writeInt(step);
            dest.writeDouble(dist);
            dest.writeInt(dur);
            dest.writeInt(ptn_block_cnt);

            // Each block goes through writeParcelable, which writes the class name before the
            // block's own 24 bytes. A null slot is written as a null marker and read back as null.
            for (int i=0; i < ptn_block_cnt; i++){
                dest.writeParcelable(ptn_block[i], 0);
            }
        }

        public static final Parcelable.Creator<UHealthMeasureAM> CREATOR =
            new Parcelable.Creator<UHealthMeasureAM>() {
                public UHealthMeasureAM createFromParcel(Parcel in)
                {
                    UHealthMeasureAM f = new UHealthMeasureAM();

                    f.type      = in.readInt();
                    f.cal       = in.readInt();
                    f.step      = in.readInt();
                    f.dist      = in.readDouble();
                    f.dur       = in.readInt();
                    f.ptn_block_cnt = in.readInt();

                    // The array is sized from the count just read, so after a round trip ptn_block
                    // is an empty array rather than null when the count is 0, unlike a fresh
                    // instance. A negative count from damaged data makes this allocation throw
                    // NegativeArraySizeException.
                    f.ptn_block = new UHealthMeasureAMBlock[f.ptn_block_cnt];
                    for (int i=0; i < f.ptn_block_cnt; i++){
                        // The class loader of UHealthMeasureAMBlock lets Parcel resolve the class
                        // name written by writeParcelable and call that class's CREATOR; the cast
                        // then turns the result back into a block.
                        f.ptn_block[i] = (UHealthMeasureAMBlock) in.readParcelable(UHealthMeasureAMBlock.class.getClassLoader());
                    }

                    return f;
                }

                public UHealthMeasureAM[] newArray(int size) {
                    return new UHealthMeasureAM[size];
                }
            };
    }


    /**
    *@brief data structure to hold the device REQ data
    */
    public static class UHealthMeasureREQ implements Parcelable{
        /**Field ID*/
        public int fieldId        = 0;
        /**Requested Data Length*/
        public int requestedLen  = 0;
        /**Requested Data*/
        public byte[] requestedData = null;

        /**
        *@brief constructor of UHealthMeasureREQ
        */
        public UHealthMeasureREQ () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            // requestedLen and requestedData are written independently. writeByteArray adds its
            // own length prefix, and nothing here checks requestedLen against
            // requestedData.length, so a sender that sets 5 with a 3-byte array delivers 5 and 3
            // as given.
            dest.writeInt(fieldId);
            dest.writeInt(requestedLen);
            dest.writeByteArray(requestedData);

        }

        public static final Parcelable.Creator<UHealthMeasureREQ> CREATOR  =
            new Parcelable.Creator<UHealthMeasureREQ>() {
                public UHealthMeasureREQ createFromParcel(Parcel in)
                {
                    UHealthMeasureREQ f = new UHealthMeasureREQ();
                    f.fieldId        = in.readInt();
                    f.requestedLen  = in.readInt();
                    // createByteArray allocates a new array from the length prefix. A null array
                    // written by the sender comes back as null, not as an empty array.
                    f.requestedData = in.createByteArray();

                    return f;
                }

                public UHealthMeasureREQ[] newArray(int size) {
                    return new UHealthMeasureREQ[size];
                }
            };
    }

    /**
    *@brief data structure to hold measurement, the data is measured by device
    */
    public static class UHealthMeasure implements Parcelable{
        /**Measurement time*/
        public UHealthTime time = new UHealthTime();
        /**Measured type: MSR_* */
        public int msr_type               = MSR_NONE;
        /**Measured data type: DAT_* */
        public int dat_type               = DAT_NONE;
        /** Numeric type device spec UHCP ,IEEE   */
        public int spec                   = DEV_SPEC_NONE;
        /**Measured value for Activity Monitor data type: UHealthMeasureAM*/
        public UHealthMeasureAM am        = new UHealthMeasureAM();
        /**Measured value for Request data type: UHealthMeasureREQ*/
        public UHealthMeasureREQ req      = new UHealthMeasureREQ();


        /**No measurement*/
        public static final int MSR_NONE        = 0;
        /**Measurement for current value*/
        public static final int MSR_LATEST      = 1;
        /**Measurement for accumulative value*/
        public static final int MSR_ACCUM       = 2;
        /**Measurement for last accumulative value*/
        public static final int MSR_ACCUM_LAST  = 3;
        /**Measurement for real time value*/
        public static final int MSR_REAL        = 4;

        /**No measurement*/
        public static final int DAT_NONE        = 0;
        /**Blood glucose measurement value*/
        public static final int DAT_BG          = 1;
        /**Blood pressure measurement value*/
        public static final int DAT_BP          = 2;
        /**body composition measurement value*/
        public static final int DAT_BC          = 3;
        /**Activity monitor measurement value*/
        public static final int DAT_AM          = 4;
        /**Heart rate measurement value*/
        public static final int DAT_HR          = 5;
        /**GPS sensor measure value*/
        public static final int DAT_GPS         = 6;
        /**Request data type*/
        public static final int DAT_REQ         = 8;

        /**
        *@brief constructor of UHealthMeasure
        */
        public UHealthMeasure () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            // time, am and req are all written on every call regardless of dat_type. The parcel
            // therefore carries an activity block and a request block even for, say, a DAT_BP
            // reading, and each nested writeParcelable embeds the class name so the reader can
            // find its CREATOR.
            dest.writeParcelable(time, 0);
            dest.writeInt(msr_type);
            dest.writeInt(dat_type);
            dest.writeInt(spec);
            dest.writeParcelable(am, 0);
            dest.writeParcelable(req, 0);
        }

        public static final Parcelable.Creator<UHealthMeasure> CREATOR =
            new Parcelable.Creator<UHealthMeasure>() {
                public UHealthMeasure createFromParcel(Parcel in)
                {
                    UHealthMeasure f = new UHealthMeasure();

                    // If the sender set time to null, readParcelable returns null here and
                    // overwrites the default UHealthTime. A received measurement has a non-null
                    // time only when the sender supplied one.
                    f.time      = (UHealthTime) in.readParcelable(UHealthTime.class.getClassLoader());
                    f.msr_type  = in.readInt();
                    f.dat_type  = in.readInt();
                    f.spec      = in.readInt();
                    // am and req are read after spec, in the order they were written. Either can
                    // come back null if the sender nulled it, replacing the default instances.
                    f.am        = (UHealthMeasureAM) in.readParcelable(UHealthMeasureAM.class.getClassLoader());
                    f.req      = (UHealthMeasureREQ) in.readParcelable(UHealthMeasureREQ.class.getClassLoader());

                    return f;
                }

                public UHealthMeasure[] newArray(int size) {
                    return new UHealthMeasure[size];
                }
            };
    }

    /**
    *@brief request class, to be sended to agent service
    */
    public static class UHealthActionReqGetMsrAccum implements Parcelable {

        /**Device id and specification*/
        public int id = 0;
        /**
         * spec takes a value from the device specification codes, for example DEV_UHCP_AM (8).
         * Both ints start at 0 and are written in declaration order, id first.
         */
        public int spec = 0;

        /**
        *@brief constructor of UHealthActionReqGetMsrAccum
        */
        public UHealthActionReqGetMsrAccum() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(spec);
        }

        public static final Parcelable.Creator<UHealthActionReqGetMsrAccum> CREATOR  =
            new Parcelable.Creator<UHealthActionReqGetMsrAccum>() {
                public UHealthActionReqGetMsrAccum createFromParcel(Parcel in)
                {
                    UHealthActionReqGetMsrAccum f = new UHealthActionReqGetMsrAccum();

                    // id is read before spec, mirroring the write order.
                    f.id = in.readInt();
                    f.spec = in.readInt();

                    return f;
                }

                public UHealthActionReqGetMsrAccum[] newArray(int size) {
                    return new UHealthActionReqGetMsrAccum[size];
                }
            };
    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResGetMsrAccum implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**device id*/
        public int id = 0;
        /**measurement*/
        public UHealthMeasure[] msr;

        /**
        *@brief constructor of UHealthActionResGetMsrAccum
        */
        public UHealthActionResGetMsrAccum() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(res);
            dest.writeInt(id);
            // msr has no initializer, so an unset result sends a null array. Otherwise
            // writeParcelableArray writes the element count followed by each element with its
            // class name.
            dest.writeParcelableArray(msr, 0);
        }

        public static final Parcelable.Creator<UHealthActionResGetMsrAccum> CREATOR  =
            new Parcelable.Creator<UHealthActionResGetMsrAccum>() {
                public UHealthActionResGetMsrAccum createFromParcel(Parcel in)
                {
                    UHealthActionResGetMsrAccum f = new UHealthActionResGetMsrAccum();

                    f.res = in.readInt();
                    f.id = in.readInt();

                    Parcelable[] p = in.readParcelableArray(UHealthMeasure.class.getClassLoader());
                    // a null array was written when msr was unset
                    if (p != null) {
                        // The copy loop is needed because readParcelableArray returns a
                        // Parcelable[] whose runtime type is not UHealthMeasure[], so casting the
                        // array itself would throw ClassCastException. Each element is cast
                        // individually instead, and a zero-length array yields a zero-length msr.
                        f.msr = new UHealthMeasure[p.length];
                        for (int i = 0; i < p.length; i++) {
                            f.msr[i] = (UHealthMeasure)p[i];
                        }
                    }

                    return f;
                }

                public UHealthActionResGetMsrAccum[] newArray(int size) {
                    return new UHealthActionResGetMsrAccum[size];
                }
            };
    }


    /**
    *@brief device list request class, to be sended to agent service
    */
    public static class UHealthActionReqDevList implements Parcelable {
        /**Transport*/
        public int trp = TRP_NONE;

        /**
        *@brief constructor of UHealthActionReqDevList
        */
        public UHealthActionReqDevList() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the transport filter travels. It is one TRP_* value, and TRP_NONE (0) when
            // untouched.
            dest.writeInt(trp);
        }

        public static final Parcelable.Creator<UHealthActionReqDevList> CREATOR  =
            new Parcelable.Creator<UHealthActionReqDevList>() {
                public UHealthActionReqDevList createFromParcel(Parcel in)
                {
                    UHealthActionReqDevList f = new UHealthActionReqDevList();

                    f.trp = in.readInt();

                    return f;
                }

                public UHealthActionReqDevList[] newArray(int size) {
                    return new UHealthActionReqDevList[size];
                }
            };
    }

    /**
    *@brief device list result class, to be received from agent service
    */
    public static class UHealthActionResGetDevList implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResGetDevList
        */
        public UHealthActionResGetDevList() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Carries only the outcome code as a single int. The class here that holds a
            // UHealthDevice array is UHealthActionEvGetDevList.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResGetDevList> CREATOR  =
            new Parcelable.Creator<UHealthActionResGetDevList>() {
                public UHealthActionResGetDevList createFromParcel(Parcel in)
                {
                    UHealthActionResGetDevList f = new UHealthActionResGetDevList();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResGetDevList[] newArray(int size) {
                    return new UHealthActionResGetDevList[size];
                }
            };
    }

    /**
    *@brief request class, to be sended to agent service to search device
    */
    public static class UHealthActionReqDiscoverDev implements Parcelable {
        /**Transport*/
        public int trp = TRP_NONE;
        /**Request mode :DISCOVER_* */
        public int mode = DISCOVER_ALL;
        /**Request specification :DEV_SPEC_*  */
        public int spec = DEV_SPEC_NONE;
        /**Address of device*/
        public String addr = null;
        /**Name of device (marketing name)*/
        public String name = null;
        /**Unique identification of device*/
        public String uuid = null;

        /**
         * mode picks one of four filters, 0 to 3. All other fields are still written in every
         * mode, so a DISCOVER_ALL request also sends whatever spec, addr, name and uuid hold.
         */
        public static final int DISCOVER_ALL      = 0;       /**< all device */
        public static final int DISCOVER_SPEC     = 1;       /**< filter : specification */
        public static final int DISCOVER_ADDR     = 2;       /**< filter : address */
        public static final int DISCOVER_NAME     = 3;       /**< filter : name */

        /**
        *@brief constructor of UHealthActionReqDiscoverDev
        */
        public UHealthActionReqDiscoverDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(trp);
            dest.writeInt(mode);
            dest.writeInt(spec);
            // addr, name and uuid default to null here, while most classes in this file default
            // their strings to empty. writeString keeps that difference, so an unset filter
            // arrives as null rather than as an empty string.
            dest.writeString(addr);
            dest.writeString(name);
            dest.writeString(uuid);
        }

        public static final Parcelable.Creator<UHealthActionReqDiscoverDev> CREATOR  =
            new Parcelable.Creator<UHealthActionReqDiscoverDev>() {
                public UHealthActionReqDiscoverDev createFromParcel(Parcel in)
                {
                    UHealthActionReqDiscoverDev f = new UHealthActionReqDiscoverDev();

                    f.trp = in.readInt();
                    f.mode = in.readInt();
                    f.spec = in.readInt();
                    // The three strings are read in the order addr, name, uuid, matching the
                    // writes above.
                    f.addr = in.readString();
                    f.name = in.readString();
                    f.uuid = in.readString();

                    return f;
                }

                public UHealthActionReqDiscoverDev[] newArray(int size) {
                    return new UHealthActionReqDiscoverDev[size];
                }
            };
    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResDiscoverDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Transport*/
        public int trp = TRP_NONE;
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";


        /**
        *@brief constructor of UHealthActionResDiscoverDev
        */
        public UHealthActionResDiscoverDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes res and trp, then name, addr, uuid. Here name comes before addr, whereas the
            // discovery request writes addr before name, so each class must be read only with its
            // own creator.
            dest.writeInt(res);
            dest.writeInt(trp);
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
        }

        public static final Parcelable.Creator<UHealthActionResDiscoverDev> CREATOR  =
            new Parcelable.Creator<UHealthActionResDiscoverDev>() {
                public UHealthActionResDiscoverDev createFromParcel(Parcel in)
                {
                    UHealthActionResDiscoverDev f = new UHealthActionResDiscoverDev();

                    f.res = in.readInt();
                    f.trp = in.readInt();
                    // name is read before addr, matching this class's write order rather than the
                    // request's.
                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();

                    return f;
                }

                public UHealthActionResDiscoverDev[] newArray(int size) {
                    return new UHealthActionResDiscoverDev[size];
                }
            };

    }

    /**
    *@brief request class to stop search device
    */
    public static class UHealthActionReqDiscoverDevStop implements Parcelable {
        /**Transport*/
        public int trp = TRP_NONE;

        /**
        *@brief constructor of UHealthActionReqDiscoverDevStop
        */
        public UHealthActionReqDiscoverDevStop() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the transport travels; it is a single int from TRP_*.
            dest.writeInt(trp);
        }

        public static final Parcelable.Creator<UHealthActionReqDiscoverDevStop> CREATOR  =
            new Parcelable.Creator<UHealthActionReqDiscoverDevStop>() {
                public UHealthActionReqDiscoverDevStop createFromParcel(Parcel in)
                {
                    UHealthActionReqDiscoverDevStop f = new UHealthActionReqDiscoverDevStop();

                    f.trp = in.readInt();

                    return f;
                }

                public UHealthActionReqDiscoverDevStop[] newArray(int size) {
                    return new UHealthActionReqDiscoverDevStop[size];
                }
            };
    }

    /**
    *@brief result class to stop search device
    */
    public static class UHealthActionResDiscoverDevStop implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Transport*/
        public int trp = TRP_NONE;

        /**
        *@brief constructor of UHealthActionResDiscoverDevStop
        */
        public UHealthActionResDiscoverDevStop() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes res then trp, the same two-int layout as UHealthActionResDisableTrp.
            dest.writeInt(res);
            dest.writeInt(trp);
        }

        public static final Parcelable.Creator<UHealthActionResDiscoverDevStop> CREATOR  =
            new Parcelable.Creator<UHealthActionResDiscoverDevStop>() {
                public UHealthActionResDiscoverDevStop createFromParcel(Parcel in)
                {
                    UHealthActionResDiscoverDevStop f = new UHealthActionResDiscoverDevStop();

                    f.res = in.readInt();
                    f.trp = in.readInt();

                    return f;
                }

                public UHealthActionResDiscoverDevStop[] newArray(int size) {
                    return new UHealthActionResDiscoverDevStop[size];
                }
            };
    }


    /**
    *@brief request class, to be sended to agent service
    */
    public static class UHealthActionReqSendResponse implements Parcelable {
        /**
         * response takes a COMMUNICATION_* value and starts at COMMUNICATION_SEND_ACK (2). An
         * untouched instance therefore sends 2, unlike UHealthActionReqInit, whose communication
         * field starts at COMMUNICATION_NONE (0).
         */
        public int response = COMMUNICATION_SEND_ACK;
        /**
         * rejectReason takes a REJECT_REASON_* value, default 0. It is written and read
         * unconditionally, so a reason travels alongside any response value, including an
         * acknowledgement.
         */
        public int rejectReason = REJECT_REASON_NONE;

        /**
        *@brief constructor of UHealthActionReqSendResponse
        */
        public UHealthActionReqSendResponse() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes response then rejectReason, 8 bytes in total.
            dest.writeInt(response);
            dest.writeInt(rejectReason);
        }

        public static final Parcelable.Creator<UHealthActionReqSendResponse> CREATOR  =
            new Parcelable.Creator<UHealthActionReqSendResponse>() {
                public UHealthActionReqSendResponse createFromParcel(Parcel in)
                {
                    UHealthActionReqSendResponse f = new UHealthActionReqSendResponse();

                    f.response = in.readInt();
                    f.rejectReason = in.readInt();
                    return f;
                }

                public UHealthActionReqSendResponse[] newArray(int size) {
                    return new UHealthActionReqSendResponse[size];
                }
            };
    }
    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResSendResponse implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResSendResponse
        */
        public UHealthActionResSendResponse() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResSendResponse> CREATOR  =
            new Parcelable.Creator<UHealthActionResSendResponse>() {
                public UHealthActionResSendResponse createFromParcel(Parcel in)
                {
                    UHealthActionResSendResponse f = new UHealthActionResSendResponse();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResSendResponse[] newArray(int size) {
                    return new UHealthActionResSendResponse[size];
                }
            };
    }


    /**
    *@brief request class, to be sended to agent service to register device
    */
    public static class UHealthActionReqRegisterDev implements Parcelable {
        /**Transport*/
        public int trp  = TRP_NONE;
        /**Specification*/
        public int spec = DEV_SPEC_NONE;
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";
        /**Security state, security information*/
        public String sec = "";
        /**Device role (agent/manager), DEV_ROLE_** */
        public int mode = DEV_ROLE_NONE;


        /**
        *@brief constructor of UHealthActionReqRegisterDev
        */
        public UHealthActionReqRegisterDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes seven values: trp, spec, then the four strings name, addr, uuid and sec, then
            // mode, which holds a DEV_ROLE_* value. UHealthActionReqSyncDev uses the identical
            // field set and order.
            dest.writeInt(trp);
            dest.writeInt(spec);
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
            dest.writeString(sec);
            dest.writeInt(mode);
        }

        public static final Parcelable.Creator<UHealthActionReqRegisterDev> CREATOR  =
            new Parcelable.Creator<UHealthActionReqRegisterDev>() {
                public UHealthActionReqRegisterDev createFromParcel(Parcel in)
                {
                    UHealthActionReqRegisterDev f = new UHealthActionReqRegisterDev();

                    f.trp = in.readInt();
                    f.spec = in.readInt();
                    // The four strings are read in the order name, addr, uuid, sec. Any of them
                    // can be null if the sender nulled it.
                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();
                    f.sec = in.readString();
                    f.mode = in.readInt();

                    return f;
                }

                public UHealthActionReqRegisterDev[] newArray(int size) {
                    return new UHealthActionReqRegisterDev[size];
                }
            };

    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResRegisterDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Device to be registered*/
        public UHealthDevice dev = new UHealthDevice();

        /**
        *@brief constructor of UHealthActionResRegisterDev
        */
        public UHealthActionResRegisterDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(res);
            // dev is nested with writeParcelable, which embeds the UHealthDevice class name ahead
            // of its fifteen fields. A null dev is written as a null marker.
            dest.writeParcelable(dev, 0);
        }

        public static final Parcelable.Creator<UHealthActionResRegisterDev> CREATOR  =
            new Parcelable.Creator<UHealthActionResRegisterDev>() {
                public UHealthActionResRegisterDev createFromParcel(Parcel in)
                {
                    UHealthActionResRegisterDev f = new UHealthActionResRegisterDev();

                    f.res = in.readInt();
                    // readParcelable resolves the embedded class name with UHealthDevice's class
                    // loader. A null marker yields null, replacing the default device object.
                    f.dev = (UHealthDevice) in.readParcelable(UHealthDevice.class.getClassLoader());
                    return f;
                }

                public UHealthActionResRegisterDev[] newArray(int size) {
                    return new UHealthActionResRegisterDev[size];
                }
            };
    }

    /**
    *@brief request class to stop register device
    */
    public static class UHealthActionReqRegisterDevStop implements Parcelable {
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";

        /**
        *@brief constructor of UHealthActionReqRegisterDevStop
        */
        public UHealthActionReqRegisterDevStop() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three strings in the order name, addr, uuid identify which registration to stop.
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
        }

        public static final Parcelable.Creator<UHealthActionReqRegisterDevStop> CREATOR  =
            new Parcelable.Creator<UHealthActionReqRegisterDevStop>() {
                public UHealthActionReqRegisterDevStop createFromParcel(Parcel in)
                {
                    UHealthActionReqRegisterDevStop f = new UHealthActionReqRegisterDevStop();

                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();

                    return f;
                }

                public UHealthActionReqRegisterDevStop[] newArray(int size) {
                    return new UHealthActionReqRegisterDevStop[size];
                }
            };
    }

    /**
    *@brief request class to unregister device
    */
    public static class UHealthActionReqUnRegisterDev implements Parcelable {
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";

        /**
        *@brief constructor of UHealthActionReqUnRegisterDev
        */
        public UHealthActionReqUnRegisterDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only name and addr travel. Unlike the register-stop request there is no uuid, so a
            // device is identified here by those two strings alone.
            dest.writeString(name);
            dest.writeString(addr);
        }

        public static final Parcelable.Creator<UHealthActionReqUnRegisterDev> CREATOR  =
            new Parcelable.Creator<UHealthActionReqUnRegisterDev>() {
                public UHealthActionReqUnRegisterDev createFromParcel(Parcel in)
                {
                    UHealthActionReqUnRegisterDev f = new UHealthActionReqUnRegisterDev();

                    f.name = in.readString();
                    f.addr = in.readString();

                    return f;
                }

                public UHealthActionReqUnRegisterDev[] newArray(int size) {
                    return new UHealthActionReqUnRegisterDev[size];
                }
            };
    }

    /**
    *@brief result class for unregister device
    */
    public static class UHealthActionResUnRegisterDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResUnRegisterDev
        */
        public UHealthActionResUnRegisterDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResUnRegisterDev> CREATOR  =
            new Parcelable.Creator<UHealthActionResUnRegisterDev>() {
                public UHealthActionResUnRegisterDev createFromParcel(Parcel in)
                {
                    UHealthActionResUnRegisterDev f = new UHealthActionResUnRegisterDev();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResUnRegisterDev[] newArray(int size) {
                    return new UHealthActionResUnRegisterDev[size];
                }
            };
    }


    /**
    *@brief request class, to be sended to agent service to sync device
    */
    public static class UHealthActionReqSyncDev implements Parcelable {
        /**Transport*/
        public int trp  = TRP_NONE;
        /**Specification*/
        public int spec = DEV_SPEC_NONE;
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";
        /**Security state, security information*/
        public String sec = "";
        /**Device role (agent/manager), DEV_ROLE_** */
        public int mode = DEV_ROLE_NONE;


        /**
        *@brief constructor of UHealthActionReqSyncDev
        */
        public UHealthActionReqSyncDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same seven-value layout as UHealthActionReqRegisterDev: two ints, four strings, then
            // mode.
            dest.writeInt(trp);
            dest.writeInt(spec);
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
            dest.writeString(sec);
            dest.writeInt(mode);
        }

        public static final Parcelable.Creator<UHealthActionReqSyncDev> CREATOR  =
            new Parcelable.Creator<UHealthActionReqSyncDev>() {
                public UHealthActionReqSyncDev createFromParcel(Parcel in)
                {
                    UHealthActionReqSyncDev f = new UHealthActionReqSyncDev();

                    // Reads mirror the writes: trp and spec, then name, addr, uuid and sec, then
                    // mode.
                    f.trp = in.readInt();
                    f.spec = in.readInt();
                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();
                    f.sec = in.readString();
                    f.mode = in.readInt();

                    return f;
                }

                public UHealthActionReqSyncDev[] newArray(int size) {
                    return new UHealthActionReqSyncDev[size];
                }
            };

    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResSyncDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResSyncDev
        */
        public UHealthActionResSyncDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code. The device record for a sync appears in
            // UHealthActionEvSyncDev, not here.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResSyncDev> CREATOR  =
            new Parcelable.Creator<UHealthActionResSyncDev>() {
                public UHealthActionResSyncDev createFromParcel(Parcel in)
                {
                    UHealthActionResSyncDev f = new UHealthActionResSyncDev();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResSyncDev[] newArray(int size) {
                    return new UHealthActionResSyncDev[size];
                }
            };
    }

    /**
    *@brief request class to stop sync device
    */
    public static class UHealthActionReqSyncDevStop implements Parcelable {
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";

        /**
        *@brief constructor of UHealthActionReqSyncDevStop
        */
        public UHealthActionReqSyncDevStop() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same three-string layout as UHealthActionReqRegisterDevStop: name, addr, uuid.
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
        }

        public static final Parcelable.Creator<UHealthActionReqSyncDevStop> CREATOR  =
            new Parcelable.Creator<UHealthActionReqSyncDevStop>() {
                public UHealthActionReqSyncDevStop createFromParcel(Parcel in)
                {
                    UHealthActionReqSyncDevStop f = new UHealthActionReqSyncDevStop();

                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();

                    return f;
                }

                public UHealthActionReqSyncDevStop[] newArray(int size) {
                    return new UHealthActionReqSyncDevStop[size];
                }
            };
    }

    /**
    *@brief result class to stop sync device
    */
    public static class UHealthActionResSyncDevStop implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResSyncDevStop
        */
        public UHealthActionResSyncDevStop() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResSyncDevStop> CREATOR  =
            new Parcelable.Creator<UHealthActionResSyncDevStop>() {
                public UHealthActionResSyncDevStop createFromParcel(Parcel in)
                {
                    UHealthActionResSyncDevStop f = new UHealthActionResSyncDevStop();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResSyncDevStop[] newArray(int size) {
                    return new UHealthActionResSyncDevStop[size];
                }
            };
    }

    /**
    *@brief request class, to be sended to agent service
    */
    public static class UHealthActionReqGet implements Parcelable {

        /**Device type and field id*/
        public int devType;
        /**
         * devType and fieldId have no initializers, so an unset request sends two zeros. No
         * constants in this file name their values.
         */
        public int fieldId;

        /**
        *@brief constructor of UHealthActionReqGet
        */
        public UHealthActionReqGet() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes devType then fieldId, 8 bytes in total.
            dest.writeInt(devType);
            dest.writeInt(fieldId);
        }

        public static final Parcelable.Creator<UHealthActionReqGet> CREATOR  =
            new Parcelable.Creator<UHealthActionReqGet>() {
                public UHealthActionReqGet createFromParcel(Parcel in)
                {
                    UHealthActionReqGet f = new UHealthActionReqGet();

                    f.devType = in.readInt();
                    f.fieldId = in.readInt();

                    return f;
                }

                public UHealthActionReqGet[] newArray(int size) {
                    return new UHealthActionReqGet[size];
                }
            };
    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResGet implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**
        *@brief constructor of UHealthActionResGet
        */
        public UHealthActionResGet() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Carries only the outcome code. UHealthActionEvGetRes has the same one-int layout.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResGet> CREATOR  =
            new Parcelable.Creator<UHealthActionResGet>() {
                public UHealthActionResGet createFromParcel(Parcel in)
                {
                    UHealthActionResGet f = new UHealthActionResGet();

                    f.res = in.readInt();
                    return f;
                }

                public UHealthActionResGet[] newArray(int size) {
                    return new UHealthActionResGet[size];
                }
            };
    }

    /**
    *@brief request class, to be sended to agent service
    */
    public static class UHealthActionReqPut implements Parcelable {

        /**Device type, field id and message*/
        public int devType;
        public int fieldId;
        /**
         * messageLen travels as its own int, apart from the message array.
         */
        public int messageLen;
        /**
         * The byte array carries its own length prefix, and nothing here compares it with
         * messageLen. For example, messageLen = 4 with a 6-byte array is delivered as 4 and a
         * 6-byte array.
         */
        public byte[] message;

        /**
        *@brief constructor of UHealthActionReqPut
        */
        public UHealthActionReqPut() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(devType);
            dest.writeInt(fieldId);
            dest.writeInt(messageLen);
            dest.writeByteArray(message);
        }

        public static final Parcelable.Creator<UHealthActionReqPut> CREATOR  =
            new Parcelable.Creator<UHealthActionReqPut>() {
                public UHealthActionReqPut createFromParcel(Parcel in)
                {
                    UHealthActionReqPut f = new UHealthActionReqPut();

                    f.devType = in.readInt();
                    f.fieldId = in.readInt();
                    f.messageLen = in.readInt();
                    // createByteArray rebuilds the array from its own prefix, so a null message
                    // stays null.
                    f.message = in.createByteArray();

                    return f;
                }

                public UHealthActionReqPut[] newArray(int size) {
                    return new UHealthActionReqPut[size];
                }
            };
    }

    /**
    *@brief result class, to be received from agent service
    */
    public static class UHealthActionResPut implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**
        *@brief constructor of UHealthActionResPut
        */
        public UHealthActionResPut() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResPut> CREATOR  =
            new Parcelable.Creator<UHealthActionResPut>() {
                public UHealthActionResPut createFromParcel(Parcel in)
                {
                    UHealthActionResPut f = new UHealthActionResPut();

                    f.res = in.readInt();
                    return f;
                }

                public UHealthActionResPut[] newArray(int size) {
                    return new UHealthActionResPut[size];
                }
            };
    }


    /**
    *@brief alert request class, to be sended to agent service
    */
    public static class UHealthActionReqAlert implements Parcelable {

        /**Alert type, attribute and message*/
        public int type = 0;
        /**
         * type takes an ALERT_TYPE_* value and attr an ALERT_ATTR_* value from the constants in
         * this class. Both default to 0, the NONE entries.
         */
        public int attr = 0;
        public int messageLen = 0;
        public byte[] message = null;


        /**
         * Alert type codes run from 0 to 8 with no gaps. Code 4 is named MUSIC_PLAY here but
         * MUSIC_CONTROL in UHealthActionEvAlert, and code 8 is MANUAL_DATA_SYNC here and in
         * UHealthActionEvAlert but DATA_REFRESH in UHealthActionEvAlertRes. Comparisons across
         * these classes therefore have to go by number.
         */
        public static final int ALERT_TYPE_NONE = 0;    /**< No alert 0*/
        public static final int ALERT_TYPE_FU = 1;      /**< Full Update Alert 1*/
        public static final int ALERT_TYPE_WORKOUT = 2; /**< Workout Alert 2*/
        public static final int ALERT_TYPE_LINK = 3;    /**< Link Alert 3*/
        public static final int ALERT_TYPE_MUSIC_PLAY = 4; /**< Music play 4*/
        public static final int ALERT_TYPE_ACTIVE_FEEDBACK = 5; /**< Active feedback alert 5*/
        public static final int ALERT_TYPE_UPDATE_PROFILE = 6; /**< User profile update alert 6*/
        public static final int ALERT_TYPE_CLEAR_USER_PROFILE = 7; /**< Clear user profile alert 7*/
        public static final int ALERT_TYPE_MANUAL_DATA_SYNC = 8; /**< manual data sync alert 8*/

        /**
         * Attribute codes 0 to 7 carry the same names and values in all three alert classes.
         */
        public static final int ALERT_ATTR_NONE = 0;    /**< No alert attribute 0  */
        public static final int ALERT_ATTR_START = 1;   /**< Start 1*/
        public static final int ALERT_ATTR_COMPLETE = 2;    /**< Complete 2*/
        public static final int ALERT_ATTR_REQUEST = 3; /**< Request 3*/
        public static final int ALERT_ATTR_REPORT = 4;  /**< Report 4*/
        public static final int ALERT_ATTR_CONTROL = 5; /**< Control 5*/
        public static final int ALERT_ATTR_PAUSE = 6;   /**< Pause 6*/
        public static final int ALERT_ATTR_RESUME = 7;  /**< Resume 7*/

        /**
        *@brief constructor of UHealthActionReqAlert
        */
        public UHealthActionReqAlert() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes type, attr, messageLen, then message with its own length prefix. messageLen
            // and the array length are not checked against each other.
            dest.writeInt(type);
            dest.writeInt(attr);
            dest.writeInt(messageLen);
            dest.writeByteArray(message);
        }

        public static final Parcelable.Creator<UHealthActionReqAlert> CREATOR  =
            new Parcelable.Creator<UHealthActionReqAlert>() {
                public UHealthActionReqAlert createFromParcel(Parcel in)
                {
                    UHealthActionReqAlert f = new UHealthActionReqAlert();

                    f.type = in.readInt();
                    f.attr = in.readInt();
                    f.messageLen = in.readInt();
                    f.message = in.createByteArray();

                    return f;
                }

                public UHealthActionReqAlert[] newArray(int size) {
                    return new UHealthActionReqAlert[size];
                }
            };
    }

    /**
    *@brief alert result class, to be received from agent service
    */
    public static class UHealthActionResAlert implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**
        *@brief constructor of UHealthActionResAlert
        */
        public UHealthActionResAlert() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResAlert> CREATOR  =
            new Parcelable.Creator<UHealthActionResAlert>() {
                public UHealthActionResAlert createFromParcel(Parcel in)
                {
                    UHealthActionResAlert f = new UHealthActionResAlert();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResAlert[] newArray(int size) {
                    return new UHealthActionResAlert[size];
                }
            };
    }


    /**
    * @brief asynchronous event class, latest device measurement event
    */
    public static class UHealthActionEvMeasureLatest implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Device id*/
        public int id = 0;
        /**measurement*/
        public UHealthMeasure[] msr;

        /**
        *@brief constructor of UHealthActionEvMeasureLatest
        */
        public UHealthActionEvMeasureLatest() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes res, id, then the measurement array, identical to UHealthActionResGetMsrAccum
            // and the two accumulated events. An empty array is not null: it round-trips as a
            // zero-length UHealthMeasure[].
            dest.writeInt(res);
            dest.writeInt(id);
            dest.writeParcelableArray(msr, 0);
        }

        public static final Parcelable.Creator<UHealthActionEvMeasureLatest> CREATOR  =
            new Parcelable.Creator<UHealthActionEvMeasureLatest>() {
                public UHealthActionEvMeasureLatest createFromParcel(Parcel in)
                {
                    UHealthActionEvMeasureLatest f = new UHealthActionEvMeasureLatest();

                    f.res = in.readInt();
                    f.id = in.readInt();

                    Parcelable[] p = in.readParcelableArray(UHealthMeasure.class.getClassLoader());
                    // a null array was written when msr was unset
                    if (p != null) {
                        f.msr = new UHealthMeasure[p.length];
                        for (int i = 0; i < p.length; i++) {
                            // Each element was rebuilt by UHealthMeasure's CREATOR, complete with
                            // its own nested time, am and req objects.
                            f.msr[i] = (UHealthMeasure)p[i];
                        }
                    }

                    return f;
                }

                public UHealthActionEvMeasureLatest[] newArray(int size) {
                    return new UHealthActionEvMeasureLatest[size];
                }
            };
    }

    /**
    * @brief asynchronous event class, accumulated device measurement event
    */
    public static class UHealthActionEvMeasureAccum implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Device id*/
        public int id = 0;
        /**measurement*/
        public UHealthMeasure[] msr;

        /**
        *@brief constructor of UHealthActionEvMeasureAccum
        */
        public UHealthActionEvMeasureAccum() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(res);
            dest.writeInt(id);
            // Same res, id, msr layout as UHealthActionEvMeasureLatest.
            dest.writeParcelableArray(msr, 0);
        }

        public static final Parcelable.Creator<UHealthActionEvMeasureAccum> CREATOR  =
            new Parcelable.Creator<UHealthActionEvMeasureAccum>() {
                public UHealthActionEvMeasureAccum createFromParcel(Parcel in)
                {
                    UHealthActionEvMeasureAccum f = new UHealthActionEvMeasureAccum();

                    f.res = in.readInt();
                    f.id = in.readInt();

                    Parcelable[] p = in.readParcelableArray(UHealthMeasure.class.getClassLoader());
                    // a null array was written when msr was unset
                    if (p != null) {
                        f.msr = new UHealthMeasure[p.length];
                        for (int i = 0; i < p.length; i++) {
                            // Elements are cast one by one, because the array returned by
                            // readParcelableArray is typed Parcelable[].
                            f.msr[i] = (UHealthMeasure)p[i];
                        }
                    }

                    return f;
                }

                public UHealthActionEvMeasureAccum[] newArray(int size) {
                    return new UHealthActionEvMeasureAccum[size];
                }
            };
    }
    /**
    * @brief asynchronous event class, last accumulated device measurement event
    */
    public static class UHealthActionEvMeasureAccumLast implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Device id*/
        public int id = 0;
        /**measurement*/
        public UHealthMeasure[] msr;

        /**
        *@brief constructor of UHealthActionEvMeasureAccumLast
        */
        public UHealthActionEvMeasureAccumLast() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(res);
            dest.writeInt(id);
            // Same res, id, msr layout as UHealthActionEvMeasureLatest and
            // UHealthActionEvMeasureAccum.
            dest.writeParcelableArray(msr, 0);
        }

        public static final Parcelable.Creator<UHealthActionEvMeasureAccumLast> CREATOR  =
            new Parcelable.Creator<UHealthActionEvMeasureAccumLast>() {
                public UHealthActionEvMeasureAccumLast createFromParcel(Parcel in)
                {
                    UHealthActionEvMeasureAccumLast f = new UHealthActionEvMeasureAccumLast();

                    f.res = in.readInt();
                    f.id = in.readInt();

                    Parcelable[] p = in.readParcelableArray(UHealthMeasure.class.getClassLoader());
                    // a null array was written when msr was unset
                    if (p != null) {
                        f.msr = new UHealthMeasure[p.length];
                        for (int i = 0; i < p.length; i++) {
                            // Elements are cast individually, for the same reason as in the other
                            // measurement events.
                            f.msr[i] = (UHealthMeasure)p[i];
                        }
                    }

                    return f;
                }

                public UHealthActionEvMeasureAccumLast[] newArray(int size) {
                    return new UHealthActionEvMeasureAccumLast[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, connect device event
    */
    public static class UHealthActionEvConnectDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Device id*/
        public int id = 0;
        /**
         * chl starts at 0 and is written third, between id and name.
         */
        public int chl = 0;
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";

        /**
        *@brief constructor of UHealthActionEvConnectDev
        */
        public UHealthActionEvConnectDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes three ints, res, id and chl, then three strings, name, addr and uuid.
            // UHealthActionEvDisconnectDev uses the same layout.
            dest.writeInt(res);
            dest.writeInt(id);
            dest.writeInt(chl);
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
        }

        public static final Parcelable.Creator<UHealthActionEvConnectDev> CREATOR  =
            new Parcelable.Creator<UHealthActionEvConnectDev>() {
                public UHealthActionEvConnectDev createFromParcel(Parcel in)
                {
                    UHealthActionEvConnectDev f = new UHealthActionEvConnectDev();

                    f.res = in.readInt();
                    f.id = in.readInt();
                    f.chl = in.readInt();
                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();

                    return f;
                }

                public UHealthActionEvConnectDev[] newArray(int size) {
                    return new UHealthActionEvConnectDev[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, disconnect device event
    */
    public static class UHealthActionEvDisconnectDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**Device id*/
        public int id = UH_DEV_ID_NONE;
        /**
         * chl starts at 0 and travels third, as in UHealthActionEvConnectDev.
         */
        public int chl = 0;
        /**Name of device (marketing name)*/
        public String name = "";
        /**Address of device*/
        public String addr = "";
        /**Unique identification of device*/
        public String uuid = "";

        /**
        *@brief constructor of UHealthActionEvDisconnectDev
        */
        public UHealthActionEvDisconnectDev() {}

        /**no device id*/
        public static final int UH_DEV_ID_NONE       = 0;

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // id defaults to UH_DEV_ID_NONE, declared further down. Java allows this because
            // static finals are initialized before any instance field, so a fresh event carries id
            // 0. The layout here matches UHealthActionEvConnectDev exactly.
            dest.writeInt(res);
            dest.writeInt(id);
            dest.writeInt(chl);
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(uuid);
        }
        public static final Parcelable.Creator<UHealthActionEvDisconnectDev> CREATOR  =
            new Parcelable.Creator<UHealthActionEvDisconnectDev>() {
                public UHealthActionEvDisconnectDev createFromParcel(Parcel in)
                {
                    UHealthActionEvDisconnectDev f = new UHealthActionEvDisconnectDev();

                    f.res = in.readInt();
                    f.id = in.readInt();
                    f.chl = in.readInt();
                    f.name = in.readString();
                    f.addr = in.readString();
                    f.uuid = in.readString();

                    return f;
                }

                public UHealthActionEvDisconnectDev[] newArray(int size) {
                    return new UHealthActionEvDisconnectDev[size];
                }
            };
    }

    /**
    *@brief request class, firmware upgrade data
    */
    public static class UHealthActionReqUpgrade implements Parcelable {

        /**
         * dataLen travels as its own int, apart from data. data carries its own length prefix, and
         * the two are not checked against each other.
         */
        public int dataLen = 0;
        public byte[] data = null;
        public int devType = 0;
        public int firmType = 0;
        public int firmVers = 0;
        public int pageNum = 0;
        public int reqDatType = 0;

        /**
         * reqDatType takes one of these two values, 1 or 2, and UHealthActionEvReqUpgrade defines
         * the same two names with the same numbers.
         */
        public static final int UPGRADE_FIRMWARE_DATA = 1;
        public static final int UPGRADE_CHECKSUM_DATA = 2;
        /**
        *@brief constructor of UHealthActionReqUpgrade
        */
        public UHealthActionReqUpgrade() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order differs from the declaration order. The five ints devType, firmType,
            // firmVers, pageNum and reqDatType come first, in the same order
            // UHealthActionEvReqUpgrade uses, and then dataLen and data. The reader mirrors this,
            // so reordering field declarations changes nothing, but reordering these calls breaks
            // unmarshalling.
            dest.writeInt(devType);
            dest.writeInt(firmType);
            dest.writeInt(firmVers);
            dest.writeInt(pageNum);
            dest.writeInt(reqDatType);
            dest.writeInt(dataLen);
            dest.writeByteArray(data);
        }

        public static final Parcelable.Creator<UHealthActionReqUpgrade> CREATOR  =
            new Parcelable.Creator<UHealthActionReqUpgrade>() {
                public UHealthActionReqUpgrade createFromParcel(Parcel in)
                {
                    UHealthActionReqUpgrade f = new UHealthActionReqUpgrade();

                    f.devType = in.readInt();
                    f.firmType = in.readInt();
                    f.firmVers = in.readInt();
                    f.pageNum = in.readInt();
                    f.reqDatType = in.readInt();
                    f.dataLen = in.readInt();
                    // data is read last; a null array sent by the sender comes back as null.
                    f.data = in.createByteArray();

                    return f;
                }

                public UHealthActionReqUpgrade[] newArray(int size) {
                    return new UHealthActionReqUpgrade[size];
                }
            };
    }

    /**
    *@brief result class for upgrade request
    */
    public static class UHealthActionResUpgrade implements Parcelable {

        /**
         * res starts at the literal 0, which equals RES_SUCCESS.
         */
        public int res = 0;
        /**
        *@brief constructor of UHealthActionResUpgrade
        */
        public UHealthActionResUpgrade() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResUpgrade> CREATOR  =
            new Parcelable.Creator<UHealthActionResUpgrade>() {
                public UHealthActionResUpgrade createFromParcel(Parcel in)
                {
                    UHealthActionResUpgrade f = new UHealthActionResUpgrade();
                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResUpgrade[] newArray(int size) {
                    return new UHealthActionResUpgrade[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, upgrade result event
    */
    public static class UHealthActionEvUpgradeRes implements Parcelable {

        /**
         * res starts at 0, the same number as RES_SUCCESS.
         */
        public int res = 0;
        /**
        *@brief constructor of UHealthActionEvUpgradeRes
        */
        public UHealthActionEvUpgradeRes() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionEvUpgradeRes> CREATOR  =
            new Parcelable.Creator<UHealthActionEvUpgradeRes>() {
                public UHealthActionEvUpgradeRes createFromParcel(Parcel in)
                {
                    UHealthActionEvUpgradeRes f = new UHealthActionEvUpgradeRes();
                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionEvUpgradeRes[] newArray(int size) {
                    return new UHealthActionEvUpgradeRes[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, upgrade data request event
    */
    public static class UHealthActionEvReqUpgrade implements Parcelable {

        /**
         * These five ints match, in name and order, the first five values written by
         * UHealthActionReqUpgrade. A request can copy them across and then attach dataLen and
         * data.
         */
        public int devType = 0;
        public int firmType = 0;
        public int firmVers = 0;
        public int pageNum = 0;
        public int reqDatType = 0;

        public static final int UPGRADE_FIRMWARE_DATA = 1;
        public static final int UPGRADE_CHECKSUM_DATA = 2;
        /**
        *@brief constructor of UHealthActionEvReqUpgrade
        */
        public UHealthActionEvReqUpgrade() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes five ints, 20 bytes, in the order devType, firmType, firmVers, pageNum,
            // reqDatType.
            dest.writeInt(devType);
            dest.writeInt(firmType);
            dest.writeInt(firmVers);
            dest.writeInt(pageNum);
            dest.writeInt(reqDatType);
        }

        public static final Parcelable.Creator<UHealthActionEvReqUpgrade> CREATOR  =
        new Parcelable.Creator<UHealthActionEvReqUpgrade>() {
            public UHealthActionEvReqUpgrade createFromParcel(Parcel in)
            {
                UHealthActionEvReqUpgrade f = new UHealthActionEvReqUpgrade();

                // Reads mirror the five writes; reqDatType comes back as whatever int was sent,
                // including values other than 1 or 2.
                f.devType = in.readInt();
                f.firmType = in.readInt();
                f.firmVers = in.readInt();
                f.pageNum = in.readInt();
                f.reqDatType = in.readInt();

                return f;
            }

            public UHealthActionEvReqUpgrade[] newArray(int size) {
                return new UHealthActionEvReqUpgrade[size];
            }
        };
    }


    /**
    *@brief asynchronous event class, sync device event
    */
    public static class UHealthActionEvSyncDev implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**
         * dev starts as a default UHealthDevice and is nested with writeParcelable, so the parcel
         * carries its class name and all fifteen device fields.
         */
        public UHealthDevice dev = new UHealthDevice();

        /**
        *@brief constructor of UHealthActionEvSyncDev
        */
        public UHealthActionEvSyncDev() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(res);
            // Writes res first, then the nested device; a null dev is written as a null marker.
            dest.writeParcelable(dev, 0);
        }

        public static final Parcelable.Creator<UHealthActionEvSyncDev> CREATOR  =
            new Parcelable.Creator<UHealthActionEvSyncDev>() {
                public UHealthActionEvSyncDev createFromParcel(Parcel in)
                {
                    UHealthActionEvSyncDev f = new UHealthActionEvSyncDev();

                    f.res = in.readInt();
                    // A null marker yields null here, replacing the default device object.
                    f.dev = (UHealthDevice) in.readParcelable(UHealthDevice.class.getClassLoader());

                    return f;
                }

                public UHealthActionEvSyncDev[] newArray(int size) {
                    return new UHealthActionEvSyncDev[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, sync device stop event
    */
    public static class UHealthActionEvSyncDevStop implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionEvSyncDevStop
        */
        public UHealthActionEvSyncDevStop() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionEvSyncDevStop> CREATOR  =
            new Parcelable.Creator<UHealthActionEvSyncDevStop>() {
                public UHealthActionEvSyncDevStop createFromParcel(Parcel in)
                {
                    UHealthActionEvSyncDevStop f = new UHealthActionEvSyncDevStop();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionEvSyncDevStop[] newArray(int size) {
                    return new UHealthActionEvSyncDevStop[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, get device result event
    */
    public static class UHealthActionEvGetRes implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionEvGetRes
        */
        public UHealthActionEvGetRes() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code, the same layout as UHealthActionResGet.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionEvGetRes> CREATOR  =
            new Parcelable.Creator<UHealthActionEvGetRes>() {
                public UHealthActionEvGetRes createFromParcel(Parcel in)
                {
                    UHealthActionEvGetRes f = new UHealthActionEvGetRes();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionEvGetRes[] newArray(int size) {
                    return new UHealthActionEvGetRes[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, put device result event
    */
    public static class UHealthActionEvPutRes implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionEvPutRes
        */
        public UHealthActionEvPutRes() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code, the same layout as UHealthActionResPut.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionEvPutRes> CREATOR  =
            new Parcelable.Creator<UHealthActionEvPutRes>() {
                public UHealthActionEvPutRes createFromParcel(Parcel in)
                {
                    UHealthActionEvPutRes f = new UHealthActionEvPutRes();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionEvPutRes[] newArray(int size) {
                    return new UHealthActionEvPutRes[size];
                }
            };
    }


    /**
    *@brief asynchronous event class, alert event to hub
    */
    public static class UHealthActionEvAlert implements Parcelable {
        /**
         * time is nested first with writeParcelable, so the parcel begins with the UHealthTime
         * class name and its six ints before type, attr, messageLen and message.
         */
        public UHealthTime time = new UHealthTime();
        public int type = ALERT_TYPE_NONE;
        public int attr = ALERT_ATTR_NONE;
        public int messageLen = 0;
        public byte[] message = null;


        public static final int ALERT_TYPE_NONE = 0;    /**< No alert 0*/
        public static final int ALERT_TYPE_FU = 1;      /**< Full Update Alert 1*/
        public static final int ALERT_TYPE_WORKOUT = 2; /**< Workout Alert 2*/
        public static final int ALERT_TYPE_LINK = 3;    /**< Link Alert 3*/
        public static final int ALERT_TYPE_MUSIC_CONTROL = 4; /**< Music Control 4*/
        public static final int ALERT_TYPE_ACTIVE_FEEDBACK = 5; /**< Active Feedback 5*/
        public static final int ALERT_TYPE_UPDATE_PROFILE = 6; /**< Update Profile Info 6*/
        public static final int ALERT_TYPE_CLEAR_USER_PROFILE = 7; /**< Clear User Profile Info 7*/
        public static final int ALERT_TYPE_MANUAL_DATA_SYNC = 8; /**< Manual data sync 8*/

        public static final int ALERT_ATTR_NONE = 0;    /**< No alert attribute 0  */
        public static final int ALERT_ATTR_START = 1;   /**< Start 1*/
        public static final int ALERT_ATTR_COMPLETE = 2;    /**< Complete 2*/
        public static final int ALERT_ATTR_REQUEST = 3; /**< Request 3*/
        public static final int ALERT_ATTR_REPORT = 4;  /**< Report 4*/
        public static final int ALERT_ATTR_CONTROL = 5; /**< Control 5*/
        public static final int ALERT_ATTR_PAUSE = 6;   /**< Pause 6*/
        public static final int ALERT_ATTR_RESUME = 7;  /**< Resume 7*/

        /**
        *@brief constructor of UHealthActionEvAlert
        */
        public UHealthActionEvAlert() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the nested time, then type, attr, messageLen and the message array.
            // messageLen is not compared with the array length.
            dest.writeParcelable(time, 0);
            dest.writeInt(type);
            dest.writeInt(attr);
            dest.writeInt(messageLen);
            dest.writeByteArray(message);
        }

        public static final Parcelable.Creator<UHealthActionEvAlert> CREATOR  =
            new Parcelable.Creator<UHealthActionEvAlert>() {
                public UHealthActionEvAlert createFromParcel(Parcel in)
                {
                    UHealthActionEvAlert f = new UHealthActionEvAlert();

                    // If the sender set time to null, this yields null and replaces the default
                    // UHealthTime.
                    f.time = (UHealthTime) in.readParcelable(UHealthTime.class.getClassLoader());
                    f.type = in.readInt();
                    f.attr = in.readInt();
                    f.messageLen = in.readInt();
                    f.message = in.createByteArray();
                    return f;
                }

                public UHealthActionEvAlert[] newArray(int size) {
                    return new UHealthActionEvAlert[size];
                }
            };
    }

    /**
    * @brief asynchronous event class, alert result event
    */
    public static class UHealthActionEvAlertRes implements Parcelable {
        /**Result*/
        public int res = 0;

        /**
         * type and attr default to this class's own ALERT_TYPE_NONE and ALERT_ATTR_NONE, both 0.
         */
        public int type = ALERT_TYPE_NONE;
        public int attr = ALERT_ATTR_NONE;

        public static final int ALERT_TYPE_NONE = 0;    /**< No alert 0*/
        public static final int ALERT_TYPE_FU = 1;      /**< Full Update Alert 1*/
        public static final int ALERT_TYPE_WORKOUT = 2; /**< Workout Alert 2*/
        public static final int ALERT_TYPE_LINK = 3;    /**< Link Alert 3*/
        public static final int ALERT_TYPE_MUSIC_CONTROL = 4; /**< Music Control 4*/
        public static final int ALERT_TYPE_ACTIVE_FEEDBACK = 5; /**< Active Feedback 5*/
        public static final int ALERT_TYPE_UPDATE_PROFILE = 6; /**< Update Profile Info 6*/
        public static final int ALERT_TYPE_CLEAR_USER_PROFILE = 7; /**< Clear User Profile Info 7*/
        public static final int ALERT_TYPE_DATA_REFRESH = 8; /**< Data refresh 8*/

        public static final int ALERT_ATTR_NONE = 0;    /**< No alert attribute 0  */
        public static final int ALERT_ATTR_START = 1;   /**< Start 1*/
        public static final int ALERT_ATTR_COMPLETE = 2;    /**< Complete 2*/
        public static final int ALERT_ATTR_REQUEST = 3; /**< Request 3*/
        public static final int ALERT_ATTR_REPORT = 4;  /**< Report 4*/
        public static final int ALERT_ATTR_CONTROL = 5; /**< Control 5*/
        public static final int ALERT_ATTR_PAUSE = 6;   /**< Pause 6*/
        public static final int ALERT_ATTR_RESUME = 7;  /**< Resume 7*/

        /**
        *@brief constructor of UHealthActionEvAlertRes
        */
        public UHealthActionEvAlertRes() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes three ints, res, type and attr, 12 bytes in total.
            dest.writeInt(res);
            dest.writeInt(type);
            dest.writeInt(attr);
        }

        public static final Parcelable.Creator<UHealthActionEvAlertRes> CREATOR  =
            new Parcelable.Creator<UHealthActionEvAlertRes>() {
                public UHealthActionEvAlertRes createFromParcel(Parcel in)
                {
                    UHealthActionEvAlertRes f = new UHealthActionEvAlertRes();

                    f.res = in.readInt();
                    f.type = in.readInt();
                    f.attr = in.readInt();

                    return f;
                }

                public UHealthActionEvAlertRes[] newArray(int size) {
                    return new UHealthActionEvAlertRes[size];
                }
            };
    }

    /**
     * Carries personal data, display options, firmware slots and alarms in one payload. Its
     * marshalled form has a fixed shape, three strings and 59 ints, whatever firmwareTypeCnt and
     * alarmCnt say, because the firmware and alarm arrays are always written at their full
     * declared sizes.
     */
    public static class UHealthActionSetProfileInfo implements Parcelable {

        public static final int UNIT_ST = 1;
        public static final int UNIT_EN = 2;
        /**
         * Constants from different groups share numbers. NONE, TIME_SYSTEM_12 and LATEST_MENU_VIEW
         * are all 0, and CHECK, VIEW_DATE, WATCH_VIEW, TIME_SYSTEM_24, UNIT_ST and MALE are all 1,
         * so a value alone does not say which group it came from.
         */
        public static final int TIME_SYSTEM_12 = 0;
        public static final int TIME_SYSTEM_24 = 1;
        public static final int VIEW_DATE = 1;
        public static final int LATEST_MENU_VIEW = 0;
        public static final int WATCH_VIEW = 1;
        public static final int NONE = 0;
        public static final int CHECK = 1; /* Notify check */
        public static final int MALE   = 1;
        public static final int FEMALE = 2;
        /**
         * 5 sizes the four alarm arrays and bounds both alarm loops. Changing it changes the
         * parcel length by 4 ints per slot on both sides at once.
         */
        public static final int FITNESSBAND_ALARM_MAX_CNT = 5;
        /**
         * alarmEnable values are bitmaps: 0x80 marks the alarm enabled and the lower seven bits
         * pick days, Monday 0x40 down to Sunday 0x01. An alarm on for Monday and Friday is 0x80 |
         * 0x40 | 0x04 = 0xC4 (196), and ALARM_DISABLE is 0.
         */
        public static final int ALARM_ENABLE      = 0x80;  /* Alarm enable bit map */
        public static final int ALARM_ENABLE_MON  = 0x40;
        public static final int ALARM_ENABLE_TUE  = 0x20;
        public static final int ALARM_ENABLE_WED  = 0x10;
        public static final int ALARM_ENABLE_THR  = 0x08;
        public static final int ALARM_ENABLE_FRI  = 0x04;
        public static final int ALARM_ENABLE_SAT  = 0x02;
        public static final int ALARM_ENABLE_SUN  = 0x01;
        public static final int ALARM_DISABLE     = 0x00;
        /**
         * 4 sizes firmwareType and firmwareVersion and bounds both firmware loops.
         */
        public static final int FITNESSBAND_FIRM_MAX_CNT = 4;


        public String  name = null;
        /**
         * name_len travels as its own int after name, and nothing here relates it to
         * name.length(). id_len and id are handled the same way.
         */
        public int     name_len = 0;
        public String  id = null;
        public int     id_len = 0;
        public int     age = 0;
        public int     gen = 0;   /* female(2) & male(1) */
        public int     hgt = 0;     /* Height */
        public int     wgt = 0;      /* Weight */
        public int     byear = 0;      /* Birth Year */
        public int     bmon = 0;      /* Birth Month */
        public int     bday = 0;      /* Birth Date */
        public int	   step_len = 0;
        public int     fat_wgt = 0;   /* Body Fat */
        public int     unit = 0;  /* Unit */
        public String  lang = null;
        public int     sync_period = 0;
        public int     goal = 0;   /* Goal */
        public int     stm_hour = 0;   /* Scheduled Time : Hour */
        public int     stm_min = 0;   /* Scheduled Time : Minute */
        public int     wtm_hour = 0;   /* Wake Up Time : Hour */
        public int     wtm_min = 0;   /* Wake Up Time : Minute */
        public int     musicControl = 0;  /* Music Control */
        public int     activeFeedback = 0;    /* Active Feedback : NONE or CHECK */
        public int     displayDuration = 0;
        /**
         * Defaults to 0, the 12-hour system, while TIME_SYSTEM_24 is 1.
         */
        public int     timeSystem = TIME_SYSTEM_12;  /* 12hour or 24hour */
        public int     viewDate = 0;  /* View date */
        public int     initialScreen = LATEST_MENU_VIEW;  /* Lastest menu screen or Watch screen */
        public int     gestureDisplayOn = 0;  /* Gesture display */
        public int     gestureMoveOn = 0; /* Gesture move */
        public int     HRDisplayOn = 0;  /* HR sensor display */
        public int     firmwareTypeCnt = 0;
        /**
         * Both firmware arrays are allocated at 4 slots. Replacing either with a shorter array
         * makes writeToParcel throw ArrayIndexOutOfBoundsException, because the loop always reads
         * 4 entries.
         */
        public int[]   firmwareType = new int[FITNESSBAND_FIRM_MAX_CNT];
        public int[]   firmwareVersion = new int[FITNESSBAND_FIRM_MAX_CNT];
        public int     checkDispSpeed = 0;
        public int     checkDispPace = 0;
        /**
         * alarmCnt travels as a plain int. The four alarm arrays are still written in full, 5
         * entries each, even when alarmCnt is smaller.
         */
        public int     alarmCnt = 0;
        public int[]   alarmHour = new int[FITNESSBAND_ALARM_MAX_CNT];
        public int[]   alarmMin = new int[FITNESSBAND_ALARM_MAX_CNT];
        public int[]   alarmEnable = new int[FITNESSBAND_ALARM_MAX_CNT];
        public int[]   alarmSnoozeDur= new int[FITNESSBAND_ALARM_MAX_CNT];


        /**
        *@brief constructor of UHealthActionSetProfileInfo
        */
        public UHealthActionSetProfileInfo(){}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // Writes the strings name, id and lang at their fixed positions among the ints. Any of
            // them may be null, which writeString records and readString returns as null.
            dest.writeString(name);
            dest.writeInt(name_len);
            dest.writeString(id);
            dest.writeInt(id_len);
            dest.writeInt(age);
            dest.writeInt(gen);
            dest.writeInt(hgt);
            dest.writeInt(wgt);
            dest.writeInt(byear);
            dest.writeInt(bmon);
            dest.writeInt(bday);
            dest.writeInt(step_len);
            dest.writeInt(fat_wgt);
            dest.writeInt(unit);
            dest.writeString(lang);
            dest.writeInt(sync_period);
            dest.writeInt(goal);
            dest.writeInt(stm_hour);
            dest.writeInt(stm_min);
            dest.writeInt(wtm_hour);
            dest.writeInt(wtm_min);
            dest.writeInt(musicControl);
            dest.writeInt(activeFeedback);
            dest.writeInt(displayDuration);
            dest.writeInt(timeSystem);
            dest.writeInt(viewDate);
            dest.writeInt(initialScreen);
            dest.writeInt(gestureDisplayOn);
            dest.writeInt(gestureMoveOn);
            dest.writeInt(HRDisplayOn);
            // firmwareTypeCnt is written, but the loop below ignores it and always writes all 4
            // type/version pairs, interleaved as type[0], version[0], type[1] and so on.
            dest.writeInt(firmwareTypeCnt);

            for (int i = 0; i < FITNESSBAND_FIRM_MAX_CNT; i++)
            {
                dest.writeInt(firmwareType[i]);
                dest.writeInt(firmwareVersion[i]);
            }

            dest.writeInt(checkDispSpeed);
            dest.writeInt(checkDispPace);
            dest.writeInt(alarmCnt);

            // Writes 5 alarm slots of 4 ints each, 20 ints in all, interleaved per slot as hour,
            // minute, enable bitmap and snooze duration.
            for (int i = 0; i < FITNESSBAND_ALARM_MAX_CNT; i++)
            {
                dest.writeInt(alarmHour[i]);
                dest.writeInt(alarmMin[i]);
                dest.writeInt(alarmEnable[i]);
                dest.writeInt(alarmSnoozeDur[i]);
            }
        }

        public static final Parcelable.Creator<UHealthActionSetProfileInfo> CREATOR  =
            new Parcelable.Creator<UHealthActionSetProfileInfo>() {
                public UHealthActionSetProfileInfo createFromParcel(Parcel in)
                {
                    // The new object already holds 4-slot firmware arrays and 5-slot alarm arrays
                    // from its field initializers, and the loops below fill those arrays in place
                    // instead of allocating new ones.
                    UHealthActionSetProfileInfo f = new UHealthActionSetProfileInfo();

                    f.name = in.readString();
                    f.name_len = in.readInt();
                    f.id = in.readString();
                    f.id_len = in.readInt();
                    f.age = in.readInt();
                    f.gen = in.readInt();
                    f.hgt = in.readInt();
                    f.wgt = in.readInt();
                    f.byear = in.readInt();
                    f.bmon = in.readInt();
                    f.bday = in.readInt();
                    f.step_len = in.readInt();
                    f.fat_wgt = in.readInt();
                    f.unit = in.readInt();
                    f.lang = in.readString();
                    f.sync_period = in.readInt();
                    f.goal = in.readInt();
                    f.stm_hour = in.readInt();
                    f.stm_min = in.readInt();
                    f.wtm_hour = in.readInt();
                    f.wtm_min = in.readInt();
                    f.musicControl = in.readInt();
                    f.activeFeedback = in.readInt();
                    f.displayDuration = in.readInt();
                    f.timeSystem = in.readInt();
                    f.viewDate = in.readInt();
                    f.initialScreen = in.readInt();
                    f.gestureDisplayOn = in.readInt();
                    f.gestureMoveOn = in.readInt();
                    f.HRDisplayOn = in.readInt();
                    // This count is read back as sent and does not limit the loop that follows.
                    f.firmwareTypeCnt = in.readInt();

                    for (int i = 0; i < FITNESSBAND_FIRM_MAX_CNT; i++)
                    {
                        // Reads type then version for each slot, mirroring the interleaved writes.
                        f.firmwareType[i] = in.readInt();
                        f.firmwareVersion[i] = in.readInt();
                    }

                    f.checkDispSpeed = in.readInt();
                    f.checkDispPace = in.readInt();
                    f.alarmCnt = in.readInt();

                    for (int i = 0; i < FITNESSBAND_ALARM_MAX_CNT; i++)
                    {
                        // Reads hour, minute, enable and snooze for each of the 5 slots, in the
                        // written order.
                        f.alarmHour[i] = in.readInt();
                        f.alarmMin[i] = in.readInt();
                        f.alarmEnable[i] = in.readInt();
                        f.alarmSnoozeDur[i] = in.readInt();
                    }

                    return f;
                }

                public UHealthActionSetProfileInfo[] newArray(int size) {
                    return new UHealthActionSetProfileInfo[size];
                }
            };
    }

    /**
     * Result for the personal-info action pair: one int outcome code, default RES_SUCCESS.
     */
    public static class UHealthActionResSetPsnInfo implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResSetPsnInfo
        */
        public UHealthActionResSetPsnInfo() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResSetPsnInfo> CREATOR  =
            new Parcelable.Creator<UHealthActionResSetPsnInfo>() {
                public UHealthActionResSetPsnInfo createFromParcel(Parcel in)
                {
                    UHealthActionResSetPsnInfo f = new UHealthActionResSetPsnInfo();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResSetPsnInfo[] newArray(int size) {
                    return new UHealthActionResSetPsnInfo[size];
                }
            };
    }

    /**
     * Same one-int result layout as UHealthActionResSetPsnInfo.
     */
    public static class UHealthActionResSetPsnLifegramInfo implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;

        /**
        *@brief constructor of UHealthActionResSetPsnLifegramInfo
        */
        public UHealthActionResSetPsnLifegramInfo() {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One int, the outcome code.
            dest.writeInt(res);
        }

        public static final Parcelable.Creator<UHealthActionResSetPsnLifegramInfo> CREATOR  =
            new Parcelable.Creator<UHealthActionResSetPsnLifegramInfo>() {
                public UHealthActionResSetPsnLifegramInfo createFromParcel(Parcel in)
                {
                    UHealthActionResSetPsnLifegramInfo f = new UHealthActionResSetPsnLifegramInfo();

                    f.res = in.readInt();

                    return f;
                }

                public UHealthActionResSetPsnLifegramInfo[] newArray(int size) {
                    return new UHealthActionResSetPsnLifegramInfo[size];
                }
            };
    }

    /**
    *@brief asynchronous event class, get authorization
    */
    public static class UHealthActionEvAuth implements Parcelable {

        public int res = 0;
        public String id = null;
        public String addr = null;
        public int fwCnt = 0;
        /**
         * fwVer and fwType are created with AUTH_FW_CNT (4) slots. AUTH_FW_CNT is declared below
         * but, as a static constant, is set before any instance exists.
         */
        public int [] fwVer = new int[AUTH_FW_CNT];
        public int [] fwType = new int[AUTH_FW_CNT];

        /**
         * res in this event takes these codes, 0 to 4. AUTH_FW_CNT is an array size rather than a
         * result code, even though its value 4 equals AUTH_EV_WRONG_ID.
         */
        public static final int AUTH_RES_SUCCESS = 0;
        public static final int AUTH_EV_NULL = 1;
        public static final int AUTH_EV_NEED_TO_FU = 2;
        public static final int AUTH_EV_WRONG_PWD = 3;
        public static final int AUTH_EV_WRONG_ID = 4;
        public static final int AUTH_FW_CNT = 4;

        /**
        *@brief constructor of UHealthActionEvAuth
        */
        public UHealthActionEvAuth () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(res);
            dest.writeString(id);
            dest.writeString(addr);
            // fwCnt travels as a separate int, and nothing here checks it against the array
            // lengths.
            dest.writeInt(fwCnt);
            // writeIntArray writes the array length before its elements, so each array travels at
            // whatever length it has. A null array is written as a null marker.
            dest.writeIntArray(fwVer);
            dest.writeIntArray(fwType);
        }

        public static final Parcelable.Creator<UHealthActionEvAuth> CREATOR  =
            new Parcelable.Creator<UHealthActionEvAuth>() {
                public UHealthActionEvAuth createFromParcel(Parcel in)
                {
                    UHealthActionEvAuth f = new UHealthActionEvAuth();

                    f.res = in.readInt();
                    f.id = in.readString();
                    f.addr = in.readString();
                    f.fwCnt = in.readInt();
                    // createIntArray allocates exactly the sent length, so a received fwVer may
                    // hold more or fewer than AUTH_FW_CNT entries, and it is null if the sender's
                    // array was null.
                    f.fwVer = in.createIntArray();
                    f.fwType = in.createIntArray();

                    return f;
                }

                public UHealthActionEvAuth[] newArray(int size) {
                    return new UHealthActionEvAuth[size];
                }
            };
    }

    /**
     * Event carrying a device list. res and num come first, then the UHealthDevice array.
     */
    public static class UHealthActionEvGetDevList implements Parcelable {
        /**Result*/
        public int res = RES_SUCCESS;
        /**number of devices*/
        public int num = 0;
        /**
         * devList starts null, and num is a separate count that nothing here checks against
         * devList.length.
         */
        public UHealthDevice[] devList = null;

        /**
        *@brief constructor of UHealthActionEvGetDevList
        */
        public UHealthActionEvGetDevList () {}

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            dest.writeInt(res);
            dest.writeInt(num);
            // writeParcelableArray writes the element count, then each UHealthDevice with its
            // class name and fifteen fields.
            dest.writeParcelableArray(devList, 0);

        }

        public static final Parcelable.Creator<UHealthActionEvGetDevList> CREATOR  =
            new Parcelable.Creator<UHealthActionEvGetDevList>() {
                public UHealthActionEvGetDevList createFromParcel(Parcel in)
                {
                    UHealthActionEvGetDevList f = new UHealthActionEvGetDevList();

                    f.res = in.readInt();
                    f.num = in.readInt();

                    Parcelable[] p = in.readParcelableArray(UHealthDevice.class.getClassLoader());
                    // a null array was written when devList was unset
                    if (p != null) {
                        // Elements are copied one by one, because the returned Parcelable[] cannot
                        // be cast to UHealthDevice[] as a whole. A zero-length array yields an
                        // empty devList.
                        f.devList = new UHealthDevice[p.length];
                        for (int i = 0; i < p.length; i++) {
                            f.devList[i] = (UHealthDevice)p[i];
                        }
                    }

                    return f;
                }

                public UHealthActionEvGetDevList[] newArray(int size) {
                    return new UHealthActionEvGetDevList[size];
                }
            };
    }
}
