/*
 * Simulates a Bluetooth health headset for a running session without hardware. The factory returns
 * an in-memory interface whose connect and disconnect only notify listeners. Its write reads a
 * command byte and stages one reply for the next read. START records the start time and clears the
 * BPM count and sum; SET and STOP only stage an acknowledgement. GET builds a frame of values
 * derived from the seconds elapsed since START plus random jitter, and BPM statistics persist
 * across GET calls.
 */
package com.lantelix.android.healthset.bluetooth.mock;

import android.content.Context;
import android.util.Log;

import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothFactory;
import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothInterface;
import com.lantelix.android.healthset.sdk.HealthsetInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class NormalHealthsetBluetoothFactory extends HealthsetBluetoothFactory {

    @Override
    public HealthsetBluetoothInterface create(Context applicationContext) {
        return new NormalHealthsetBluetoothInterface(applicationContext);
    }

    public static String getName() {
        return "Normal Runner Mock";
    }

    @Override
    public boolean isMock() {
        return true;
    }

    private static class NormalHealthsetBluetoothInterface extends HealthsetBluetoothInterface {
        public static final String TAG = NormalHealthsetBluetoothInterface.class.getSimpleName();
        /**
         * Holds the single staged reply; read hands it out and clears it, so each write yields at
         * most one non-null read.
         */
        private byte[] responseBuffer;
        /**
         * Set by START; GET measures elapsed whole seconds from it, so before any START it is 0
         * and elapsed time counts from the epoch.
         */
        long startTime;
        /**
         * Count, sum and peak of the BPM values served by GET, which feed the BPM_AVERAGE and
         * BPM_MAX replies.
         */
        int bpmCounts;
        long bpmTotal;
        long bpmMax;

        public NormalHealthsetBluetoothInterface(Context applicationContext) {
            super(applicationContext);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean connect(String hardwareAddress) {
            Log.v(TAG, "connected");
            notifyListenersOfConnect(hardwareAddress);
            return true;
        }

        @Override
        public boolean disconnect() {
            Log.v(TAG, "disconnected");
            notifyListenersOfDisconnect();
            return true;
        }

        @Override
        public byte[] read() {
            Log.v(TAG, "read [" + (responseBuffer == null ? 0 : responseBuffer.length) + "]");

            // Clearing after handing out means a repeated read without a new write returns null.
            byte[] returnValue = responseBuffer;
            responseBuffer = null;
            return returnValue;
        }

        @Override
        public boolean write(byte[] buffer) {
            // The command byte sits at index 2; an unrecognised command returns false and leaves
            // any staged reply untouched.
            final byte command = buffer[2];

            switch (command) {
                case 8:
                    Log.v(TAG, "write GET");

                    // Integer division truncates to whole seconds, e.g. 4999 ms elapsed gives 4.
                    final long delta = (System.currentTimeMillis() - startTime) / 1000;
                    // The length byte counts the command plus the parameter ids, so buffer[1] = 3
                    // asks for two ids at offsets 3 and 4 and needs at least 5 bytes.
                    final int len = buffer[1] - 1;

                    // parameter ids start at offset 3
                    if (buffer.length < len + 3) {
                        return false;
                    }

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(68);
                    // Each requested id contributes its id byte plus a two-byte value, so two ids
                    // give 3 * 2 + 1 = 7.
                    os.write(3 * len + 1);
                    os.write(32);

                    final Random rand = new Random();

                    for (int i = 0; i < len; i++) {
                        final byte arg = buffer[i + 3];

                        HealthsetInterface.HealthsetReadableParam param = HealthsetInterface.HealthsetReadableParam.convert(arg);
                        // Each id is echoed before its value so the reply pairs every value with
                        // what was asked.
                        os.write(param.valueOf());
                        switch (param) {
                            case BPM:
                                // Integer division adds one beat per five seconds, e.g. 200 s
                                // elapsed yields 140 and 375 s yields 175, just before the random
                                // 173 to 177 range takes over.
                                int bpmValue;
                                // climbs from 100 bpm, then stays around 175 bpm after 375 seconds
                                if (delta > 375L)
                                    bpmValue = 173 + rand.nextInt(5);
                                else
                                    bpmValue = (int) (100 + delta / 5);
                                // Every served BPM is recorded, so average and maximum depend on
                                // how often BPM was requested, not on elapsed time alone.
                                bpmCounts++;
                                bpmTotal += bpmValue;
                                bpmMax = Math.max(bpmMax, bpmValue);
                                // OutputStream declares IOException on write(byte[]), hence the
                                // catch around each two-byte value.
                                try {
                                    os.write(getBytesForString(Integer.toString(bpmValue)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case BPM_AVERAGE:
                                // Average and max are written as a zero high byte plus the low
                                // eight bits, so only values up to 255 are carried.
                                os.write(0);
                                os.write((byte) (bpmCounts == 0 ? 0 : bpmTotal / bpmCounts));
                                break;
                            case BPM_MAX:
                                os.write(0);
                                os.write((byte) bpmMax);
                                break;
                            case SIGNAL_FLAG_AND_QUALITY:
                                try {
                                    os.write(getBytesForString("1"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case DISTANCE:
                                // Distance grows linearly with elapsed seconds, e.g. 100 s gives
                                // round(268.224) = 268.
                                int distanceValue = Math.round(delta * 2.68224f);
                                try {
                                    os.write(getBytesForString(Integer.toString(distanceValue)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case SPM:
                                int spmValue = 174 + rand.nextInt(5);
                                try {
                                    os.write(getBytesForString(Integer.toString(spmValue)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case SPEED:
                                // Random value from 5900 to 6099, well inside the two-byte
                                // encoding.
                                int speedValue = 5900 + rand.nextInt(200);
                                try {
                                    os.write(getBytesForString(Integer.toString(speedValue)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case CALORIES:
                                // Grows with elapsed time, e.g. 600 s gives round(108.3) = 108.
                                final int caloriesValue = Math.round(delta * .1805f);
                                try {
                                    os.write(getBytesForString(Integer.toString(caloriesValue)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case CALORIE_RATE:
                                // nextFloat is below 1, so the factor spans 10.83 to under 11.33
                                // and the truncated result lies between 649 and 679.
                                int rateValue = (int) ((10.83d + rand.nextFloat() * .5d) * 60);
                                try {
                                    os.write(getBytesForString(Integer.toString(rateValue)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case VO2_MAX:
                                try {
                                    os.write(getBytesForString("44"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                    // Replaces any unread reply, so the caller must read after each GET before the
                    // next write.
                    responseBuffer = os.toByteArray();

                    break;
                case 4:
                    Log.v(TAG, "write SET");
                    prepareAckResponse();
                    break;
                case 1:
                    Log.v(TAG, "write START");
                    // Only the count and sum are reset here; bpmMax keeps its value from earlier
                    // sessions.
                    startTime = System.currentTimeMillis();
                    bpmTotal = 0;
                    bpmCounts = 0;
                    prepareAckResponse();
                    break;
                case 2:
                    Log.v(TAG, "write STOP");
                    prepareAckResponse();
                    break;
                default:
                    return false;
            }

            return true;
        }

        private void prepareAckResponse() {
            // Acknowledgement frame staged by SET, START and STOP; it is four bytes long and the
            // last byte stays 0.
            responseBuffer = new byte[4];
            responseBuffer[0] = 68;
            responseBuffer[1] = 0x2;
            responseBuffer[2] = 16;

        }

        @Override
        public boolean enable() {
            return true;
        }

        @Override
        public boolean disable() {
            return true;
        }
    }

    /**
     * Parses a decimal string and keeps its low 16 bits as two big-endian bytes, e.g. "6000"
     * becomes 0x17, 0x70; Integer.parseInt throws NumberFormatException on non-numeric input.
     */
    private static byte[] getBytesForString(String param) {
        int paramValue = Integer.parseInt(param);

        return new byte[]{(byte) ((paramValue & 0xFF00) >> 8), (byte) (paramValue & 0xFF)};
    }
}
