/*
 * Runs device commands one at a time on a dedicated Looper thread for one device. Subclasses
 * perform the actual send in onSendCommand and report results through setResultData or setResult.
 * Callers add a request to a shared list through the onSending methods, which post a
 * PROCESS_DEV_DRIVER_REQUEST message. processDevRequest then takes the first untaken request,
 * holds a wake lock, sends it, and either polls for a result or finishes at once when the subclass
 * marked it no-wait. The outcome goes to onRequestCallback or to the DevFramework handler, and
 * processing repeats while requests remain.
 */
package com.lge.fitness.minerva.service.devframework;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.OnEventListenerCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.request.BaseRequest;
import com.lge.fitness.minerva.service.request.BaseRequestData;
import com.lge.fitness.minerva.service.request.BaseResponse;
import com.lge.fitness.minerva.service.request.DevCommandRequest;
import com.lge.fitness.minerva.service.request.DevCommandRequestData;
import com.lge.fitness.minerva.service.request.DevCommandRequestParcel;
import com.lge.fitness.minerva.service.type.DefCust;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.minerva.service.type.DevStatus;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.ThreadMessage;
import com.lge.fitness.util.LLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public abstract class DevDriver extends Thread implements ResStatus, DevStatus, DefCust {
    public static final String EXTRA_DEV_NAME = "devName";
    public static final String EXTRA_DEV_ADDRESS = "devAddr";

    /**
     * One permit, so mSemaphore lets only one thread at a time add to, remove from, clear or scan
     * the request list.
     */
    private static final int MAX_AVAILABLE = 1;
    protected static final int POST_DELAY_REQ_MSG = 0;
    private static final int POST_DELAY_REQ_PARCEL_MSG = 1;

    /**
     * Created in the constructor with new Handler(), so it is bound to the Looper of the thread
     * that builds the driver. That thread must therefore have a Looper, and delayed requests
     * arrive there before being forwarded to the driver thread.
     */
    protected Handler mPostDelayHandler;

    /**
     * Passed to waitResponse as a count of 50 ms polls, not milliseconds; it stays 0 until
     * setTimeOutValue is called.
     */
    private int mTimeOut;
    private int mResStatus;
    /**
     * Poll counter of the current wait, incremented by the polling task; setTimeoutReset zeroes
     * it, which restarts the wait from the beginning.
     */
    private int mWaitingCnt;
    protected boolean mbPolling;

    protected String mDevName;
    protected String mDevAddr;
    protected String mDevRegAddr;

    /**
     * Assigned only inside run(), so getHandler() returns null until the thread has started and
     * prepared its Looper, and queuing a request before then fails.
     */
    private Handler mHandler;
    protected Context mContext;

    protected int connectStatus = 0;
    private final Semaphore mSemaphore = new Semaphore(MAX_AVAILABLE);
    protected DevFramework mDevMgrInst;
    /**
     * Request being processed right now; processDevRequest sets it and clears it when done, and
     * getCurrentCmd reads it.
     */
    BaseRequest mFrontReq = null;

    /**
     * Result slot that the subclass fills through setResultData while processDevRequest waits; it
     * is cleared before each command.
     */
    private BaseDevData mDevData;
    private int mTimeOutCount = 40;

    private boolean mStayAwake;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Iteration works on a snapshot, so a scan does not throw when the list changes meanwhile.
     */
    private CopyOnWriteArrayList<BaseRequest> mDevDriverQueue = new CopyOnWriteArrayList<BaseRequest>();

    public DevDriver(Context context, DevFramework mgr, String devName, String devAddr) {
        mContext = context;
        mDevName = devName;
        mDevAddr = devAddr;
        mDevMgrInst = mgr;
        initPostDelayHandler();
    }

    public abstract String getDevName();

    abstract public int onSetEventListener(OnEventListenerCallback listener);

    protected void onNotifyPolling() {
    }

    /**
     * Cancels only delayed requests still pending on mPostDelayHandler; requests already in the
     * list and the driver Looper keep running.
     */
    public int onCloseDriver() {
        mPostDelayHandler.removeMessages(POST_DELAY_REQ_MSG);
        return 0;
    }

    private void initPostDelayHandler() {
        mPostDelayHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                LLog.e("BAND", "initPostDelayHandler() :: what >" + msg.what);
                switch (msg.what) {

                    case POST_DELAY_REQ_MSG:
                        BaseRequest reqCmd = (BaseRequest) msg.obj;
                        onSendingDevThread(reqCmd);
                        break;
                }
            }
        };
    }

    /**
     * Notifies on every call with true, but with false only when the flag actually changes; for
     * example true, true, false, false gives three notifications.
     */
    protected void setPolling(boolean isPolling) {
        if (mbPolling != isPolling || isPolling == true) {
            mbPolling = isPolling;
            onNotifyPolling();
        }
    }

    protected boolean getPolling() {
        return mbPolling;
    }

    protected int getTimeOutValue() {
        return mTimeOut;
    }

    protected void setTimeOutValue(int time) {
        mTimeOut = time;
    }

    protected int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Returns the command type only while the front request has status 2, the mark getFirstWaitReq
     * sets on pickup; otherwise it returns -1.
     */
    protected int getCurrentCmd() {
        int currentCmd = -1;
        if (mFrontReq != null && mFrontReq.getReqStatus() == 2) {
            int nReqType = mFrontReq.getReqType();
            currentCmd = ReqType.getCommandType(nReqType);
        }
        return currentCmd;
    }

    private void enqueueDevDriverRequest(BaseRequest request) {

        // acquireUninterruptibly ignores interrupts, so the add always happens once the permit is
        // free.
        mSemaphore.acquireUninterruptibly();
        mDevDriverQueue.add(request);
        mSemaphore.release();

        return;
    }

    private void dequeueDevDriverRequest(BaseRequest request) {

        mSemaphore.acquireUninterruptibly();
        mDevDriverQueue.remove(request);
        mSemaphore.release();

        return;
    }

    protected void deleteAllQueue() {

        mSemaphore.acquireUninterruptibly();
        mDevDriverQueue.clear();
        mSemaphore.release();

        return;
    }

    /**
     * Finds the first request not in status 2 and marks it 2 while still holding the permit, so
     * two calls cannot take the same request.
     */
    private synchronized BaseRequest getFirstWaitReq() {
        BaseRequest result = null;

        BaseRequest request;

        mSemaphore.acquireUninterruptibly();

        for (BaseRequest req : mDevDriverQueue) {
            request = req;

            int status = request.getReqStatus();
            if (status != 2) {
                result = request;
                request.setReqStatus(2);
                break;
            }
        }
        mSemaphore.release();

        return result;
    }

    /**
     * True while any request, taken or not, is still in the list; processDevRequest calls it after
     * removing the finished one.
     */
    private synchronized boolean getWaitReq() {
        boolean result = false;

        mSemaphore.acquireUninterruptibly();
        if (mDevDriverQueue != null && mDevDriverQueue.size() > 0) {
            result = true;
        }
        mSemaphore.release();

        return result;
    }

    /**
     * Moves the first request in status 2 to status 3; processDevRequest calls it just before
     * delivering that request's response and removing it.
     */
    private synchronized void setHandleReq() {
        BaseRequest request;

        for (BaseRequest baseRequest : mDevDriverQueue) {
            request = baseRequest;
            int status = request.getReqStatus();
            if (status == 2) {
                request.setReqStatus(3);
                break;
            }
        }
    }

    /**
     * Each call posts one message; processDevRequest handles one request per message and posts
     * again while the list is non-empty.
     */
    public void onSendingDevThread(BaseRequest request) {

        enqueueDevDriverRequest(request);

        Message msg = getHandler().obtainMessage();
        msg.what = ThreadMessage.PROCESS_DEV_DRIVER_REQUEST;
        getHandler().sendMessage(msg);
    }

    /**
     * Builds a DEV_BAND_SEND_ACK command for the device named by reqType and queues it at once.
     */
    protected void onSendingAck(int reqType) {

        BaseRequest reqCmd = new DevCommandRequest(2, 0,
                ReqType.DEV_BAND_SEND_ACK, ReqType.getDevName(reqType), DevCmd.DEV_CMD_BAND_SEND_ACK);

        onSendingDevThread(reqCmd);
    }

    protected void onSendingReq(int reqType) {

        BaseRequest reqCmd = new DevCommandRequest(2, -1, reqType
                , ReqType.getDevName(reqType), ReqType.getCommandType(reqType));

        onSendingDevThread(reqCmd);
    }

    /**
     * Instead of queuing now, the request travels in a POST_DELAY_REQ_MSG on mPostDelayHandler and
     * reaches onSendingDevThread after delayMillis; onCloseDriver cancels it if it has not fired
     * yet.
     */
    protected void onSendingReq(int reqType, long delayMillis) {

        BaseRequest reqCmd = new DevCommandRequest(2, -1, reqType
                , ReqType.getDevName(reqType), ReqType.getCommandType(reqType));

        Message msg = mPostDelayHandler.obtainMessage();
        msg.what = POST_DELAY_REQ_MSG;
        msg.obj = reqCmd;
        mPostDelayHandler.sendMessageDelayed(msg, delayMillis);
    }

    protected void onSendingReqParcel(int reqType, RequestParcel parcel) {

        BaseRequest reqCmd = new DevCommandRequestParcel(2, -1,
                reqType, ReqType.getDevName(reqType), ReqType.getCommandType(reqType), parcel);
        onSendingDevThread(reqCmd);
    }

    protected void onSendingReqData(int reqType, BaseRequestData reqData) {
        BaseRequest reqCmd = new DevCommandRequestData(2, -1,
                reqType, ReqType.getDevName(reqType), ReqType.getCommandType(reqType), reqData);
        onSendingDevThread(reqCmd);
    }

    public void closeDev() {
        onCloseDriver();
    }

    public abstract void onSendCommand(BaseRequest request);

    abstract public void onRequestCallback(int reqType, boolean success, int statusCode);

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Sets is_connect on the DevInfoTable rows whose dev_type equals devType and caches the value
     * for getConnectStatus; the register and sync variants below update their columns without
     * caching.
     */
    protected void updateConnectStatus(int devType, int status) {
        ContentValues value = new ContentValues();
        value.put("is_connect", status);
        mContext.getContentResolver().update(FitnessDb.DevInfoTable.CONTENT_URI, value, "dev_type=" + devType, null);
        connectStatus = status;
    }

    protected void updateRegisterStatus(int devType, int status) {
        ContentValues value = new ContentValues();
        value.put("is_register", status);
        mContext.getContentResolver().update(FitnessDb.DevInfoTable.CONTENT_URI, value, "dev_type=" + devType, null);
    }

    protected void updateSyncStatus(int devType, int status) {
        ContentValues value = new ContentValues();
        value.put("is_sync", status);
        mContext.getContentResolver().update(FitnessDb.DevInfoTable.CONTENT_URI, value, "dev_type=" + devType, null);
    }

    /**
     * Prepares this thread's Looper, creates the handler for request and polling messages, then
     * loops until the Looper quits.
     */
    public void run() {

        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case ThreadMessage.PROCESS_DEV_DRIVER_REQUEST:
                        processDevRequest();
                        break;

                    case ThreadMessage.PROCESS_DEV_DRIVER_POLLING:
                        onNotifyPolling();
                        break;

                    default:
                        break;
                }
            }
        };
        Looper.loop();

        return;
    }

    private void processDevRequest() {

        BaseResponse resp = null;
        BaseDevData devData = null;

        CopyOnWriteArrayList<BaseRequest> reqQueue = mDevDriverQueue;

        LLog.i("BAND", "processDevRequest() ~~~enter");
        // getFirstWaitReq both finds and marks the request, so the isEmpty check merely skips the
        // scan on an empty list.
        if (reqQueue.isEmpty() == false && (mFrontReq = getFirstWaitReq()) != null) {

            // inhibit sleep when this processDevRequest
            setWakeMode(mContext, 1);
            stayAwake(true);
            LLog.i("BAND", "processDevRequest() ~~~handler");
            // Clears the result slot and the no-wait flag before sending, so a result left from
            // the previous request is not read as this one's answer, and setResult applies to a
            // single request.
            clearResultData();
            onSendCommand(mFrontReq);

            if (!isNoWaitResponse()) {
                // Blocks this thread until the subclass supplies a result or the poll limit
                // passes; for example a timeout value of 40 gives about 40 × 50 ms = 2 s, while 0
                // gives a single 50 ms poll.
                devData = waitResponse(getTimeOutValue());
                if (devData != null) {
                    resp = new BaseResponse(mFrontReq.getReqID(), mFrontReq.getReqType(), (devData.statusCode ==
                            ResStatus.RES_SUCCESS) ? true : false, devData.statusCode, devData);
                } else {
                    LLog.e("BAND", "timeout getCmd::0x" + Integer.toHexString(ReqType.getCommandType(mFrontReq
                            .getReqType())));
                    // A null result means the wait ran out, so the request is reported as failed
                    // with status 103.
                    resp = new BaseResponse(mFrontReq.getReqID(), mFrontReq.getReqType(), false, 103);
                }
            } else {
                devData = getResultData();
                if (devData != null) {
                    resp = new BaseResponse(mFrontReq.getReqID(), mFrontReq.getReqType(), (devData.statusCode ==
                            ResStatus.RES_SUCCESS) ? true : false, devData.statusCode);
                } else {
                    // A no-wait request that left no result data counts as successful.
                    resp = new BaseResponse(mFrontReq.getReqID(), mFrontReq.getReqType(), true, ResStatus.RES_SUCCESS);
                }
            }

            Handler handler = mDevMgrInst.getHandler();
            setHandleReq();
            // Requests whose getAddID() is 2 are answered inside this driver through
            // onRequestCallback; all others go to the framework handler as PROCESS_DEV_RESPONSE.
            if (mFrontReq.getAddID() == 2) {

                onRequestCallback(resp.getReqType(), resp.getSuccess(), resp.getStatusCode());
            } else {
                Message msg = handler.obtainMessage(ThreadMessage.PROCESS_DEV_RESPONSE, 0, 0, resp);

                handler.sendMessage(msg);
            }

            // Removed before the getWaitReq check below; otherwise the finished request would keep
            // the list non-empty and cause repeated reposts.
            dequeueDevDriverRequest(mFrontReq);
            stayAwake(false);
            mFrontReq = null;

            // if 남아있는 요청이 남아있는 경우 다시 전송
            if (getWaitReq()) {

                LLog.e("BAND", "processDevRequest() : waiting request is existed");
                Message msg = getHandler().obtainMessage();
                msg.what = ThreadMessage.PROCESS_DEV_DRIVER_REQUEST;
                getHandler().sendMessage(msg);
            }
        } else {
            LLog.d("BAND", "processDevRequest() : Nothing to exceute");
        }
    }

    /**
     * Runs the polling task on a new single-thread executor and blocks on its Future; shutdown()
     * right after submit lets that one task finish and then ends the executor thread.
     */
    public BaseDevData waitResponse(int iTimeout) {

        mTimeOutCount = iTimeout;
        // Starts as an empty BaseDevData, so if get() throws, the caller gets this empty object
        // rather than null and treats it as a received response.
        Object data = new BaseDevData();

        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Future<BaseDevData> result = executorService.submit(new DoSendDevThread());
        executorService.shutdown();

        if (result != null) {
            try {
                data = result.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return (BaseDevData) data;
    }

    protected synchronized BaseDevData getResultData() {
        return mDevData;
    }

    /**
     * Synchronized together with getResultData, so the polling task on the executor thread sees
     * the value the subclass stores.
     */
    protected synchronized void setResultData(BaseDevData devData) {
        mDevData = devData;
    }

    protected synchronized void setResult(int retStatus) {
        mResStatus = retStatus;
    }

    // setResult에서 no wait flag 설정하여 사용
    protected synchronized boolean isNoWaitResponse() {
        return (mResStatus == ResStatus.RES_DEV_NO_WAIT) ? true : false;
    }

    private synchronized void clearResultData() {
        mResStatus = -1;
        mDevData = null;
    }

    protected void setTimeoutReset() {
        mWaitingCnt = 0;
    }

    /**
     * Replaces the wake lock with a new one using flag combined with ON_AFTER_RELEASE. It
     * reacquires the new lock if the old one was held, so a mode change does not drop a held lock.
     * Reference counting is off, so a single release frees it however often it was acquired.
     */
    public void setWakeMode(Context context, int flag) {
        boolean boolwashold = false;

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                boolwashold = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | flag, DevDriver.class.getName());

        mWakeLock.setReferenceCounted(false);

        if (boolwashold) {
            mWakeLock.acquire();
        }
    }

    /**
     * Acquires only when not held and releases only when held, so repeating the same value does
     * nothing more; before setWakeMode has created a lock it only records the flag.
     */
    private void stayAwake(boolean bStayAwake) {

        if (mWakeLock != null) {
            if (bStayAwake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!bStayAwake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = bStayAwake;
    }

    // polls every 50 ms for a result until mTimeOutCount polls have passed
    private class DoSendDevThread implements Callable<BaseDevData> {

        @Override
        public BaseDevData call() throws Exception {

            BaseDevData resData = null;

            mWaitingCnt = 0;

            while (true) {
                try {
                    // The count rises before each 50 ms sleep; with mTimeOutCount 3 and no result,
                    // the polls happen at about 50, 100 and 150 ms, and null is returned after the
                    // third.
                    mWaitingCnt++;
                    Thread.sleep(50);

                    resData = getResultData();

                    if (resData == null && mWaitingCnt < mTimeOutCount) {
                        continue;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, ends the wait with the last
                    // result read, which may be null.
                    break;
                }

            }
            return resData;
        }
    }

}
