/*
 * Drives an SMS backup as a state machine over three state objects that each hold a reference back
 * to it, starting with the key state. One instance is kept in a static field and reached through
 * getMyHandler or getMyMachine, and the context, the UI handler and several flags are static too,
 * so every caller shares them. States advance the machine through setState, which runs the new
 * state at once, and a null state means the backup finished. Progress and final status go to the
 * UI handler as Message objects carrying an SMSResultEntity, and the force-stop methods cancel
 * every state and notify a separate force-stop handler.
 */
package com.nearme.sync.sms.machine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSBackupAskListState;
import com.nearme.sync.sms.state.SMSBackupDoingState;
import com.nearme.sync.sms.state.SMSBackupGetKeyState;
import com.nearme.sync.sms.state.SMSBackupState;
import com.nearme.sync.util.Constants;

import java.util.List;

public class SMSBackupMachine {
    /**
     * Receives every result Message; because it is static, the handler from the most recent
     * constructor, getMyHandler or setHandler call is the one that is used.
     */
    private static Handler showHandler;
    private static Handler forceStopHandler;
    private static Context mContext;
    SMSBackupGetKeyState getKeyState;
    SMSBackupAskListState askListState;
    SMSBackupDoingState doingState;
    private SMSResultEntity resultEntity = new SMSResultEntity();
    private SMSBackupState currentState;
    private int start = 0;
    private int total = 0;
    private int current = 0;
    private boolean isLast = false;
    private static final String TAG = SMSBackupMachine.class.getSimpleName();
    /**
     * volatile so that the double-checked creation in getMyHandler publishes a fully built
     * instance to other threads.
     */
    private static volatile SMSBackupMachine myMachine = null;
    private static boolean startByPriravel = false;
    private static boolean noNeedBackup = false;
    private static boolean isSuccess = false;
    // used to deal the force stop of the thread
    public static String forceStopFlag = "";
    public boolean isCanceled = false;

    public SMSBackupMachine(Context context, Handler handler) {
        mContext = context;
        resultEntity = new SMSResultEntity();
        showHandler = handler;
        initData();
        getKeyState = new SMSBackupGetKeyState(this);
        askListState = new SMSBackupAskListState(this);
        doingState = new SMSBackupDoingState(this);
        currentState = getKeyState;
    }

    /**
     * Clears the session id held by URLProvider as well as the counters, so a new run does not
     * reuse the previous run's session.
     */
    private void initData() {
        URLProvider.setSessionId("");
        forceStopFlag = "";
        start = 0;
        total = 0;
        current = 0;
        isCanceled = false;
    }

    /**
     * Overwrites the shared context and handler on every call; the instance is created only once,
     * with double-checked locking, and is given the application context.
     */
    public static SMSBackupMachine getMyHandler(Context context,
                                                Handler handler) {
        mContext = context;
        showHandler = handler;
        if (myMachine == null) {
            synchronized (SMSRestoreMachine.class) {
                if (myMachine == null) {
                    myMachine = new SMSBackupMachine(context.getApplicationContext(), handler);
                }
            }
        }
        return myMachine;
    }

    public static SMSBackupMachine getMyMachine() {
        return myMachine;
    }

    /*
     * produce the machine
     */
    public static void Machine(Context context, Handler handler) {
        // Replaces any existing instance unconditionally, unlike getMyHandler.
        myMachine = new SMSBackupMachine(context, handler);
    }

    /**
     * Resets the counters and session, drops the static instance so the next getMyHandler builds a
     * fresh machine, and rebuilds the three states around this object; currentState is left as it
     * was.
     */
    public void Machine() {
        initData();
        myMachine = null;
        getKeyState = new SMSBackupGetKeyState(this);
        askListState = new SMSBackupAskListState(this);
        doingState = new SMSBackupDoingState(this);
    }

