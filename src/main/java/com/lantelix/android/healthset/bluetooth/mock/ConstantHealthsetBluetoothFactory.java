/*
 * Supplies a mock Bluetooth interface that answers Healthset commands locally, with no radio.
 * write looks at a request's command byte and queues a canned reply, which the next read returns
 * once and then clears. connect and disconnect only notify listeners. The factory reports itself
 * as a mock, and a static table maps each readable parameter to a fixed string value.
 */
package com.lantelix.android.healthset.bluetooth.mock;

import android.content.Context;

import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothFactory;
import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothInterface;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetReadableParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConstantHealthsetBluetoothFactory extends HealthsetBluetoothFactory {

    /**
     * Fixed string value for each readable parameter, built once in the static block and wrapped
     * unmodifiable so callers cannot change it.
     */
    public static final Map<HealthsetReadableParam, String> values;

    static {
        Map<HealthsetReadableParam, String> aMap = new HashMap<>();
        aMap.put(HealthsetReadableParam.BPM, "150");
        aMap.put(HealthsetReadableParam.BPM_AVERAGE, "151");
        aMap.put(HealthsetReadableParam.CALORIE_RATE, "152");
        aMap.put(HealthsetReadableParam.CALORIES, "153");
        aMap.put(HealthsetReadableParam.DISTANCE, "154");
        aMap.put(HealthsetReadableParam.ACTIVITY_COUNT, "155");
        aMap.put(HealthsetReadableParam.TOTAL_STEPS, "156");
        aMap.put(HealthsetReadableParam.SPEED, "157");
        aMap.put(HealthsetReadableParam.SPM, "158");
        aMap.put(HealthsetReadableParam.VO2, "159");
        aMap.put(HealthsetReadableParam.VO2_MAX, "160");
        values = Collections.unmodifiableMap(aMap);
    }

    private static class StandardMockHealthsetBluetoothInterface extends HealthsetBluetoothInterface{

        /**
         * Pending reply from the last accepted write; null when nothing is queued.
         */
        private byte[] responseBuffer;

        public StandardMockHealthsetBluetoothInterface(Context context){
            super(context);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean enable() {
            return true;
        }

        @Override
        public boolean disable() {
            return true;
        }

        @Override
        public boolean connect(String macAddress) {
            notifyListenersOfConnect(macAddress);
            return true;
        }

        @Override
        public boolean disconnect() {
            notifyListenersOfDisconnect();
            return true;
        }

        @Override
        public byte[] read() {
            // Hands out the reply only once: a second read without a new write returns null.
            final byte[] returnValue = responseBuffer;
            responseBuffer = null;
            return returnValue;
        }

        @Override
        public boolean write(byte[] buffer) {

            boolean successfulWrite = false;
            // Requests use the same framing as replies (preamble, length, then the command at
            // index 2), so buffer must hold at least three bytes.
            final byte command = buffer[2];

            switch (command){
                case (byte)0x01:
                    prepareAckResponse();
                    successfulWrite = true;
                    break;
                case (byte)0x08:
                    // The length byte counts the command byte plus one attribute byte per
                    // parameter. For example, 44 03 08 a b gives two parameters.
                    final int numParams = buffer[1] - 1;
                    if(buffer.length >= numParams){
                        ByteArrayOutputStream os = new ByteArrayOutputStream();

                        os.write(0x44);
                        // The reply length covers the 0x20 byte plus three bytes per parameter.
                        // For two parameters it is 7, which makes a 9-byte reply with the preamble
                        // and the length byte.
                        os.write(numParams*3+1);
                        os.write(0x20);
                        for(int i = 0; i < numParams; i++){
                            byte hexAttr = buffer[i+3];
                            HealthsetReadableParam param = HealthsetReadableParam.convert(hexAttr);
                            os.write(param.valueOf());
                            try {
                                // Each parameter reports the value 0 as the two bytes 00 00.
                                final byte[] bytes = getBytesForString("00");
                                os.write(bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        responseBuffer = os.toByteArray();
                        successfulWrite = true;
                    }
                    break;
                // Commands 0x02 and 0x04 are also acknowledged, and falling into default only
                // reaches its break. Any other command returns false and leaves the queued reply
                // as it was.
                case (byte)0x02:
                case (byte)0x04:
                    prepareAckResponse();
                    successfulWrite = true;
                default:
                    break;
            }

            return successfulWrite;
        }

        private void prepareAckResponse(){
            // Uses the framing the real read expects: length 2 covers the two bytes after it.
            responseBuffer = new byte[] {
                    0x44,           //Preamble
                    0x02,           //Payload Size
                    0x10,           //ACK
                    0x00,
            };
        }
    }


    @Override
    public HealthsetBluetoothInterface create(Context context) {
        return new StandardMockHealthsetBluetoothInterface(context);
    }

    public static String getName() {
        return "Constant Mock";
    }

    @Override
    public boolean isMock() {
        return true;
    }

    /**
     * Parses decimal text into a big-endian 16-bit pair and drops higher bits. For example, "300"
     * gives 0x01 0x2C and "00" gives 0x00 0x00. Non-numeric text throws NumberFormatException.
     */
    private static byte[] getBytesForString(String value){
        final int i = Integer.parseInt(value);
        return new byte[]{
                (byte)((i & 0xFF00) >> 8),
                (byte)(i & 0xFF)
        };
    }

}
