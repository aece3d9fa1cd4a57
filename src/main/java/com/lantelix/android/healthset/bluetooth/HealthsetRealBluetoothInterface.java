/*
 * Opens a real Bluetooth RFCOMM link to a Healthset device on top of HealthsetBluetoothInterface.
 * enable and disable switch the default adapter on or off and block until its broadcast confirms
 * the new state. connect tries several socket strategies in turn and stores the socket and its
 * streams in fields that read, write and disconnect then share. write sends a raw command and
 * resets the framing state, so a read after it collects one framed reply of preamble, length byte
 * and payload. disconnect closes the streams and the socket and notifies listeners.
 */
package com.lantelix.android.healthset.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class HealthsetRealBluetoothInterface extends HealthsetBluetoothInterface {

    private static final String TAG = HealthsetRealBluetoothInterface.class.getSimpleName();

    /**
     * The connected RFCOMM socket and its raw streams. connect sets them, read and write use them,
     * and disconnect closes and clears them. They stay null when no connection strategy succeeded.
     */
    BluetoothSocket socket = null;
    InputStream is = null;
    OutputStream os = null;

    /**
     * The standard Serial Port Profile UUID, used by the insecure and the standard service-record
     * connection attempts.
     */
    private static final UUID HealthsetUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Buffered wrapper that only the insecure and standard paths of connect create; disconnect
     * closes it before the raw input stream.
     */
    BufferedInputStream bis = null;
    /**
     * First byte of every framed message; read drops incoming bytes until it sees this value.
     */
    private static final int HealthsetPreamble = 0x44;

    /**
     * Framing states of read: wait for the preamble, then one length byte, then that many payload
     * bytes.
     */
    private enum State {
        AwaitingPreamble,
        AwaitingLength,
        Reading;
    }

    /**
     * Current framing state. write resets it to AwaitingPreamble before each command so the next
     * read starts a new message, and read advances it byte by byte.
     */
    private State state; 

    public HealthsetRealBluetoothInterface(
            Context context)
    {
        super(context);
    }

    @Override
    public boolean isEnabled() {
        // Returns false when the device has no Bluetooth adapter, so callers need not check for
        // null.
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }


    @Override
    public boolean enable(){
        return performSynchronousBluetoothStateChange(true);
    }

    @Override
    public boolean disable(){
        return performSynchronousBluetoothStateChange(false);
    }

    /**
     * Blocks until the adapter reaches the requested state. Returns false only when the adapter
     * refuses the request.
     */
    private boolean performSynchronousBluetoothStateChange(final boolean enable){

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final CountDownLatch latch = new CountDownLatch(1);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is a default that never equals STATE_ON or STATE_OFF, so a broadcast without
                // this extra is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Only the target state releases the latch; intermediate states such as turning on
                // pass without effect.
                if(state == (enable ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)){
                    latch.countDown();
                }
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver is registered before the request is sent, so the state-change broadcast
        // cannot arrive before anything listens.
        _context.registerReceiver(receiver, filter);

        // The adapter returns false when it refuses the request; then there is no wait and the
        // method returns false.
        boolean changeRequestSent = false;
        if(enable){
            changeRequestSent = adapter.enable();
        }else{
            changeRequestSent = adapter.disable();
        }

        // if the request was sent, wait for the state to be in the proper state, then return.
        boolean success = false;
        if(changeRequestSent) {
            // If the adapter is already in the target state, no state-change broadcast would
            // follow, so the latch is released here to keep await from blocking forever.
            if(adapter.getState() == (enable ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)){
                latch.countDown();
            }
            try {
                // Waits with no timeout. An interrupt also ends the wait, and success is still
                // reported.
                latch.await();
            } catch (InterruptedException e) {
                // do nothing.
            }
            success = true;
        }

        // Unregistered on both the success and the refusal path, so repeated calls do not pile up
        // receivers.
        _context.unregisterReceiver(receiver);

        return success;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean connect(String macAddress) {
        // A null address or the literal "test" skips every attempt and returns false.
        if(macAddress != null && !macAddress.equals("test")){

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);

            // Get insecure socket.
            if(Build.VERSION.SDK_INT>=10) {
                try {
                    Log.v(TAG, "Trying insecure");
                    socket = device.createInsecureRfcommSocketToServiceRecord(HealthsetUUID);
                    if (socket!=null) {
                        socket.connect();
                        is = socket.getInputStream();
                        bis = new BufferedInputStream(is );
                        os = socket.getOutputStream();
                        // Listeners are notified only after both streams have been obtained.
                        if (is!=null &&
                            os!=null) {
                            notifyListenersOfConnect(macAddress);
                            Log.v(TAG, "Success!");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // On any failure the partly opened socket is closed and cleared, so the next
                    // strategy starts fresh.
                    Log.v(TAG, "Failed.");
                    if (socket!=null) {
                        try {
                            socket.close();
                        }
                        catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        socket = null;
                    }
                    e.printStackTrace();
                }
            }

            // Fall back to the hidden createRfcommSocket method via reflection.
            for(int i=1; i<=5; i++) {
                try {
                    Log.v(TAG, "Trying option [" + i + "]");
                    Method m;
                    m = device.getClass().getMethod("createRfcommSocket", int.class);
                    socket = (android.bluetooth.BluetoothSocket) m.invoke(device, 1);
                    if (socket!=null) {
                        socket.connect();
                        is = socket.getInputStream();
                        os = socket.getOutputStream();
                        if (is!=null &&
                            os!=null) {
                            Log.v(TAG, "Success!");
                            
                            // Disable diag mode, we're done.
                            exitDiagMode();                            
                            
                            notifyListenersOfConnect(macAddress);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "Failed.");
                    if (socket!=null) {
                        try {
                            socket.close();
                        }
                        catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        socket = null;
                    }
                    e.printStackTrace();
                }
            }

            // This is the standard.
            try {
                Log.v(TAG, "Trying standard");
                socket = device.createRfcommSocketToServiceRecord(HealthsetUUID);
                if (socket!=null) {
                    socket.connect();
                    is = socket.getInputStream();
                    bis = new BufferedInputStream(is );
                    os = socket.getOutputStream();
                    if (is!=null &&
                        os!=null) {
                        
                        // Disable diag mode, we're done.
                        exitDiagMode();
                        
                        notifyListenersOfConnect(macAddress);
                        Log.v(TAG, "Success!");
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, "Failed.");
                if (socket!=null) {
                    try {
                        socket.close();
                    }
                    catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    socket = null;
                }
                e.printStackTrace();
            }
        } 
        
        // Reached when the address was skipped or no strategy produced a socket with both streams.
        return false;
        
    }
    
    /**
     * Sends the text command "state 5" followed by CR LF to the device. A write failure is only
     * logged, so connect still reports success.
     */
    void exitDiagMode() {
        try {
            Log.v(TAG, "Exiting diag");
            os.write((new String("state 5\r\n")).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }    	
    }

    @Override
    public boolean disconnect() {
        // Closes the buffered stream, the raw input, the output (flushed first) and the socket, in
        // that order. An IOException stops the remaining closes, but listeners are still notified
        // and true is always returned.
        Log.e(TAG, "***DISCONNECTED***");
        try {
            if (bis!=null) {
                bis.close();
                bis = null;
            }
            if (is!=null) {
                is.close();
                is = null;
            }
            if (os!=null) {
                os.flush();
                os.close();
                os = null;
            }
            if (socket!=null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notifyListenersOfDisconnect();
        return true;
    }
    
    // Reads one message: preamble, length byte, then that many bytes.
    @Override
    public byte[] read() {
        // Returns one framed message, including its preamble and length byte. For example,
        // incoming 44 02 10 00 gives those four bytes, returned after the fourth byte arrives. At
        // end of stream it returns the partial bytes. It returns null when nothing was read, on
        // IOException, or when not connected.
        InputStream is = this.is;
        if (is!=null) {
            try {
                Log.v(TAG, "Reading...");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int bytesToFollow = 0;
                while (true) {
                    // Blocks until a byte arrives; -1 signals end of stream.
                    int by = this.is.read();
                    if (by==-1) {
                        Log.v(TAG, "Done, read [" + baos.size() + "]");
                        if (baos.size()>0) {
                            return baos.toByteArray();
                        } else {
                            break;
                        }
                    }
                    else {
                        Log.v(TAG, "Read [0x" + Integer.toHexString(by) + "]");
                        Log.v(TAG, "state [" + this.state + "]");
                        // Implement a little state machine.
                        switch (this.state) {
                        // Any byte other than the preamble is dropped here and not kept.
                        case AwaitingPreamble:
                            // Read 0x44 to start message.
                            if (by==HealthsetPreamble) {
                                baos.write((byte)by);
                                this.state = State.AwaitingLength;
                            }
                            break;
                        case AwaitingLength:
                            // Second byte is length.
                            bytesToFollow = by;
                            // The length byte counts the payload bytes after itself and is kept in
                            // the output.
                            baos.write((byte)by);
                            this.state = State.Reading;
                            break;
                        case Reading:
                            // Build until we are done
                            baos.write((byte)by);
                            // The pre-decrement counts this byte. With length 2, the second
                            // payload byte brings the count to zero and ends the message.
                            if (--bytesToFollow == 0) {
                                Log.v(TAG, "Done, read [" + baos.size() + "]");
                                if (baos.size()>0) {
                                    return baos.toByteArray();
                                } else {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;    	
    }
    
    /**
     * Formats the first len bytes as two-digit uppercase hex, each followed by a space. For
     * example, {0x44, (byte)0xFF} gives "44 FF ". A null buffer gives an empty string, and len
     * must not exceed buf.length.
     */
    public String byteToHex(byte[] buf, int len) {
        if (buf!=null) {
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<len; i++) { //NOTE we only show len...
                byte b = buf[i];
                hexString.append(String.format("%02X ", b));
            }
            return hexString.toString();
        }
        return "";
    }

    @Override
    public boolean write(byte[] buffer) {
        boolean success = false;
        if (os!=null && buffer!=null) {
            try {
                Log.v(TAG, "Writing length[" + buffer.length + "]");
                // Resetting the framing state here pairs each command with a fresh read of its
                // reply.
                this.state = State.AwaitingPreamble;
                Log.v(TAG, "Writing [" + byteToHex(buffer, buffer.length) + "]");
                if (os != null) {
                    os.write(buffer);            
                }
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // False when not connected, when buffer is null, or when the write throws.
        return success;
    }

}
