/*
 * Manages Bluetooth RFCOMM links for a native layer reached through a UHealthJNI object, which
 * must be registered before any path that raises an event. Server threads listen on a service
 * record or on a fixed channel and pass each accepted socket to startSession, and Client threads
 * connect out to a device and do the same. Each Session thread owns one socket, gets a channel id,
 * buffers incoming bytes and raises an event, after which the native side can pull the bytes with
 * recv. send writes on the caller's thread, and the disconnect and disableService methods tear
 * links down. Servers, clients and sessions sit in fixed slot arrays changed by the synchronized
 * public methods and by the threads themselves, and each Session's receive buffer also has its own
 * lock object.
 */
package com.lge.uhealth.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.jni.UHealthJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

public class UHealthBluetoothRfcomm {

	/**
	 * Static, so one registered UHealthJNI is shared by every instance; all callbacks and setting
	 * reads below go through it, so registerJNI must run before servers, clients or sessions
	 * start.
	 */
	private static UHealthJNI mJNI;

	private static final String TAG = "LGE UHEALTH LIB";
	private static final boolean DEBUG = true;
	Context mContext;
	BluetoothAdapter mAdapter;

	private static final String THREAD_NAME_SERVER = "bt_rfc_server";
	private static final String THREAD_NAME_CLIENT = "bt_rfc_client";
	private static final String SESSION_THREAD_NAME = "bt_rfc_session";
	
	/**
	 * Delay in ms a Client waits after its second failed connect before it releases its slot.
	 */
	private static final int WAIT_TIME_CONNECT = 3000; //msec
	/**
	 * Delay in ms that disconnect(int) waits, while holding this object's lock, before closing a
	 * session.
	 */
	private static final int WAIT_TIME_DISCONNECT = 2000; //msec
	/**
	 * Pre-write delay in ms for names starting with INBODY_CLI_NAME; half of it, 500 ms, is used
	 * for H3_CLI_NAME.
	 */
	private static final int WAIT_TIME_WRITE =1000; // msec
	/**
	 * Device-name prefixes checked in Session.write to choose a delay or extra handling before
	 * writing.
	 */
	private static final String H3_CLI_NAME = "AMC";
	private static final String INBODY_CLI_NAME = "InBody";
	private static final String FORA_TH_CLI_NAME = "Tai";
	/**
	 * Each session's receive buffer holds 5120 bytes; Session.run reads in chunks of half that,
	 * 2560 bytes.
	 */
	private static final int BUFFER_SIZE = 5 * 1024;
	/**
	 * Slot counts: at most 10 sessions, 2 listening servers and 2 clients connecting at once.
	 */
	private static final int SESSION_NUM = 10;
	private static final int SERVER_NUM = 2;
	private static final int CLIENT_NUM = 2;
	
	
	/**
	 * Slot arrays in which a null entry is a free slot; a server's index here is also its mSvrId.
	 */
	private Server mServer[];
	private Client mClient[];
	private Session mSession[];
	/**
	 * Services saved by disableService() for the no-argument enableService() to restart; each
	 * entry is set to null once restarted.
	 */
	private Service mService[];
	/**
	 * Shared by all servers: reset to false whenever any Server is built and set true after a
	 * disable result is reported, so Server.close reports it once until the next Server is built.
	 */
	private boolean isDisable;
	
	/**
	 * Index of the most recently started session, or -1 once a disconnect or a failed send clears
	 * it.
	 */
	private int mCurSessionIdx = -1;
	
	/**
	 * True after a server accepts a connection, false after a client connects; Session.run reads
	 * it when its socket fails to decide whether to raise the disconnect event.
	 */
	private boolean mConnectedFromDevice = false;
	
	/**
	 * Static counter for session channel ids, shared across instances; Session's constructor wraps
	 * it.
	 */
	private static int mChannel = 1;
	private static final int CHANNEL_MIN = 1;
	private static final int CHANNEL_MAX = 65535;
	
	/**
	 * Pair of uuid and name kept for a stopped server so enableService() can rebuild it.
	 */
	private class Service {
		public UUID  uuid;
		public String name;
	};

