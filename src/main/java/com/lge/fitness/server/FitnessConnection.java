/*
 * Runs server requests one at a time on a single background worker thread, so callers never block
 * on network I/O. Each public request method wraps its arguments in a Command and hands it to
 * requestToServer. requestToServer puts the command on the urgent or idle queue and starts a
 * worker if none is running. The worker drains both queues through pollCommand, urgent first, and
 * passes each command to HttpConnector.request. Queueing and polling both lock the shared
 * instance, so a command added while the worker is finishing is always picked up, either by that
 * worker or by a newly started one.
 */
package com.lge.fitness.server;

import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.util.LLog;

import java.util.concurrent.LinkedBlockingQueue;

public class FitnessConnection {
	private static final String TAG = "FitnessServer";

	/**
	 * Lazily created by getInstance. Every caller shares this one instance, with its two queues
	 * and its worker field.
	 */
	private static FitnessConnection sInstance = null;

	/**
	 * Worker that runs queued commands one after another until both queues are empty. It keeps the
	 * Context of the request that started it and uses that Context for every command it runs,
	 * including commands that other callers queue later.
	 */
	private class HttpThread extends Thread {

		private Context mContext;

		public HttpThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			LLog.w(TAG, "run start");
			// The loop ends only when pollCommand returns null. A command added after that point
			// is seen by requestToServer, which starts a fresh worker.
			while (true) {
				Command cmd = pollCommand();
				if (cmd == null) {
					break;
				}

				// The connector is looked up again for each command and is always given the
				// worker's own stored Context, not the Context that was passed with the command.
				HttpConnector connector = HttpConnector.getInstance(mContext);
				// A logout request gets a 5 * 1000 = 5000 ms socket timeout, set on the connector
				// instance just before the request is sent.
				if (cmd.getCommand() == ServerCommand.GET_LOGOUT) {
					connector.setSocketTimeout(5 * 1000);
				}

				// The worker waits here until this request finishes, so commands never overlap;
				// the next one is polled only after this call returns.
				connector.request(cmd);
			}
			LLog.w(TAG, "run end");
			// pollCommand has already cleared the field in the normal path. The identity check
			// stops this worker from clearing a newer worker that requestToServer started after
			// that poll returned null.
			synchronized (FitnessConnection.this) {
				if (mThread == this) {
					mThread = null;
				}
			}
			super.run();
		}

	}

	/**
	 * Unbounded queue. Commands in it are always taken before any idle command. All the named
	 * request methods below send their commands here.
	 */
	private LinkedBlockingQueue<Command> mUrgentQueue;
	/**
	 * Read only when the urgent queue is empty. Commands reach it only through requestToServer
	 * with isIdle set to true.
	 */
	private LinkedBlockingQueue<Command> mIdleQueue;
	/**
	 * The running worker, or null when none runs. Reads and writes happen while holding this
	 * instance's lock, which keeps the start and stop decisions consistent between callers and the
	 * worker.
	 */
	private HttpThread mThread;
	
	public static synchronized FitnessConnection getInstance() {
		if (sInstance == null) {
			sInstance = new FitnessConnection();
		}
		return sInstance;
	}
	
	private FitnessConnection() {
		mUrgentQueue = new LinkedBlockingQueue<>();
		mIdleQueue = new LinkedBlockingQueue<>();
		mThread = null;
	}
	
	/**
	 * The queue is unbounded, so put does not wait for space. If the thread is interrupted, the
	 * command is not queued and only a stack trace is printed.
	 */
	private synchronized void addUrgentQueue(Command cmd) {
		try {
			mUrgentQueue.put(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private synchronized void addIdleQueue(Command cmd) {
		try {
			mIdleQueue.put(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locked on the same monitor as requestToServer. A caller therefore cannot enqueue between the
	 * emptiness checks here and the clearing of the worker field.
	 */
	private synchronized Command pollCommand() {
		Command cmd = null;
		// Urgent commands always go first, and the idle queue is read only when the urgent one is
		// empty. A null return means both queues are empty, which clears the worker field and ends
		// the worker loop.
		if (!mUrgentQueue.isEmpty()) {
			cmd = mUrgentQueue.poll();
		} else if (!mIdleQueue.isEmpty()) {
			cmd = mIdleQueue.poll();
		} else {
			mThread = null;
		}
		return cmd;
	}
	
	/**
	 * Returns at once after queuing; the result is delivered later through the command's listener.
	 * For example, if the urgent queue holds A and an idle call adds B, the worker runs A, then B,
	 * then stops.
	 */
	public synchronized void requestToServer(Context context, Command cmd, boolean isIdle) {
		LLog.d(TAG, "requestToServer");
		if (isIdle) {
			addIdleQueue(cmd);
		} else {	// urgent case
			addUrgentQueue(cmd);
		}
		
		// A worker that has ended without clearing the field, for instance because a request
		// threw, is dropped here, so the new command is not left waiting on a dead thread.
		if (mThread != null) {
			if (!mThread.isAlive()) {
				LLog.d(TAG, "mThread != null && !mThread.isAlive()");
				mThread = null;
			}
		}
		
		// The Context passed with this call becomes the Context for every command the new worker
		// runs.
		if (mThread == null) {
			LLog.d(TAG, "mThread == null");
			mThread = new HttpThread(context);
			mThread.start();
		}
	}
	
	/**
	 * Like every named request method in this class, it queues as urgent, because isIdle is false.
	 */
	public void getAppUniqueId(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_APP_UNIQUE_ID, parameters, listener), false);		
	}
	
	public void registerUser(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_USER, parameters, listener), false);		
	}

	public void searchUser(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_USER, parameters, listener), false);		
	}
	
	public void modifyUser(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.MODIFY_USER, parameters, listener), false);		
	}
	
	public void removeUser(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REMOVE_USER, parameters, listener), false);		
	}

	public void registUserBMI(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_USER_BMI, parameters, listener), false);			
	}
	
	public void searchUserBMI(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_USER_BMI, parameters, listener), false);		
	}
	
	/**
	 * Any extra strings are handed to the Command together with the bundle and listener.
	 */
	public void removeUserBMI(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_USER_BMI, parameters, listener, params), false);
	}

	public void registUserDevice(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_USER_DEVICE, parameters, listener), false);	
	}
	
	public void searchUserDevice(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_USER_DEVICE, parameters, listener), false);	
	}
	
	public void removeUserDevice(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_DEVICE, parameters, listener, params), false);
	}

	public void registDailyGoal(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_DAILY_GOAL, parameters, listener), false);			
	}
	
	public void searchDailyGoal(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_DAILY_GOAL, parameters, listener), false);			
	}
	
	public void removeDailyGoal(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_DAILY_GOAL, parameters, listener, params), false);			
	}
	
	public void registActivity(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_ACTIVITY, parameters, listener), false);			
	}
	
	public void searchActivity(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.SEARCH_ACTIVITY, parameters, listener, params), false);			
	}
	
	public void searchActivityList(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.SEARCH_ACTIVITY_LIST, parameters, listener, params), false);			
	}
	
	public void removeActivity(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_ACTIVITY, parameters, listener, params), false);			
	}

	public void registWorkout(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_WORKOUT, parameters, listener), false);			
	}
	
	public void searchWorkout(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.SEARCH_WORKOUT, parameters, listener, params), false);			
	}
	
	public void modifyWorkoutById(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.MODIFY_WORKOUT_BY_ID, parameters, listener, params), false);			
	}
	
	public void searchWorkoutList(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_WORKOUT_LIST, parameters, listener), false);			
	}
	
	public void modifyWorkoutType(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.MODIFY_WORKOUT_TYPE, parameters, listener, params), false);			
	}
	
	public void removeWorkout(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_WORKOUT, parameters, listener, params), false);			
	}

	public void registMyBestRecord(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_MY_BEST_RECORD, parameters, listener), false);			
	}
	
	public void searchMyBestRecord(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_MY_BEST_RECORD, parameters, listener), false);			
	}
	
	public void removeMyBestRecord(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REMOVE_MY_BEST_RECORD, parameters, listener), false);			
	}
	
	public void registHeartRateGoal(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGIST_HEART_RATE_GOAL, parameters, listener), false);
	}
	
	public void searchHeartRateGoal(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_HEART_RATE_GOAL, parameters, listener), false);
	}
	
	public void removeHeartRateGoal(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_HEART_RATE_GOAL, parameters, listener, params), false);
	}

	public void registVo2Max(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.REGISTVO2MAX, parameters, listener), false);
	}

	public void searchVo2Max(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_VO2MAX, parameters, listener), false);
	}

	public void removeVo2Max(Context context, Bundle parameters, ResponseListener listener, String... params) {
		requestToServer(context, new Command(ServerCommand.REMOVE_VO2MAX, parameters, listener, params), false);
	}

	public void questionEmail(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.QUESTION_EMAIL, parameters, listener), false);			
	}
	
	public void searchNotice(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_NOTICE, parameters, listener), false);			
	}

	public void searchAppVersion(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_APP_VERSION, parameters, listener), false);			
	}

	public void login(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.GET_LOGIN, parameters, listener), false);			
	}

	/**
	 * Commands of this type get the 5000 ms socket timeout in the worker loop before they are
	 * sent.
	 */
	public void logout(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.GET_LOGOUT, parameters, listener), false);			
	}
	
	public void searchDailyActivity(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_DAILY_ACTIVITY, parameters, listener), false);			
	}

	public void searchHoulyWorkoutPattern(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_HOULY_WORKOUT_PATTERN, parameters, listener), false);			
	}
	
	public void searchDailyGoalAchivement(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_DAILY_GOAL_ACHIVEMENT, parameters, listener), false);			
	}
	
	public void searchDailyWorkout(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_DAILY_WORKOUT, parameters, listener), false);			
	}
	
	public void searchWorkoutListByDate(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_WORKOUT_BY_DATE, parameters, listener), false);			
	}
	
	public void searchWeeklyDayAverageActivity(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_WEEKLY_DAY_AVG_ACTIVITY, parameters, listener), false);			
	}
	
	public void searchMonthlyDayAverageActivity(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_MONTHLY_DAY_AVG_ACTIVITY, parameters, listener), false);			
	}
	
	public void searchWorkoutByMonth(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_WORKOUT_BY_MONTH, parameters, listener), false);
	}
	
	/**
	 * Sends the same SEARCH_WORKOUT_BY_MONTH command as searchWorkoutByMonth.
	 */
	public void searchMonthlyWorkout(Context context, Bundle parameters, ResponseListener listener) {
		requestToServer(context, new Command(ServerCommand.SEARCH_WORKOUT_BY_MONTH, parameters, listener), false);
	}
	
	/**
	 * Answers right away on the caller's thread by asking the connector directly; it does not go
	 * through the queues or the worker.
	 */
	public boolean hasValidSession(Context context) {
		HttpConnector connector = HttpConnector.getInstance(context);
		return connector.hasValidSession();
	}
}
