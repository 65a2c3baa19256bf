/*
 * Abstract Android service that runs a subclass's backup or recovery on a worker thread and
 * records its status through DBHelper. onStartCommand reads the intent action as the row key and
 * the type extra, then starts a WrokThread. That thread marks the row working, calls dobackup or
 * doRecovery, and posts MESSAGE_OP_FINISH to a handler that writes the stored result as the final
 * state. The fields actionArgs, opType, result and isWorking are shared by the start call, the
 * worker, the handler and a process-wide uncaught-exception handler. That handler is installed in
 * onCreate, marks the row failed if a thread dies mid-run, and is replaced by the previous handler
 * in onDestroy.
 */
package com.priravel.service.sdk;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

/**
 * PriravelService是SDK提供的用于进行备份恢复操作的基类，子类应继承OcloudService并实现其中的抽象方法
 * dobackup()和doRecovery()。该Service执行实际的备份和恢复逻辑，
 * 以及更新本应用在备份还原状态记录表中对应数据。
 */
public abstract class PriravelService extends Service {
	/**
	 * Gates every debug log call in this class.
	 */
	public static boolean DEBUG_ENABLE = false;

	public static String TAG = "PriravelService";
	public static final int MESSAGE_OP_FINISH = 2;

	/**
	 * Action of the most recent start intent, used as the row key for every DBHelper update.
	 */
	private String actionArgs;

	private int opType;

	public static final String KEY_OP_TYPE = "type";

	/**
	 * 当前备份/恢复操作的类型标识，代表备份或恢复操作
	 *
	 */
	public static final int OP_TYPE_BACKUP = 0;
	public static final int OP_TYPE_RECOVERY = 1;
	private ContentResolver mContentResolver;
	/**
	 * Set after the start state is written and cleared when the finish is written. The
	 * uncaught-exception handler writes a failure only while it is set.
	 */
	private boolean isWorking;
	private Thread.UncaughtExceptionHandler previousHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mContentResolver = getContentResolver();
		// 保留原有的默认处理器，以便在记录失败状态后交给它处理
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler covers every thread in the process that has no handler of its own,
		// not only the worker.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if (isWorking) {
					DBHelper.writeFinishState(mContentResolver, actionArgs, opType, DBHelper.STATE_FAILED, System.currentTimeMillis());
					isWorking = false;
				}
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (DEBUG_ENABLE) {
			Log.d(TAG, TAG + "----- onStartCommand----");
		}
		// A null intent starts no work.
		if (null != intent) {
			actionArgs = intent.getAction();
			opType = intent.getIntExtra(KEY_OP_TYPE, -1);
			if (DEBUG_ENABLE) {
				Log.d(TAG, TAG + "----- onStartCommand----- opType = " + opType);
			}
			// A missing type extra gives -1 and no work runs. result is preset to failed, so a
			// type such as 2 matches neither branch and finishes with state 3.
			if (-1 != opType) {
				result = DBHelper.STATE_FAILED;
				WrokThread thread = new WrokThread(opType);
				thread.start();

			}

		}
		return Service.START_NOT_STICKY;
	}

	class WrokThread extends Thread {
		private int opType;

		public WrokThread(int opType) {
			this.opType = opType;
		}

		@Override
		public void run() {

			if (DEBUG_ENABLE) {
				Log.d(TAG, TAG + "----------->WrokThread---- run start");
			}
			try {
				// This call is synchronous, so the working state is written before the subclass
				// work begins.
				DBHelper.writeStartState(mContentResolver, actionArgs, opType);
				isWorking = true;
				if (opType == OP_TYPE_BACKUP) {
					result = dobackup();
				} else if (OP_TYPE_RECOVERY == opType) {
					result = doRecovery();
				}
				Thread.sleep(300);
				if (DEBUG_ENABLE) {
					Log.d(TAG, TAG + "----------->WrokThread---- run over");
				}
			} catch (Exception e) {
				if (DEBUG_ENABLE) {
					Log.d(TAG, TAG + "----------->WrokThread---- exception = " + e);
					e.printStackTrace();
				}
				// The return still runs the finally block below, so the finish message is sent and
				// the handler writes STATE_FAILED.
				result = DBHelper.STATE_FAILED;
				return;
			} finally {
				// The finish message is sent on every exit from the try, whether normal or
				// exceptional.
				Message message = resultHandler.obtainMessage();
				message.what = MESSAGE_OP_FINISH;
				resultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The subclass's return value is written directly into the state column. Only STATE_SUCESSED
	 * (2) also records a last backup or restore time.
	 */
	private int result;

	@SuppressLint("HandlerLeak")
	private final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_OP_FINISH:
				DBHelper.writeFinishState(mContentResolver, actionArgs, opType, result, System.currentTimeMillis());
				isWorking = false;
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * SDK会在特定的情况下调用应用实现的该方法进程备份操作
	 *
	 * @return 备份的操作结果
	 */
	public abstract int dobackup();

	/**
	 * SDK会在特定的情况下调用应用实现的该方法进程恢复操作
	 *
	 * @return 恢复的操作结果
	 */
	public abstract int doRecovery();

	/**
	 * SDK中已有的方法，在子类中实现该方法是无意义的
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding yields no binder, so work starts only through onStartCommand.
		return null;
	}


	
}