	//========================================================================
	public UHealthBluetoothRfcomm(BluetoothAdapter adapter, Context context) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::UHealthBluetoothRfcomm");
		}
		mAdapter = adapter;
		mContext = context;
		// Fixed-size slot arrays; mService starts with two empty entries, so enableService()
		// restarts nothing until disableService() fills it.
		mServer = new Server[SERVER_NUM];
		mClient = new Client[CLIENT_NUM];
		mSession = new Session[SESSION_NUM];
		mService = new Service[2];
		int i;
		for (i = 0; i < SERVER_NUM; i++) {
			mServer[i] = null;
		}
		for (i = 0; i < CLIENT_NUM; i++) {
			mClient[i] = null;
		}
		for (i = 0; i < SESSION_NUM; i++) {
			mSession[i] = null;
		}
		for (i = 0; i < SERVER_NUM; i++) {
			mServer[i] = null;
		}
	}

	//========================================================================
	public void registerJNI(UHealthJNI jni) {
		// Stored in a static field, so the last registration wins for every instance.
		mJNI = jni;
	}

	//========================================================================
	public synchronized boolean enableService() {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::enableService-> mService len: " + mService.length + ", mServer len: " + mServer.length);
		}
		// Each saved entry is rebuilt with isReg false and started, then cleared so a second call
		// does nothing; with isReg false a name other than "LGE uHealth" listens on the stored
		// channel setting rather than a new service record.
		for (int i = 0; i < mService.length; i++) {
			if (mService[i] != null) {
				if (DEBUG) {
					Log.d(TAG, "UHealthBluetoothRfcomm::enableService-> i: "+i);
				}
				mServer[i] = new Server(i, 
						mService[i].uuid,
						mService[i].name,
						false
						);
				mServer[i].start();
				mService[i] = null;
			}
		}
		
		return true;
	}
	
	//========================================================================
	public synchronized boolean disableService() {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::disableService");
		}
		
		// Saves the uuid and name of each running server so enableService() can restart them.
		// Each running server is closed and its slot cleared, and the saved entries are packed to the front, so
		// restarted servers may land in different slots.
		int svc_num = 0;
		for (int i = 0; i < mServer.length; i++) {
			if (mServer[i] != null) {
				svc_num++;
			}
		}
		// With no running server the previous mService is kept as it is, so a later
		// enableService() can still restart what it holds.
		if (svc_num == 0) {
			return true;
		}
		mService = new Service[svc_num];
		for (int i = 0, j=0; i < mServer.length; i++) {
			if (mServer[i] != null) {
				mService[j] = new Service();
				mService[j].uuid = mServer[i].mSvcUuid;
				mService[j].name = mServer[i].mSvcName;
				j++;
				// Server.close closes the listening socket, which makes the blocked accept() in
				// that server's thread throw and end its loop.
				mServer[i].close();
				
				mServer[i] = null; 
			}
		}
		return true;
	}
	
	//========================================================================
	public synchronized boolean enableService(
			UUID svc_uuid,
			String svc_name,
			boolean isReg) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::enableService-> svc_name: " + svc_name  + " (" + svc_uuid.toString() + ")");
			Log.d(TAG, "UHealthBluetoothRfcomm::enableService-> mServer len: " + mServer.length);
		}
		boolean result = false;
		// Takes the first free server slot; returns false when both are in use.
		for (int i = 0; i < mServer.length; i++) {
			if (mServer[i] != null) {
				continue;
			}
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::enableService-> mServer i: "+i);
			}
			// The constructor opens the listening socket at once; on failure it reports res 2, and
			// the thread then frees the slot when it runs.
			mServer[i] = new Server(i, 
					svc_uuid,
					svc_name,
					isReg
					);
			mServer[i].start();
			result = true;
			break;
		}
		
		if (!result) {
			Log.e(TAG, "UHealthBluetoothRfcomm::enableService-> no available server");
		}

		return result;
	}
	
	//========================================================================
	public synchronized boolean disableService(UUID svc_uuid, String svc_name) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::disableService-> svc_name: " + svc_name + " (" + svc_uuid.toString() + "), " + "server len("+mServer.length+")");
		}
		// Matches by name only, the uuid is just logged; every running server with that name is
		// closed, and true is returned whether or not any matched.
		for (int i = 0; i < mServer.length; i++) {
			if(mServer[i] != null) {
				if (DEBUG) {
					Log.d(TAG, "UHealthBluetoothRfcomm::disableService-> svc_name: " + mServer[i].mSvcName  + " (" + mServer[i].mSvcUuid.toString() + ")");
				}
				if (mServer[i].mSvcName.equals(svc_name)) {
					mServer[i].close();
					mServer[i] = null;
				}
			}
		}
		
		Log.e(TAG, "UHealthBluetoothRfcomm::disableService-> no enabled server");
		return true;
	}
	
	//========================================================================
	public synchronized boolean connect(
			BluetoothDevice device, 
			UUID svc_uuid,
			String svc_name) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::connect-> dev_name: " + device.getName() + " (" + device.getAddress() + ")");
			Log.d(TAG, "UHealthBluetoothRfcomm::connect-> svc_name: " + svc_name  + " (" + svc_uuid.toString() + ")");
		}
		boolean result = false;
		// Picks the first free client slot; the Client thread connects in the background and frees
		// its slot when done, so true only means the attempt started.
		for (int i = 0; i < mClient.length; i++) {
			if (mClient[i] == null) {
				mClient[i] = new Client(device, svc_uuid, svc_name);
				mClient[i].start();
				result = true;
				break;
			}
		}
		if (!result) {
			Log.e(TAG, "UHealthBluetoothRfcomm::connect-> no available client  max: " + mClient.length);
			// With both client slots busy, the connect event is raised at once with res 2 and chl
			// -1, since no session channel exists yet.
			UHealthAction.UHealthActionEvConnectDev con = new UHealthAction.UHealthActionEvConnectDev();
			con.res = 2;
			con.chl = -1;
			mJNI.eventCallbackByBluetooth(6, con);
			
			Log.e(TAG, "UHealthBluetoothRfcomm::connect-> no available client after call");
		}
		return result;
	}

	//========================================================================
	public synchronized boolean disconnect(int chl) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::Session disconnect-> chl: " + chl);
		}
		boolean result = false;
		// Finds the session by its channel id; the 2 s sleep happens while this object's lock is
		// held, so other synchronized calls wait too.
		for (int i = 0; i < mSession.length; i++) {
			if (mSession[i] != null) {
				if (mSession[i].mChl == chl) {
					if (DEBUG) {
						Log.d(TAG, "UHealthBluetoothRfcomm::Session disconnect-> dev_name: " + mSession[i].mSocket.getRemoteDevice().getName() + " (" + mSession[i].mSocket.getRemoteDevice().getAddress() + ")");
					}
					
					SystemClock.sleep(WAIT_TIME_DISCONNECT);
					// Session.close closes the streams and socket, which ends its read loop, and
					// raises the disconnect event itself.
					mSession[i].close();
					mSession[i] = null;
					// Reset to -1 even when the closed session was not the current one.
					mCurSessionIdx = -1;
					
					result = true;
					return result;
				}
			}
		}
		Log.e(TAG, "UHealthBluetoothRfcomm::Session disconnect-> no session");
		return result;
	}

	//========================================================================
	public synchronized boolean disconnect() {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::Session-> disconnect from device:"+mCurSessionIdx);
		}
		boolean result = false;
		// Acts on the most recent session only: the slot reference is dropped without calling
		// Session.close, so the socket stays open and no disconnect event is raised from here.
		if ((mCurSessionIdx < 0) || (mCurSessionIdx >= SESSION_NUM)){
			Log.e(TAG, "UHealthBluetoothRfcomm::Session-> no session");
		} else {
			mSession[mCurSessionIdx] = null; 
			mCurSessionIdx = -1;
			result = true;
		}
		return result;
	}

	//========================================================================
	public synchronized byte[] recv(int chl) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::recv-> chl: " + chl);
		}
		byte[] ret = null;
		// Scans every slot; returns null when no session has this channel, and an empty array when
		// one matches but nothing is buffered.
		for (int i = 0; i < mSession.length; i++) {
			if (mSession[i] != null) {
				if (mSession[i].mChl == chl) {
					// operate with remained data.
					synchronized (mSession[i].mBufObj) {
						if (DEBUG) {
							Log.d(TAG, "UHealthBluetoothRfcomm::recv-> mRdOfs: " + mSession[i].mRdOfs + ", mRxLen: " + mSession[i].mRxLen);
						}
						// Returns all unread bytes from mRdOfs; e.g. mRdOfs 0, mWtOfs 300 and
						// mRxLen 300 give a 300-byte array and move mRdOfs to 300.
						ret = new byte[mSession[i].mRxLen];
						System.arraycopy(mSession[i].mRxBuf, mSession[i].mRdOfs, ret, 0, mSession[i].mRxLen);
						mSession[i].mRdOfs += mSession[i].mRxLen;
						mSession[i].mRxLen = 0;
						// When reading catches up with writing, both offsets rewind to 0 so new
						// data starts at the front; in the example both 300s become 0.
						if (mSession[i].mRdOfs == mSession[i].mWtOfs) {
							mSession[i].mRdOfs = 0;
							mSession[i].mWtOfs = 0;
						}
					}
				}
			}
		}
		return ret;
	}

	//========================================================================
	public synchronized boolean send(int chl, byte[] dat) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::send-> chl: " + chl + ", dat_len: "+dat.length);
		}
		boolean result = false;
		// The write runs on the caller's thread while this object's lock is held, including any
		// per-device sleeps in Session.write.
		for (int i = 0; i < mSession.length; i++) {
			if (mSession[i] != null) {
				if (mSession[i].mChl == chl) {
					mSession[i].write(dat);
					// Session.close sets mBufObj to null, so a null here means the write failed
					// and closed the session, and its slot is freed; true is still returned
					// because a matching session was found.
					if (mSession[i] != null && mSession[i].mBufObj == null) {
						mSession[i] = null;
						if (mCurSessionIdx == i) {
							mCurSessionIdx = -1;
						}
					}
					result = true;
					return result;
				}
			}
		}
		// Reached only when no session has this channel id.
		return result;
	}

	//========================================================================
	// mSession management
	//========================================================================
	private synchronized boolean startSession(BluetoothSocket socket) {
		if (DEBUG) {
			Log.d(TAG, "UHealthBluetoothRfcomm::startSession-> ");
		}
		boolean result = false;
		// Called from Server and Client threads; takes the first free of the 10 session slots and
		// marks it current, and returns false when all are taken without touching the socket.
		for (int i = 0; i < mSession.length; i++) {
			if (mSession[i] == null) {
				mSession[i] = new Session(socket);
				mSession[i].start();
				mCurSessionIdx = i;
				result = true;
				break;
			}
		}
		return result;
	}

	//========================================================================
	// Server management
	//========================================================================
	private class Server extends Thread {
		private int mSvrId;
		private UUID mSvcUuid;
		private String mSvcName;
		/**
		 * Null when opening failed or after close(); run() stops looping once it is null.
		 */
		private BluetoothServerSocket mSocket;
		/**
		 * Stops the server socket from being closed twice when both run() and close() try.
		 */
		boolean isClose;
		
		public Server(int svr_id, UUID svc_uuid, String svc_name,boolean isReg) {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Server-> start (svc name: " + svc_name + ", svr id: " + svr_id+ ", isReg: " + isReg +")");
			}
			// This ena is sent only from the failure paths below, with res 2; run() sends its own
			// with res 0.
			UHealthAction.UHealthActionResEnableTrp ena = new UHealthAction.UHealthActionResEnableTrp();
			ena.prot = 1;
			ena.trp = 1;
			mSvrId = svr_id;
			mSvcUuid = svc_uuid;
			mSvcName = svc_name;		
			isClose = false;
			isDisable = false;
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Server-> svcname: " + mSvcName );
			}
			// Two ways to listen: a name other than "LGE uHealth" with isReg false listens on a
			// fixed RFCOMM channel read from the "and_channel" setting; all others register a
			// service record for svc_uuid.
			if (mSvcName.equals("LGE uHealth")==false && isReg==false) {
				try {
					// read rfcomm channel setting value
					String chl_name = "and_channel";
					String rf_chl = mJNI.DB_GetSetting(chl_name);
					if (DEBUG) {
						Log.d(TAG, "UHealthBluetoothRfcomm::Server-> listen channel: " + rf_chl);
					}
					// A missing or empty setting falls back to channel 1.
					if ((rf_chl==null) || (rf_chl.equals(""))) {
						rf_chl = "1";
					}
					// The method is looked up by reflection and called with the channel as an int;
					// any exception, including NumberFormatException from a non-numeric setting,
					// lands in the catch below.
					Method m = mAdapter.getClass().getMethod(
							"listenUsingRfcommOn", new Class[] { int.class }
						);
					mSocket = (BluetoothServerSocket)
					  	(m.invoke(mAdapter, Integer.valueOf(rf_chl))
					);
				} catch (Exception e) {
					Log.e(TAG, "UHealthBluetoothRfcomm::Server-> listenUsingRfcommWithServiceRecord() fail", e);
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (IOException e1) {
							Log.e(TAG, "UHealthBluetoothRfcomm::Server-> socket close() fail", e1);
						}
					}
					// The failure is reported with res 2, then close() runs, which with mSocket
					// null only raises the disable event when the shared flag allows; run() later
					// sees mSocket null and frees the slot.
					mSocket = null;
					ena.res = 2;
					mJNI.eventCallbackByBluetooth(4, ena);
					close();
				}
			} else {
				try {
					mSocket = mAdapter.listenUsingRfcommWithServiceRecord(svc_name, svc_uuid);
					// For "PWAccessP", the channel assigned by the system is read from the private
					// mSocket and mPort fields and stored as "and_channel", the same setting the
					// fixed-channel path above reads.
					if (mSvcName.equals("PWAccessP")) {
						// Stays 0 if reflection fails, and 0 is then stored.
						int rf_chan = 0;
						// store the rfcomm channel as setting value
						try {
							Field f = BluetoothServerSocket.class.getDeclaredField("mSocket");
							f.setAccessible(true);
							BluetoothSocket rfcsocket = (BluetoothSocket) f.get(mSocket);           
							f.setAccessible(false);
							
							f = BluetoothSocket.class.getDeclaredField("mPort");
							f.setAccessible(true);
							rf_chan = (Integer) f.get(rfcsocket);
							f.setAccessible(false);
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
							Log.e(TAG, "UHealthBluetoothRfcomm::Server-> get socket field fail 1");
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							Log.e(TAG, "UHealthBluetoothRfcomm::Server-> get socket field fail 2");
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							Log.e(TAG, "UHealthBluetoothRfcomm::Server-> get socket field fail 3");
						}

						String chl_name = "and_channel";
						mJNI.DB_InsertSetting(chl_name, String.valueOf(rf_chan));
						if (DEBUG) {
							Log.d(TAG, "UHealthBluetoothRfcomm::Server-> rf_chan: " + rf_chan);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "UHealthBluetoothRfcomm::Server-> listenUsingRfcommWithServiceRecord() fail", e);
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (IOException e1) {
							Log.e(TAG, "UHealthBluetoothRfcomm::Server-> socket close() fail", e1);
						}
					}
					mSocket = null;
					ena.res = 2;
					mJNI.eventCallbackByBluetooth(4, ena);
					close();
				}
			}
		}
		
		public void run() {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Server-> run() start");
			}
			setName(THREAD_NAME_SERVER);
			// A failed constructor leaves mSocket null; the thread frees its slot only if it still
			// holds it, so a newer server placed there is left alone.
			if (mSocket == null) {
				synchronized (UHealthBluetoothRfcomm.this) {
					if (mServer[mSvrId] == this) {
						mServer[mSvrId] = null;
					}
				}
				return;
			}
			// Reports a successful enable with res 0 before waiting for connections.
			UHealthAction.UHealthActionResEnableTrp ena = new UHealthAction.UHealthActionResEnableTrp();
			ena.prot = 1;
			ena.trp = 1;
			ena.res = 0;
			mJNI.eventCallbackByBluetooth(4, ena);
			while (mSocket != null) {
				try {
					// Blocks until a device connects; Server.close from another thread makes it
					// throw.
					BluetoothSocket socket = mSocket.accept();
					// Marks the newest connection as device-initiated, which Session.run reads
					// later.
					mConnectedFromDevice = true;
					boolean result = startSession(socket);

					if (DEBUG) {
						Log.d(TAG, "UHealthBluetoothRfcomm::Server(id: " + mSvrId + ")-> connected with device(" + socket.getRemoteDevice().getName() + "-" + socket.getRemoteDevice().getAddress() + ")"
								+ " , from Device: " + mConnectedFromDevice
								+ ", result: " + result);
					}
				} catch (IOException e) {
					// Any accept failure, including the one caused by close(), closes the socket
					// and ends the loop.
					Log.e(TAG, "UHealthBluetoothRfcomm::Server-> accept() fail", e);
					if (mSocket != null) {
						try {
							Log.d(TAG, "UHealthBluetoothRfcomm::Server-> mSocekt close (" + mSocket + ")");
							if(isClose == false) {
								isClose = true;
								mSocket.close();
							}
						} catch (IOException e1) {
							Log.e(TAG, "UHealthBluetoothRfcomm::Server-> socket close() fail", e1);
						}
					}
					close();
					break;
				}
			}
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Server-> run() end");
			}
		}
		
		public void close() {
			if (DEBUG) { 
				Log.d(TAG, "UHealthBluetoothRfcomm::Server(id: " + mSvrId + ")-> close()");
			}
			// dna.res stays 2 unless a socket was present and closing it did not throw, in which
			// case it becomes 0.
			UHealthAction.UHealthActionResDisableTrp dna = new UHealthAction.UHealthActionResDisableTrp();
			dna.trp = 1;
			dna.res = 2;
			
			Log.d(TAG, "UHealthBluetoothRfcomm::Server-> isCon is true");
			
			try {
				if (mSocket != null) {
					Log.d(TAG, "UHealthBluetoothRfcomm::Server-> close(mSocket: " + mSocket + ")");
					if(isClose == false) {
						isClose = true;
						Log.d(TAG, "UHealthBluetoothRfcomm::Server-> inner close(mSocket: " + mSocket + ")");
						mSocket.close();
					}
					mSocket = null;
					dna.res = 0;
				}
			} catch (IOException e) {
				Log.e(TAG, "UHealthBluetoothRfcomm::Server-> close() fail", e);
			}
			
			// The disable result is raised only while the shared isDisable flag is false, and
			// never for "PWAccessP"; after one report the flag blocks further reports until a new
			// Server is built.
			if(isDisable == false) {
				if(mSvcName.equals("PWAccessP") == false) {
					mJNI.eventCallbackByBluetooth(5, dna);
					isDisable = true;
				}		
			}
		}
	};
	
	//========================================================================
	// Client management
	//========================================================================
	private class Client extends Thread {
		private UUID mSvcUuid;
		private BluetoothSocket mSocket;
		private String mSvcName;
		private UHealthAction.UHealthDevice mDevice;
		
		public Client(BluetoothDevice dev, UUID svc_uuid, String svc_name) {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Client");
			}
			UHealthAction.UHealthActionResRegisterDev reg = new UHealthAction.UHealthActionResRegisterDev();
			reg.dev.addr = dev.getAddress();
			reg.dev.name = dev.getName();
			mSvcUuid = svc_uuid;
			mSvcName = svc_name;
			// Kept so run() can report the same device if connecting fails.
			mDevice = reg.dev;
			try {
				// The uuid is resolved by an SDP lookup when connect() runs; a failure here
				// reports res 2 at once and leaves mSocket null, so run() only frees the slot.
				mSocket = dev.createRfcommSocketToServiceRecord(svc_uuid);
			} catch (IOException e) {
				reg.res = 2;
				Log.e(TAG, "UHealthBluetoothRfcomm::Client-> createRfcommSocketToServiceRecord() fail", e);
				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (IOException e1) {
						Log.e(TAG, "UHealthBluetoothRfcomm:: Client -> mSocket close() fail", e1);
					}
					mSocket = null;
				}
				mJNI.eventCallbackByBluetooth(3, reg);
				close();
			}
		}
		
		public void run() {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Client-> run() start");
			}
			setName(THREAD_NAME_CLIENT);
			// Thread does not override equals, so this is an identity check that frees only this
			// client's slot.
			if (mSocket == null) {
				for (int i = 0; i < mClient.length; i++) {
					if (mClient[i] != null) {
						if (mClient[i].equals(this)) {
							mClient[i] = null;
						}
					}
				}
				return;
			}
			try {
				// Blocking connect; on failure it waits 6 s and tries once more.
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "UHealthBluetoothRfcomm::Client-> connect1() fail", e);
				SystemClock.sleep(6000);
				
				try {
					mSocket.connect();
				} catch (IOException e2) {
					Log.e(TAG, "UHealthBluetoothRfcomm::Client-> connect2() fail", e);
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (IOException e1) {
							Log.e(TAG, "UHealthBluetoothRfcomm:: Client -> mSocket close() fail", e1);
						}
						mSocket = null;
					}
					// After the second failure the register result goes out with res 2 and the
					// device saved by the constructor.
					UHealthAction.UHealthActionResRegisterDev reg = new UHealthAction.UHealthActionResRegisterDev();
					reg.dev = mDevice;
					reg.res = 2;
					mJNI.eventCallbackByBluetooth(3, reg);
					close();
					// wait before releasing the client slot
					SystemClock.sleep(WAIT_TIME_CONNECT);
					for (int i = 0; i < mClient.length; i++) {
						if (mClient[i] != null) {
							if (mClient[i].equals(this)) {
								mClient[i] = null;
							}
						}
					}
					return;
				}

			}
			// Marks the newest connection as locally started; since the flag is shared, a later
			// accept by any server sets it back to true.
			mConnectedFromDevice = false;
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Client-> connected with device(" + mSocket.getRemoteDevice().getName() + "-" + mSocket.getRemoteDevice().getAddress() + ")"
						+ " from Device: " + mConnectedFromDevice);
			}
			// The return value is ignored; from here the socket is owned by the session.
			startSession(mSocket);
			// memory free
			for (int i = 0; i < mClient.length; i++) {
				if (mClient[i] != null) {
					if (mClient[i].equals(this)) {
						mClient[i] = null;
					}
				}
			}
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Client-> run() end");
			}
		}
		
		public void close() {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Client-> close()");
			}
			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			} catch (IOException e) {
				Log.e(TAG, "UHealthBluetoothRfcomm::Client-> close() fail", e);
			}
		}
	};

	//========================================================================
	// Session management
	//========================================================================
	private class Session extends Thread {
		private BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;
		private int mChl;
		/**
		 * Lock for mRxBuf and its offsets, shared with recv(); close() sets it to null, which
		 * send() checks.
		 */
		private Object mBufObj;
		private byte mRxBuf[];
		/**
		 * Unread byte count; mRxLen always equals mWtOfs minus mRdOfs, since every change below
		 * keeps them in step.
		 */
		private int mRxLen;
		private int mRdOfs;
		private int mWtOfs;
		private BluetoothDevice mDev;
		
		public Session(BluetoothSocket socket) {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Session");
			}
			mSocket = socket;
			mBufObj = new Object();
			mRxBuf = new byte[BUFFER_SIZE];
			mRxLen = 0;
			mRdOfs = 0;
			mWtOfs = 0;
			// Channel ids run from 1 to 65534 and wrap: with mChannel at 65534 this session gets
			// 65534 and the next one gets 1.
			if (mChannel >= CHANNEL_MAX) {
				mChannel = CHANNEL_MIN;
			}
			mChl = mChannel++;
			mDev = socket.getRemoteDevice();
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "UHealthBluetoothRfcomm::Session-> getInput/OutputStream() fail", e);
				close();
				return;
			}
			mBufObj = new Object();
		}
		
		public void run() {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Session-> run() start");
			}
			setName(SESSION_THREAD_NAME);
			// At most 2560 bytes per read, so a chunk always fits after compaction when fewer than
			// 2561 bytes are unread.
			byte buf[] = new byte[BUFFER_SIZE / 2];
			int len;
			
			UHealthAction.UHealthActionEvConnectDev con = new UHealthAction.UHealthActionEvConnectDev();
			con.res = 0;
			con.addr = mDev.getAddress();
			con.name = mDev.getName();
			con.chl = mChl;
			// The connect event with res 0 and this session's channel goes out before the first
			// read, so the native side has the channel id to use with send and recv.
			mJNI.eventCallbackByBluetooth(6, con);
			
			while (mSocket != null) {
				try {
					// it is blocking method
					len = mInStream.read(buf);
					// End of stream is turned into an IOException so it takes the same exit path
					// as a socket error.
					if (len < 0) {
						throw new IOException("end of stream");
					}
					synchronized (mBufObj) {
						// Example: mRdOfs 3000, mWtOfs 4000, mRxLen 1000 and a 2000-byte read
						// would pass 5120, so the 1000 unread bytes move to the front and writing
						// resumes at 1000.
						if (mWtOfs + len > mRxBuf.length) {
							// move unread data to the start of the buffer
							System.arraycopy(mRxBuf, mRdOfs, mRxBuf, 0, mRxLen);
							mRdOfs = 0;
							mWtOfs = mRxLen;
						}
						// Still no room means unread data plus this chunk exceed 5120 bytes, e.g.
						// 4000 unread and a 2000-byte read, so the chunk is dropped and the loop
						// reads again.
						if (mWtOfs + len > mRxBuf.length) {
							Log.e(TAG, "UHealthBluetoothRfcomm::Session-> rx buffer full, drop len: " + len);
							continue;
						}
						System.arraycopy(buf, 0, mRxBuf, mWtOfs, len);
						mWtOfs += len;
						mRxLen += len;
						if (DEBUG) {
							Log.d(TAG, "UHealthBluetoothRfcomm::Session-> mRFCWtOfs: " + mWtOfs + ", mRFCRxLen: " + mRxLen + ", len: " + len);
						}
						Log.w(TAG, "raw recv : (" + " " + len+ " )"+byteToHex(buf, len));
						// Raised once per appended chunk while mBufObj is still held.
						mJNI.eventCallbackByBluetooth(9, null);
					}
				} catch (IOException e) {
					// mConnectedFromDevice is shared, so this reflects how the most recent
					// connection was made, not necessarily this session's; when it is false no
					// event is raised here.
					if (mConnectedFromDevice) {
						Log.e(TAG, "UHealthBluetoothRfcomm::Session-> send disconnect event", e);
						// send disconnect event
						UHealthAction.UHealthActionEvDisconnectDev discon = new UHealthAction.UHealthActionEvDisconnectDev();
						discon.res = 0;
						discon.addr = mDev.getAddress();
						discon.name = mDev.getName();
						discon.chl = mChl;
						mJNI.eventCallbackByBluetooth(7, discon);
					}
					// The thread ends here without calling close().
					break;
				}
			}
		}
		/**
		 * Formats the first len bytes as two-digit uppercase hex, each followed by a space; bytes
		 * 0x0A and 0xFF give "0A FF ", and a null array gives an empty string.
		 */
		private String byteToHex(byte data[], int len){
			 if (data != null) {
			  StringBuffer sb = new StringBuffer();
			        	for (int i = 0; i < len; i++){
			           sb.append(String.format("%02X ", data[i]));
			          }
			        	return sb.toString();
			 }else{
			  return "";
			 }
		}
		public void write(byte[] dat) {
			try {
				// The delays below depend on the remote device name; a null name is replaced so
				// the prefix checks cannot throw.
				String devName = mDev.getName();
				if (devName == null) {
					devName = "";
				}
				if(devName.startsWith(INBODY_CLI_NAME)) {
					if (DEBUG) {
						Log.d(TAG, "UHealthBluetooth::RfcommConnectedThread-> mConDevName: " + mDev.getName());
					}
					SystemClock.sleep(WAIT_TIME_WRITE);
				}
				if(devName.startsWith(FORA_TH_CLI_NAME)) {
					SystemClock.sleep(100);
					
					// Fixed 8-byte packet whose bytes not set here stay 0; dat is compared with it
					// byte for byte.
					byte foraPacket[] = new byte[8];
					foraPacket[0] = 0x51;
					foraPacket[1] = 0x22;
					foraPacket[6] = (byte) 0xA3;
					foraPacket[7] = 0x16;
					if(Arrays.equals(dat, foraPacket)) {
						if (DEBUG) {
							Log.d(TAG, "UHealthBluetooth::RfcommConnectedThread-> mConDevName: " + mDev.getName());
						}
						// A matching packet is written here and again by the common write below,
						// so it goes out twice with a 1 s pause between.
						mOutStream.write(dat);
						if (DEBUG) {
							Log.d(TAG, "UHealthBluetoothRfcomm::Session-> write(len: " + dat.length + ")");
						}
						if (dat.length > 0) {
							for(int i = 0 ; i < dat.length ; i++){
							}
						}
						Log.w(TAG, "raw write : (" + " " + dat.length+ " )"+byteToHex(dat, dat.length));
						SystemClock.sleep(1000);
					} 
				
				}
				
				if(devName.startsWith(H3_CLI_NAME)) {
					if (DEBUG) {
						Log.d(TAG, "UHealthBluetooth::write sleep-> mConDevName: " + mDev.getName());
					}
					SystemClock.sleep(WAIT_TIME_WRITE/2);
				}
				mOutStream.write(dat);
				if (DEBUG) {
					Log.d(TAG, "UHealthBluetoothRfcomm::Session-> write(len: " + dat.length + ")");
				}
				Log.w(TAG, "raw write : (" + " " + dat.length+ " )"+byteToHex(dat, dat.length));
				// Raised after each successful write.
				mJNI.eventCallbackByBluetooth(8, null);
			} catch (IOException e) {
				Log.e(TAG, "UHealthBluetoothRfcomm::Session-> write() fail", e);
				// A failed write closes the session, which sets mBufObj to null for send() to
				// detect.
				close();
			}
		}
		
		public void close() {
			if (DEBUG) {
				Log.d(TAG, "UHealthBluetoothRfcomm::Session-> close()");
			}
			try {
				if (mInStream != null) {
					mInStream.close();
					mInStream = null;
				}
				if (mOutStream != null) {
					mOutStream.close();
					mOutStream = null;
				}
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
				// A null mBufObj marks the session as closed for send().
				mBufObj = null;
				mRxBuf = null;
				mRxLen = 0;
				mRdOfs = 0;
				mWtOfs = 0;
			} catch (IOException e) {
				Log.e(TAG, "UHealthBluetoothRfcomm::Session-> close() fail", e);
			}
		
			// The disconnect event is raised on every call, even if closing a stream threw,
			// carrying the channel id this session was given.
			UHealthAction.UHealthActionEvDisconnectDev discon = new UHealthAction.UHealthActionEvDisconnectDev();
			discon.res = 0;
			discon.addr = mDev.getAddress();
			discon.name = mDev.getName();
			discon.chl = mChl;
			mJNI.eventCallbackByBluetooth(7, discon);

		}
	};

};
