package com.lantelix.android.healthset.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothFactory;
import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HealthsetInterface implements HealthsetBluetoothInterface.HealthsetBluetoothListener {

    /**
     * Preamble, length, COMMAND_ACK, status byte.
     */
    private static final int ACK_LENGTH = 4;

    /** Preamble that is transmitted at the beginning of all packets */
    public static final byte PREAMBLE = 0x44;

    /** Command to start a workout. */
    public static final byte COMMAND_START = 0x01;
    /** Command to stop a workout. */
    public static final byte COMMAND_STOP = 0x02;
    /** Command to set Healthset variables */
    public static final byte COMMAND_SET_PARAMETERS = 0x04;
    /** Command to get Healthset variables */
    public static final byte COMMAND_GET_PARAMETERS = 0x08;
    /**
     * Reply type for commands that return only a status byte.
     */
    public static final byte COMMAND_ACK = (byte) 0x10;
    /** Response carrying the requested parameter values */
    public static final byte COMMAND_DATA = 0x20;
    /** Command to perform a communication check */
    public static final byte COMMAND_COMCHECK = 0x30;
    /** Command to start a procedure */
    public static final byte COMMAND_PROCSTART = 0x40;

    /** Status codes carried in an ACK response. */
    public static final byte ACK = 0x0;
    public static final byte NACK = 0x1;
    public static final byte MEH = 0x2;
    public static final byte NOGO = 0x3;
    public static final byte UNK = 0x4;
    public static final byte NOSTOP = 0x5;

    static final String TAG = HealthsetInterface.class.getSimpleName();

    /** Activity modes, used as values of the ACTIVITY_MODE parameter. */
    public enum HealthsetActivityMode {
        /** Set the activity mode for running. */
        RUNNING(0x01),
        /** Set the activity mode for low HR. */
        LOW_HR(0x02),
        /** Set the activity mode for cycling. */
        CYCLING(0x03),
        /** Set the activity mode for weightlifting. */
        WEIGHTS(0x04),
        /** Set the activity mode for aerobics. */
        AEROBICS(0x05);

        byte value;

        HealthsetActivityMode( int value ) {
            this.value = (byte)value;
        }

        public byte valueOf() {
            return value;
        }

        /**
         * Linear search over the modes; returns null when no mode has this code.
         */
        public static HealthsetActivityMode convert( byte value ) {
            HealthsetActivityMode result = null;
            for( HealthsetActivityMode mode : HealthsetActivityMode.values() ) {
                if( mode.valueOf() == value ) {
                    result = mode;
                    break;
                }
            }

            return result;
        }

        @Override
        public String toString() {
            // Returns the numeric code as a string, so CYCLING gives "3". That string can be
            // passed directly as the ACTIVITY_MODE value to setParameters, which parses it with
            // Integer.parseInt.
            return Byte.toString(value);
        }

    }

    /** Enumeration of Healthset's readable parameters. */
    public enum HealthsetReadableParam {
        /** Instantaneous heart rate */
        BPM(0x20),
        /** Average heart rate */
        BPM_AVERAGE(0x21),
        /** Minimum heart rate */
        BPM_MIN(0x22),
        /** Maximum heart rate */
        BPM_MAX(0x23),
        /** Current heart rate zone */
        CURRENT_HR_ZONE(0x24),
        /** Cadence, steps per minute */
        SPM(0x30),
        /** Distance */
        DISTANCE(0x31),
        /** Activity count */
        ACTIVITY_COUNT(0x32),
        /** Total number of steps */
        TOTAL_STEPS(0x33),
        /** Speed */
        SPEED(0x34),

        /** Oxygen consumption */
        VO2(0x40),
        /** Calorie burn rate */
        CALORIE_RATE(0x41),
        /** Calories consumed */
        CALORIES(0x42),
        /** VO2 Max */
        VO2_MAX(0x43),

        /** Firmware version number */
        FIRMWARE_VER_NUM(0x44),
        /** Procedure Hardware Part ID */
        PROC_PART_ID(0x47),
        /** Procedure Serial ID Upper digits*/
        PROC_SERIAL_ID_U(0x48),
        /** Procedure Serial ID Lower digits*/
        PROC_SERIAL_ID_L(0x49),
        /** Detector Hardware Part ID */
        DETECTOR_PART_ID(0x4A),
        /** Detector Serial ID Upper digits*/
        DETECTOR_SERIAL_ID_U(0x4B),
        /** Detector Serial ID Lower digits*/
        DETECTOR_SERIAL_ID_L(0x4C),
        /** Accelerometer Hardware Part ID */
        ACCEL_PART_ID(0x4D),
        /** Accelerometer Serial ID Upper digits*/
        ACCEL_SERIAL_ID_U(0x4E),
        /** Accelerometer Serial ID Lower digits*/
        ACCEL_SERIAL_ID_L(0x4F),
        /** Procedure state */
        PROC_STATE(0x10),
        /** Signal flag and quality */
        SIGNAL_FLAG_AND_QUALITY(0x11),
        /** Optical Input DC level */
        OPTICAL_INPUT_DC_LEVEL(0x12),
        /** POST results */
        POST_RESULTS(0x13),
        /** Battery Voltage */
        BATTERY_VOLTAGE(0x14),
        /** Out of ear warning */
        OUT_OF_EAR(0x15),
        /** Customer version number */
        CUSTOMER_VERSION_NUMBER(0x7F);


        byte value;

        HealthsetReadableParam( int value ) {
            this.value = (byte)value;
        }

        public byte valueOf() {
            return value;
        }

        /**
         * Returns null for a code that is not listed.
         */
        public static HealthsetReadableParam convert( byte value ) {
            HealthsetReadableParam result = null;
            for( HealthsetReadableParam param : HealthsetReadableParam.values() ) {
                if( param.valueOf() == value ) {
                    result = param;
                    break;
                }
            }

            return result;
        }
    }

    /** Enumeration of Healthset's writeable parameters. */
    public enum HealthsetWriteableParam {
        /** User age */
        AGE(0x10),
        /** User gender, FEMALE or MALE */
        GENDER(0x11),
        /** User weight */
        WEIGHT(0x12),
        /** User height */
        HEIGHT(0x13),
        /** User's resting heart rate */
        HEART_RATE_REST(0x14),
        /** User's maximum heart rate */
        HEART_RATE_MAX(0x15),
        /** OOE quality factor */
        OOE_QUAL_FACTOR(0x16),
        /** Number of frames used when averaging speed */
        NUM_FRAMES_SPEED_AVG(0x17),
        /** LED Drive Level */
        LED_DRIVE_LEVEL(0x18),
        /** LED Auto Adjuster enable */
        LED_AUTO_ADJUST_EN(0x19),
        /** Clear values */
        CLEAR_VALUES(0x1A),

        /** Activity mode. See HealthsetActivityMode */
        ACTIVITY_MODE(0x20),
        /** Walking step calibration */
        WALK_CALIBRATION_1(0x21),
        WALK_CALIBRATION_2(0x22),
        /** Running step calibration */
        RUN_CALIBRATION_1(0x23),
        RUN_CALIBRATION_2(0x24),
        /** VO2 calibration, Monomial #1 */
        VO2_CAL_MO_ONE_1(0x25),
        VO2_CAL_MO_ONE_2(0x26),
        /** VO2 calibration, Monomial #2 */
        VO2_CAL_MO_TWO_1(0x27),
        VO2_CAL_MO_TWO_2(0x28),
        /** VO2 calibration, Monomial #3 */
        VO2_CAL_MO_THREE_1(0x29),
        VO2_CAL_MO_THREE_2(0x2A),
        /** Heart Rate running average time */
        HR_RUNNING_AVERAGE_TIME(0x2B),

        /** Upper Heart Rate zone 1 boundary */
        UPPER_LIMIT_HR_ZONE_1(0x30),
        /** Upper Heart Rate zone 2 boundary */
        UPPER_LIMIT_HR_ZONE_2(0x31),
        /** Upper Heart Rate zone 3 boundary */
        UPPER_LIMIT_HR_ZONE_3(0x32),
        /** Upper Heart Rate zone 4 boundary */
        UPPER_LIMIT_HR_ZONE_4(0x33),
        /** Upper Heart Rate zone 5 boundary */
        UPPER_LIMIT_HR_ZONE_5(0x34);

        byte value;

        HealthsetWriteableParam( int value ) {
            this.value = (byte)value;
        }
        /**
         * Values for GENDER. Like every written value they are parsed as decimal integers before
         * sending.
         */
        public static final String FEMALE = "0";
        public static final String MALE = "1";

        public byte getValue() {
            return value;
        }
    }

    /** Interface for receiving notifications on HealthSet related events. */
    public interface HealthsetListener {

        public enum FailureType {
            /** Timeout talking to HealthSet */
            TIMEOUT,
            /** Unknown error when interacting with HealthSet */
            UNKNOWN,
            /** Error writing to HealthSet */
            WRITE,
            /** Error reading from HealthSet */
            READ,
            /** A malformed packet was received from HealthSet. */
            INVALID_PACKET_RECEIVED,
            /** Although valid, the response may not be the response requested so we detect that, too. */
            UNEXPECTED_RESPONSE
        }

        /** Indicates successful connection with HealthSet. */
        public void onHealthsetConnected( String deviceAddress );

        /** Indicates successful disconnection with HealthSet. */
        public void onHealthsetDisconnected();

        /** Indicates that the parameters were set */
        public void onHealthsetSetParametersComplete();

        /** Indicates that the parameters were read */
        public void onHealthsetGetParametersComplete(Map<HealthsetReadableParam, String> params);

        /** Indicates that a workout has been started */
        public void onHealthsetWorkoutStarted();

        /** Indicates that a procedure has been started */
        public void onHealthsetProcStarted();

        /** Indicates that a workout has been paused */
        public void onHealthsetWorkoutPaused();

        /** Indicates that a workout has been resumed */
        public void onHealthsetWorkoutResumed();

        /** Indicates that a workout has been stopped */
        public void onHealthsetWorkoutStopped();

        /** An error occurred with HealthSet */
        public void onHealthsetCommandFailed( FailureType failure );

        /** Indicates that a communication check succeeded. */
        public void onHealthsetConnExists();
    }

    public class HealthsetException extends Exception {
    }

    public class NoHealthsetConnected extends HealthsetException {
        public NoHealthsetConnected() {
            super();
        }
    }

    // --------------------------------------------------------------------------------------


    private static volatile HealthsetInterface instance = null;
    private HealthsetBluetoothFactory healthsetBluetoothFactory;
    private boolean healthsetConnected = false;
    private HealthsetCommandWorker currentWorker = null;

    private Map<HealthsetListener,HealthsetListenerTransport> listeners;

    private Context _context;
    private HealthsetBluetoothInterface bluetooth;
    HealthsetConnectDisconnectHelper healthsetConnectDisconnectHelper;
    boolean connecting;


    /** Used to obtain the singleton instance of HealthsetInterface. */
    public static HealthsetInterface getInstance( Context context ) {
        if(instance == null) {
            // Keeps the application context, so the singleton does not hold on to an Activity or
            // other short-lived context.
            instance = new HealthsetInterface( context.getApplicationContext() );
        }
        return instance;
    }

    /**
     * The worker and helper are stopped under the instance lock. Then the Bluetooth link is
     * dropped and the flags reset, so the next connectToHealthset creates a fresh Bluetooth
     * interface.
     */
    public void shutdown() {
        Log.v(TAG, "shutdown");
        if( instance != null ) {
            synchronized (instance) {
                if( null != healthsetConnectDisconnectHelper) {
                    healthsetConnectDisconnectHelper.shutdown();
                    healthsetConnectDisconnectHelper = null;
                }
                if( null != currentWorker) {
                    currentWorker.shutdown();
                    currentWorker = null;
                }
            }

            if( null != bluetooth) {
                bluetooth.disconnect();
                bluetooth = null;
            }
            setHealthsetConnected(false);
            connecting = false;
        }
    }

    /** Indicates if HealthSet is busy */
    public boolean isHealthsetBusy(){
        // Locks on the singleton, the same monitor that guards currentWorker in
        // simpleHealthsetCommand and in the worker callbacks.
        synchronized( instance ) {
            return (null != currentWorker);
        }
    }

    /** Used to register a listener to receive notifications of HealthSet activity.
     *  All registered listeners are notified, but only one command can be executed
     *  against HealthSet at any given time.
     */
    public void registerListener( HealthsetListener listener, Looper looper ) {
        // Re-registering a listener keeps its existing transport, so the Looper given the first
        // time stays in effect.
        synchronized (listeners) {
            HealthsetListenerTransport listenerTransport = listeners.get(listener);
            if( null == listenerTransport ) {
                listenerTransport = new HealthsetListenerTransport( listener, looper );
            }
            listeners.put(listener, listenerTransport );
        }
    }

    /** Used to UNregister a listener that was previously registered. */
    public void unregisterListener( HealthsetListener listener ) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Used to connect to a HealthSet given a known device address.
     * @param deviceAddress The address of the remote device to connect to.
     * @return False if Bluetooth is not enabled, true otherwise.
     */
    public boolean connectToHealthset( String deviceAddress ) {

        Log.v( TAG, "connectToHealthset [" + deviceAddress + "]" );
        synchronized( instance ) {

            Log.v(TAG, "isHealthsetConnected [" + isHealthsetConnected() +"]" );
            Log.v(TAG, "connecting [" + connecting +"]" );
            // A call made while already connected or connecting starts nothing and still returns
            // true.
            if( !isHealthsetConnected() && (!connecting) ) {
                connecting = true;
                Log.v(TAG, "- healthset.connecting!!!!!!!!!!11" + connecting );
                if( null == bluetooth ) {
                    bluetooth = getHealthsetBluetoothFactory().create(_context);
                }
                // Registered on every attempt so that deviceConnected and deviceDisconnected reach
                // this object.
                bluetooth.registerListener( this );

                if( !bluetooth.isEnabled() ) {
                    Log.v( TAG, "Bluetooth not enabled" );
                    // Cleared before returning so a later call can try again once Bluetooth is on.
                    connecting = false;
                    return false;
                }

                Log.v( TAG, "Connecting to [" + deviceAddress + "]" );
                healthsetConnectDisconnectHelper = new HealthsetConnectDisconnectHelper(
                        this,
                        bluetooth,
                        deviceAddress,
                        true);
            }
            return true;
        }
    }

    /** Used to disconnect from a HealthSet if connected. */
    public boolean disconnectFromHealthset() {

        // Starts a disconnect only when connected and no connect or disconnect helper is still
        // running. The result is always false; a failed disconnect is reported to listeners as
        // TIMEOUT.
        if( isHealthsetConnected() && (null == healthsetConnectDisconnectHelper) ) {
            healthsetConnectDisconnectHelper = new HealthsetConnectDisconnectHelper(
                    this,
                    bluetooth,
                    null,
                    false);
        }

        return false;
    }

    /** Sets multiple HealthSet parameters in a batch command.
     *  @param data A mapping of parameters to their new values.
     *  @return True if the command was started, false otherwise. */
    public boolean setParameters( final Map<HealthsetWriteableParam, String> data ) throws NoHealthsetConnected, IOException  {

        final OnSuccessHandler onSuccess = new OnSuccessHandler() {
            @Override
            public void onSuccess( byte[] data ) {
                synchronized( listeners ) {
                    for(HealthsetListenerTransport listener : listeners.values()) {
                        listener.healthsetSetParametersComplete();
                    }
                }
            }
        };
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Each entry adds three bytes: the parameter id, then the 16-bit value. Entries go out in
        // the map's iteration order, and an empty map sends the command alone.
        for( HealthsetWriteableParam key : data.keySet()) {
            String value = data.get(key);
            byteArrayOutputStream.write( key.getValue() );
            byteArrayOutputStream.write( getBytesForString(value) );
        }
        boolean ret = simpleHealthsetCommand(COMMAND_SET_PARAMETERS, byteArrayOutputStream, ACK_LENGTH, COMMAND_ACK, onSuccess);

        return ret;
    }

    /** Used to get a set of parameters from HealthSet.
     * @param params A set of parameters to be fetched.
     * @return True if the command was started, false otherwise.
     * @throws NoHealthsetConnected Indicates there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean getParameters(final List<HealthsetReadableParam> params) throws NoHealthsetConnected, IOException {
        Log.i(TAG, "getParameters()");
        final OnSuccessHandler onSuccess = new OnSuccessHandler() {
            @Override
            public void onSuccess(byte[] data) {
                byte command;
                Map<HealthsetReadableParam, String> results = new HashMap<HealthsetReadableParam, String>();
                byte[] usbytes = new byte[2];
                // The reply is preamble, length, COMMAND_DATA, then one triple per parameter: id,
                // high byte, low byte. Two params give 9 bytes: 0x44, 7, 0x20, 0x20, 0x00, 0x48,
                // 0x14, 0x00, 0x05 yields BPM "72" and BATTERY_VOLTAGE "5".
                for (int i = 3; i < data.length; i+= 3) {
                    usbytes[0] = data[i+1];
                    usbytes[1] = data[i+2];
                    command = data[i];
                    // An id not listed in HealthsetReadableParam maps to null, which HashMap
                    // stores as a null key. A repeated id keeps its last value.
                    HealthsetReadableParam param = HealthsetReadableParam.convert(command);
                    String result = getStringForBytes(usbytes);
                    results.put(param, result);
                    Log.i(TAG, "getParameters() param::[" + i + "]" + data[i]);
                }
                synchronized( listeners ) {
                    for(HealthsetListenerTransport listener : listeners.values()) {
                        Log.i(TAG, "getParameters() result***********" );
                        // Every listener receives the same map instance.
                        listener.healthsetGetParametersComplete(results);

                    }
                }
            }
        };
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for( HealthsetReadableParam key : params) {
            byte keyAsByte = key.valueOf();
            byteArrayOutputStream.write(keyAsByte);
        }
        // Three header bytes plus three per parameter, so asking for 4 parameters expects 15
        // bytes.
        int responseLength = (params.size() * 3)+3;
        boolean ret = simpleHealthsetCommand(COMMAND_GET_PARAMETERS, byteArrayOutputStream, responseLength, COMMAND_DATA, onSuccess);

        return ret;
    }

    /** Used to start a workout session.
     * @return True if the command was started, false otherwise.
     * @throws NoHealthsetConnected When there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean startWorkout() throws NoHealthsetConnected, IOException {

        Log.v(TAG, "startWorkout()");

        final OnSuccessHandler onSuccess = new OnSuccessHandler() {

            @Override
            public void onSuccess(byte[] data) {
                Log.v(TAG, "startWorkout().onSuccess()");
                synchronized( listeners ) {
                    for(HealthsetListenerTransport listener : listeners.values()) {
                        listener.healthsetWorkoutStarted();
                    }
                }
            }
        };
        return simpleHealthsetCommand( COMMAND_START, null, ACK_LENGTH, COMMAND_ACK, onSuccess );
    }

    /** Used to stop a workout session.
     * @return True if the command was started, false otherwise.
     * @throws NoHealthsetConnected When there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean stopWorkout() throws NoHealthsetConnected, IOException {
        Log.v( TAG, "stopWorkout" );
        final OnSuccessHandler onSuccess = new OnSuccessHandler() {

            @Override
            public void onSuccess(byte[] data) {
                synchronized( listeners ) {
                    for(HealthsetListenerTransport listener : listeners.values()) {
                        listener.healthsetWorkoutStopped();
                    }
                }
            }
        };
        return simpleHealthsetCommand( COMMAND_STOP, null, ACK_LENGTH, COMMAND_ACK, onSuccess );
    }

    /** Used to Pause a workout session. Only the listeners are notified.
     * @return Always true.
     * @throws NoHealthsetConnected When there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean pauseWorkout() throws NoHealthsetConnected, IOException
    {
        synchronized( listeners ) {
            for(HealthsetListenerTransport listener : listeners.values()) {
                listener.healthsetWorkoutPaused();
            }
        }
        return true;
    }


    /** Used to Resume a workout session. Only the listeners are notified.
     * @return Always true.
     * @throws NoHealthsetConnected When there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean resumeWorkout() throws NoHealthsetConnected, IOException
    {
        synchronized( listeners ) {
            for(HealthsetListenerTransport listener : listeners.values()) {
                listener.healthsetWorkoutResumed();
            }
        }
        return true;
    }


    /** Used to initiate a communication check.
     * @return True if the command was started, false otherwise.
     * @throws NoHealthsetConnected When there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean comCheck() throws NoHealthsetConnected, IOException {
        final OnSuccessHandler onSuccess = new OnSuccessHandler() {
            @Override
            public void onSuccess(byte[] data) {
                synchronized( listeners ) {
                    for(HealthsetListenerTransport listener : listeners.values()) {
                        listener.healthsetComCheck();
                    }
                }
            }
        };
        return simpleHealthsetCommand( COMMAND_COMCHECK, null, ACK_LENGTH, COMMAND_ACK, onSuccess );
    }


    /** Used to start a procedure.
     * @return True if the command was started, false otherwise.
     * @throws NoHealthsetConnected When there is no HealthSet connected.
     * @throws IOException Should Bluetooth have an error.
     */
    public boolean procStart() throws NoHealthsetConnected, IOException {
        final OnSuccessHandler onSuccess = new OnSuccessHandler() {
            @Override
            public void onSuccess(byte[] data) {
                synchronized( listeners ) {
                    for(HealthsetListenerTransport listener : listeners.values()) {
                        listener.healthsetProcStart();
                    }
                }
            }
        };
        return simpleHealthsetCommand( COMMAND_PROCSTART, null, ACK_LENGTH, COMMAND_ACK, onSuccess );
    }


    /** Indicates if HealthSet is connected. */
    public boolean isHealthsetConnected() {
        return healthsetConnected;
    }

    /** Returns true if a mocked out factory is being used. */
    public boolean isMockBluetoothFactory() {
        return getHealthsetBluetoothFactory().isMock();
    }

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////


    private HealthsetInterface( Context context ) {
        listeners = new HashMap<HealthsetListener, HealthsetListenerTransport>();
        _context = context;
    }

    /**
     * Reaches every registered listener on its own Looper; also called from the helper threads.
     */
    final void notifyListenersOfFailure( HealthsetListener.FailureType type ) {
        synchronized( listeners ) {
            for(HealthsetListenerTransport listener : listeners.values()) {
                listener.healthsetCommandFailed(type);
            }
        }
    }

    /**
     * Sends the value as two big-endian bytes holding its low 16 bits, so "300" becomes 0x01,
     * 0x2C. Values above 65535 lose their upper bits, and "-1" becomes 0xFF, 0xFF. A non-numeric
     * string makes Integer.parseInt throw NumberFormatException out of setParameters.
     */
    private byte[] getBytesForString( String value ) {
        int asInt = Integer.parseInt(value);
        int hi = (asInt & 0xFF00) >> 8;
        int lo = asInt & 0xFF;
        byte[] data = new byte[2];
        data[0] = (byte)hi;
        data[1] = (byte)lo;
        return data;
    }

    /**
     * Reads the two bytes as an unsigned big-endian number from 0 to 65535, so 0x01, 0x2C gives
     * "300". A value written as "-1" therefore reads back as "65535".
     */
    private String getStringForBytes( byte[] data ) {
        int hi = data[0] & 0xFF;
        int lo = data[1] & 0xFF;
        int asInt = (hi << 8 ) | lo;

        return new Integer(asInt).toString();
    }

    private void setHealthsetConnected(boolean flag) {
        healthsetConnected = flag;
    }

    private interface OnSuccessHandler {
        public void onSuccess( byte[] data );
    }

    private boolean simpleHealthsetCommand( byte command,
            ByteArrayOutputStream params,
            int expectedResponseSize,
            byte expectedResponseCommand,
            final OnSuccessHandler onSuccessHandler )
    throws IOException, NoHealthsetConnected {

        boolean ret = false;
        // Checked before taking the lock. A missing connection throws instead of returning false;
        // false is kept for the busy case below.
        if( !isHealthsetConnected() ) {
            throw new HealthsetInterface.NoHealthsetConnected();
        }

        synchronized(instance) {
            // Only one command may be in flight. While a worker exists the call returns false and
            // nothing is sent. The slot is freed when the worker reports success or failure.
            if( null == currentWorker) {
                ret = true;
                ByteArrayOutputStream dataToWrite = new ByteArrayOutputStream();
                dataToWrite.write(PREAMBLE);

                // The frame is PREAMBLE, length, command, params. The length counts the command
                // byte plus the parameter bytes, so a command without parameters sends 0x44, 1,
                // command.
                int sz = (params != null) ? params.size() : 0;
                sz++;
                // write(int) keeps only the low 8 bits, so the length byte wraps once the params
                // exceed 254 bytes.
                dataToWrite.write(sz);

                dataToWrite.write(command);

                if (null != params) {
                    byte[] dataToAppend = params.toByteArray();
                    dataToWrite.write(dataToAppend);
                }

                HealthsetCommandWorker.WorkerListener workerListener = new HealthsetCommandWorker.WorkerListener() {

                    @Override
                    public void commandFailed(HealthsetListener.FailureType failure) {
                        if( null != instance ) {
                            synchronized( instance ) {
                                currentWorker = null;
                            }
                            notifyListenersOfFailure(failure);
                        }
                    }

                    @Override
                    public void commandSucceeded(ByteArrayOutputStream responseData) {

                        // Cleared before the reply is checked, so a listener may issue the next
                        // command as soon as any outcome is reported.
                        synchronized( instance ) {
                            currentWorker = null;
                        }

                        byte[] dataRead = responseData.toByteArray();
                        int dataReadLen = dataRead.length;

                        // A valid reply starts with the preamble, and byte 1 counts the bytes
                        // after the first two. An ACK reply is 0x44, 2, 0x10, status: four bytes
                        // with 2 in byte 1.
                        if ((dataReadLen < expectedResponseSize) ||
                                (dataRead[0] != PREAMBLE) ||
                                (dataRead[1] != (dataReadLen - 2)) ) {
                            // this is an invalid packet, notify our listeners.
                            notifyListenersOfFailure(HealthsetListener.FailureType.INVALID_PACKET_RECEIVED);
                        } else if( dataRead[2] != expectedResponseCommand ) {
                            // this is a packet that does not contain expected parameters
                            notifyListenersOfFailure(HealthsetListener.FailureType.UNEXPECTED_RESPONSE);
                        } else if( expectedResponseCommand == COMMAND_ACK &&
                                ((dataRead[3] != ACK) && (dataRead[3] != MEH)) ) {
                          // The command did not succeed, we got our ack, but it indicated an error
                            notifyListenersOfFailure(HealthsetListener.FailureType.UNKNOWN);
                        } else {
                            onSuccessHandler.onSuccess( dataRead );
                        }

                    }
                };

                // The worker thread starts inside this constructor, but its callbacks lock on
                // instance before clearing currentWorker. This thread still holds that lock, so
                // the clear always lands after this assignment and cannot be overwritten by it.
                currentWorker = new HealthsetCommandWorker( bluetooth, dataToWrite, workerListener, command );
            } else {
                Log.v(TAG, "busy");
            }
        }
        return ret;
    }

    private HealthsetBluetoothFactory getHealthsetBluetoothFactory() {
        if(healthsetBluetoothFactory == null) {
            // The system property healthset.bluetooth.factory may name a factory class (e.g. a
            // mock); without it the real Bluetooth factory is used.
            String factory = System.getProperty("healthset.bluetooth.factory");
            if( null != factory ) {
                try {
                    healthsetBluetoothFactory = (HealthsetBluetoothFactory) Class.forName(factory).newInstance();
                } catch( Exception e ) {
                    Log.e(TAG, "no factory " + factory, e);
                }
            }
            if(healthsetBluetoothFactory == null) {
                healthsetBluetoothFactory = new HealthsetBluetoothFactory();
            }
        }
        return healthsetBluetoothFactory;
    }

    /** Used to replace the default Bluetooth factory with one provided by the
     *  caller.
     *
     *  @param factory The factory to generate the HealthsetBluetoothInterface object.
     */
    public void setHealthsetBluetoothFactory(HealthsetBluetoothFactory factory) {
        healthsetBluetoothFactory = factory;
        // Dropping the current link makes the next connect build its interface from the new
        // factory.
        if( null != bluetooth) {
            bluetooth.disconnect();
            bluetooth = null;
        }
    }

    @Override
    public void deviceConnected(String deviceAddress) {
        setHealthsetConnected(true);
        // Cleared here on success; the connect helper clears it on failure.
        connecting = false;
        synchronized( listeners ) {
            for(HealthsetListenerTransport listener : listeners.values()) {
                listener.healthsetConnected(deviceAddress);
            }
        }
    }

    @Override
    public void deviceDisconnected() {
        setHealthsetConnected(false);
        synchronized (listeners) {
            for (HealthsetListenerTransport listener : listeners.values()) {
                listener.healthsetDisconnected();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    private class HealthsetListenerTransport {

        private static final int TYPE_HEALTHSET_CONNECTED = 0;
        private static final int TYPE_HEALTHSET_DISCONNECTED = 1;
        private static final int TYPE_HEALTHSET_SET_PARAMS_COMPLETE = 2;
        private static final int TYPE_HEALTHSET_GET_PARAMS_COMPLETE = 3;
        private static final int TYPE_HEALTHSET_WORKOUT_STARTED = 4;
        private static final int TYPE_HEALTHSET_WORKOUT_PAUSED = 5;
        private static final int TYPE_HEALTHSET_WORKOUT_RESUMED = 6;
        private static final int TYPE_HEALTHSET_WORKOUT_STOPPED = 7;
        private static final int TYPE_HEALTHSET_COMMAND_FAILED = 8;
        private static final int TYPE_HEALTHSET_COMCHECK = 9;
        private static final int TYPE_HEALTHSET_PROCSTART = 10;

        private HealthsetListener listener;
        private Handler handler;

        /**
         * Every notification goes through a Handler, so the listener runs on the given Looper.
         * With a null looper the Handler binds to the calling thread's Looper, and Handler()
         * throws if that thread has none.
         */
        HealthsetListenerTransport( HealthsetListener listener, Looper looper ) {
            this.listener = listener;
            if( null == looper ) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        _handleMessage( msg );
                    }
                };
            } else {
                handler = new Handler( looper ) {
                    @Override
                    public void handleMessage(Message msg) {
                        _handleMessage( msg );
                    }
                };
            }
        }

        private void _handleMessage( Message msg ) {
            // Message codes not listed here are ignored.
            switch( msg.what ) {
            case TYPE_HEALTHSET_CONNECTED:
                // The address is not put in the message, so listeners receive null here.
                listener.onHealthsetConnected(null);
                break;
            case TYPE_HEALTHSET_DISCONNECTED:
                listener.onHealthsetDisconnected();
                break;
            case TYPE_HEALTHSET_SET_PARAMS_COMPLETE:
                listener.onHealthsetSetParametersComplete();
                break;
            case TYPE_HEALTHSET_GET_PARAMS_COMPLETE:
                @SuppressWarnings("unchecked")
                Map<HealthsetReadableParam, String> params = (Map<HealthsetReadableParam, String>) msg.obj;
                listener.onHealthsetGetParametersComplete(params);
                break;
            case TYPE_HEALTHSET_WORKOUT_STARTED:
                listener.onHealthsetWorkoutStarted();
                break;
            case TYPE_HEALTHSET_WORKOUT_PAUSED:
                listener.onHealthsetWorkoutPaused();
                break;
            case TYPE_HEALTHSET_WORKOUT_RESUMED:
                listener.onHealthsetWorkoutResumed();
                break;
            case TYPE_HEALTHSET_WORKOUT_STOPPED:
                listener.onHealthsetWorkoutStopped();
                break;
            case TYPE_HEALTHSET_COMCHECK:
                listener.onHealthsetConnExists();
                break;
            case TYPE_HEALTHSET_PROCSTART:
                listener.onHealthsetProcStarted();
                break;
            case TYPE_HEALTHSET_COMMAND_FAILED:
                listener.onHealthsetCommandFailed( (HealthsetListener.FailureType)msg.obj );
                break;
            }
        }

        public void healthsetConnected(String deviceAddress) {
            Message.obtain(handler, TYPE_HEALTHSET_CONNECTED).sendToTarget();
        }

        public void healthsetDisconnected() {
            Message.obtain(handler, TYPE_HEALTHSET_DISCONNECTED).sendToTarget();
        }

        public void healthsetGetParametersComplete(Map<HealthsetReadableParam, String> data) {
            Message.obtain(handler,
                    TYPE_HEALTHSET_GET_PARAMS_COMPLETE,0,0,data).sendToTarget();
        }

        public void healthsetSetParametersComplete() {
            Message.obtain(handler, TYPE_HEALTHSET_SET_PARAMS_COMPLETE).sendToTarget();
        }

        public void healthsetWorkoutStarted() {
            Message.obtain(handler, TYPE_HEALTHSET_WORKOUT_STARTED).sendToTarget();
        }

        public void healthsetWorkoutPaused() {
            Message.obtain(handler, TYPE_HEALTHSET_WORKOUT_PAUSED).sendToTarget();
        }

        public void healthsetWorkoutResumed() {
            Message.obtain(handler, TYPE_HEALTHSET_WORKOUT_RESUMED).sendToTarget();
        }

        public void healthsetWorkoutStopped() {
            Message.obtain(handler, TYPE_HEALTHSET_WORKOUT_STOPPED).sendToTarget();
        }

        public void healthsetComCheck() {
            Message.obtain(handler, TYPE_HEALTHSET_COMCHECK).sendToTarget();
        }

        public void healthsetProcStart() {
            Message.obtain(handler, TYPE_HEALTHSET_PROCSTART).sendToTarget();
        }

        public void healthsetCommandFailed( HealthsetListener.FailureType type ) {
            Message.obtain(handler, TYPE_HEALTHSET_COMMAND_FAILED, type).sendToTarget();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    static class HealthsetCommandWorker {
        static final String TAG = HealthsetCommandWorker.class.getName();
        
        boolean done = false;

        private Thread thread = null;
        private Runnable runnable = null;

        public HealthsetCommandWorker(
                final HealthsetBluetoothInterface bluetooth,
                final ByteArrayOutputStream os,
                final WorkerListener listener,
                byte command ) {

            // Writes the frame and waits for a reply. The loop ends on a reply, a write failure,
            // or done being set by shutdown.
            runnable = new Runnable() {
                @Override
                public void run() {

                    while( done == false ) {
                        if( null == bluetooth ) {
                            done = true;
                            continue;
                        }

                        if( !bluetooth.write( os.toByteArray() ) ) {
                            Log.v(TAG, "Bluetooth write failed");
                            // A write failure ends the loop after one report; writes are not
                            // retried.
                            listener.commandFailed( HealthsetListener.FailureType.WRITE );
                            break;
                        }

                        byte[] ret = bluetooth.read();
                        if( null == ret ) {
                            // a failed read ends the loop; the command is not written again
                            Log.v(TAG, "Bluetooth read failed");
                            // Listeners get a single TIMEOUT for the failed read.
                            listener.commandFailed( HealthsetListener.FailureType.TIMEOUT );
                            break;
                        } else {
                            ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                            try {
                              responseData.write( ret );
                            } catch( IOException e ) {
                                 e.printStackTrace();
                                 listener.commandFailed(HealthsetListener.FailureType.UNKNOWN);
                            }

                            listener.commandSucceeded( responseData );
                            done = true;
                        }
                    }
                }};

            thread = new Thread( runnable );
            // The thread name is for logs only; commands other than the four listed below show as
            // UNK.
            thread.setName( TAG + "->" + stringForCommand(command) );
            thread.start();
        }

        /**
         * done is checked only between passes, so a pass already in write or read runs on.
         */
        public void shutdown() {
            done = true;
            thread.interrupt();
            thread = null;
            runnable = null;
        }

        public interface WorkerListener {
            public void commandSucceeded( ByteArrayOutputStream data );
            public void commandFailed( HealthsetListener.FailureType ex );
        }

        private CharSequence stringForCommand( byte command ) {
            String ret = "";
            switch( command ) {
            case COMMAND_START:     ret = "START";  break;
            case COMMAND_STOP:      ret = "STOP";   break;
            case COMMAND_SET_PARAMETERS:    ret = "SET"; break;
            case COMMAND_GET_PARAMETERS:    ret = "GET"; break;
            default: ret = "UNK"; break;
            }
            return ret;
        }
    }

    /**
     * Runs one connect or disconnect on its own thread. A watcher thread restarts Bluetooth if
     * that takes longer than 20 seconds.
     */
    static class HealthsetConnectDisconnectHelper {
        Thread thread = null;
        public HealthsetConnectDisconnectHelper(
                final HealthsetInterface healthset,
                final HealthsetBluetoothInterface bluetooth,
                final String deviceAddy,
                final boolean connect ) {

            final CountDownLatch latch = new CountDownLatch(1);

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    if( connect ) {
                        // now we use the bluetooth to connect to our device.
                        Log.v( TAG, "connecting..." );

                        if( !bluetooth.connect( deviceAddy ) ) {
                            Log.v(TAG, "- failed to connect" );
                            healthset.notifyListenersOfFailure( HealthsetListener.FailureType.TIMEOUT );
                            // Clearing connecting lets connectToHealthset start a new attempt.
                            healthset.connecting = false;
                            Log.v(TAG, "- healthset.connecting" + healthset.connecting );
                        } else {
                            // No state is set on success; healthsetConnected becomes true only
                            // when the Bluetooth layer calls deviceConnected.
                            Log.v(TAG, "- connected!");
                        }
                    } else {
                        Log.v(TAG, "disconnecting...");
                        if( !bluetooth.disconnect() ) {
                            Log.v(TAG, "- failed to disconnect");
                            healthset.notifyListenersOfFailure( HealthsetListener.FailureType.TIMEOUT );
                        } else {
                            Log.v(TAG, "- disconnected!");
                        }
                    }
                    Log.v(TAG, "- counting down latch");
                    latch.countDown();
                    // Clearing the reference allows disconnectFromHealthset to start another
                    // helper.
                    healthset.healthsetConnectDisconnectHelper = null;
                }};

            thread = new Thread( runnable );
            thread.setName( TAG + (connect?"->CONNECT":"->DISCONNECT") );
            thread.start();

            // restarts Bluetooth if the connect or disconnect does not finish in time
            Runnable watcherRunnable = new Runnable() {

                @Override
                public void run() {
                    boolean needToKill = true;
                    try {
                        Log.v(TAG, "awaiting latch");
                        // True when the worker finished within 20 s; Bluetooth is then left alone.
                        if( latch.await(20, TimeUnit.SECONDS)) {
                            // we finished for sure.
                            needToKill = false;
                            Log.v(TAG, "got latch, not killing");
                        }
                    } catch( InterruptedException e ) { }

                    if( needToKill ) {
                        Log.v(TAG, "need to turn off bluetooth");
                        // If the adapter cannot be disabled, the second 10 s wait is skipped, but
                        // enable is still called below.
                        if( bluetooth.disable() ) {
                            Log.v(TAG, " - bluetooth disabled.");
                            try {
                                Log.v(TAG, " - awaiting latch again");
                                latch.await( 10, TimeUnit.SECONDS );
                            } catch( InterruptedException x ) { }

                        }
                        Log.v(TAG, "enabling bluetooth again");
                        bluetooth.enable();
                        Log.v(TAG, "done");
                    }

                    Log.v(TAG, "done in watcher" );
                }};
            Thread watcherThread = new Thread( watcherRunnable );
            watcherThread.setName( "Watcher" + (connect?"->CONNECT":"->DISCONNECT") );
            watcherThread.start();
        }
        /**
         * Interrupts only the connect/disconnect thread. The watcher keeps running until its own
         * waits end.
         */
        void shutdown() {
            thread.interrupt();
        }
    }
}