    /*
     * switch state, which implements the next state
     */
    public void switchState() {
        if (SMSBackupMachine.forceStopFlag.equals("")) {
        }
        // The current state decides which state comes next, and the three states are then pointed
        // back at this machine.
        currentState.switchState(); // when the current state switch state,
        // the machine switch the state to the
        // next
        getKeyState.setMachine(this);
        askListState.setMachine(this);
        doingState.setMachine(this);
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSBackupMachine", "SMSBackupMachine::switchState()---currentState = "
                    + this.currentState);
        }
    }

    /*
     * excute the current state and in different state do different process
     */
    public void excute(List<String> selectedIdList) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.info(TAG, "Excute!");
        }
        // A null list keeps whatever selection askListState already holds, which is how setState
        // re-runs a state without changing it.
        if (selectedIdList != null) {
            askListState.setSelectedIdList(selectedIdList);
        }
        currentState.excute();
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSBackupMachine", "SMSBackupMachine::excute()---currentState = "
                    + this.currentState);
        }
    }

    public void forceCancel() {
        currentState.forceCancel();
    }

    /*
     * set the state
     */
    public void setState(SMSBackupState currentState) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.info(TAG, "Set state!");
        }
        this.currentState = currentState;
        if (currentState != null) {
            // Each state change runs the new state immediately, so a chain of switches executes on
            // the calling thread.
            excute(null);
        } else {
            // no state left: the backup has finished
            resultEntity.setStatusCode(Constants.STATUS_BACKUP_SUCCESS);
            setIsSuccess(true);
            Message msg = new Message();
            msg.obj = resultEntity;
            showHandler.sendMessage(msg);
        }
    }

    public SMSBackupState getState() {
        // Returns null once the static instance has been cleared, e.g. after forceStopThread, even
        // when called on a live object.
        if (myMachine != null) {
            return this.currentState;
        }
        return null;
    }

    public static Context getContext() {
        return mContext;
    }

    public SMSBackupState getKeyState() {
        return getKeyState;
    }

    public SMSBackupState getAskListState() {
        return askListState;
    }

    public SMSBackupState getDoingState() {
        return doingState;
    }

    /**
     * Every status update is published to the UI handler as soon as it is stored.
     */
    public void setResultEntity(SMSResultEntity resultEntity) {
        this.resultEntity = resultEntity;
        sendHandler();
    }

    public SMSResultEntity getResultEntity() {
        return resultEntity;
    }

    public void setHandler(Handler handler) {
        showHandler = handler;
    }

    /**
     * Posts the current result entity, so showHandler must already be set, as the constructor and
     * getMyHandler do.
     */
    public void sendHandler() {
        Message msg = new Message();
        msg.obj = resultEntity;
        showHandler.sendMessage(msg);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getCurrent() {
        return current;
    }

    public void setLast(boolean last) {
        this.isLast = last;
    }

    public boolean isLast() {
        return this.isLast;
    }

    public static boolean getStartFlag() {
        return startByPriravel;
    }

    public static void setNoNeedBackupFlag(boolean b) {
        noNeedBackup = b;
    }

    public static boolean getNoNeedBackupFlag() {
        return noNeedBackup;
    }

    public static void setIsSuccess(boolean flag) {
        isSuccess = flag;
    }

    public static boolean getIsSuccess() {
        return isSuccess;
    }

    public static void setStartFlag(boolean start) {
        startByPriravel = start;
    }

    public static void setForceStopHandler(Handler handler) {
        forceStopHandler = handler;
    }

    public static Handler getForceStopHandler() {
        return forceStopHandler;
    }

    /**
     * Shows the canceling status first, cancels the current state and all three states, then sends
     * an empty message to the force-stop handler; the static instance stays in place. Any
     * exception ends the remaining steps and is swallowed.
     */
    public static void forceStopThreadByCancel() {
        try {
            SMSBackupMachineHelper.changeViewStatus(Constants.STATUS_BACKUP_CANCELING);
            if (getMyMachine() != null) {
                getMyMachine().getState().forceCancel();
                getMyMachine().getKeyState.forceCancel();
                getMyMachine().askListState.forceCancel();
                getMyMachine().doingState.forceCancel();
            }
            Message msg = new Message();
            SMSBackupMachine.getForceStopHandler().sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Runs the same cancel sequence without the canceling status, then clears the static instance
     * so the next getMyHandler starts over, and sets forceStopFlag to null.
     */
    public static void forceStopThread() {
        try {
            if (getMyMachine() != null) {
                getMyMachine().getState().forceCancel();
                getMyMachine().getKeyState.forceCancel();
                getMyMachine().askListState.forceCancel();
                getMyMachine().doingState.forceCancel();
            }
            Message msg = new Message();
            SMSBackupMachine.getForceStopHandler().sendMessage(msg);
            myMachine = null;
            SMSBackupMachine.forceStopFlag = null;
        } catch (Exception e) {

        }
    }
}
