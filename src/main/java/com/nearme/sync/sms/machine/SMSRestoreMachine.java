/*
 * Drives an SMS restore as a chain of three states (session key, list request, restore), all held
 * by one shared machine instance. A caller obtains the machine through getMyHandler, may pass the
 * selected addresses to excute, and excute then runs whichever state is current until currentState
 * becomes null. Progress and failures flow back through setResultEntity, which posts each status
 * entity to the UI Handler. forceStopThread cancels every state, signals forceStopHandler and
 * clears the static state, which ends the loop. Most fields are static, so every instance and
 * caller sees the same context, handlers, flags and current state.
 */
package com.nearme.sync.sms.machine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSRestoreAskState;
import com.nearme.sync.sms.state.SMSRestoreDoingState;
import com.nearme.sync.sms.state.SMSRestoreGetKeyState;
import com.nearme.sync.sms.state.SMSRestoreState;
import com.nearme.sync.util.Constants;

import java.util.List;

public class SMSRestoreMachine {

    private static boolean noNeedBackup;
    private SMSResultEntity resultEntity = new SMSResultEntity();
    private static boolean startByPriravel = false;
    private static Context mContext;
    /**
     * volatile so that the double-checked creation in getMyHandler hands a fully built instance to
     * other threads.
     */
    private static volatile SMSRestoreMachine myMachine = null;
    private static Handler showHandler;
    private static Handler forceStopHandler;
    private int start = 0;
    private int total = 0;
    private int current = 0;
    private boolean isLast = false;
    private static boolean isSuccess = false;
    public boolean isCanceled = false;
    public static String forceStopFlag = "";
    
    SMSRestoreState getKeyState; 
    SMSRestoreState askListState;
    SMSRestoreState doingState;
    /**
     * Static, so it is shared by all instances; excute keeps looping until this is null, which
     * forceStopThread arranges.
     */
    private static SMSRestoreState currentState;

    public SMSRestoreMachine(Context context, Handler handler) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSRestoreMachine", "SMSRestoreMachine::switchState()---constructor");
        }

        // Overwrites whatever context getMyHandler stored, so the application context passed from
        // there is the one kept.
        mContext = context;
        resultEntity = new SMSResultEntity();

        showHandler = handler;
        initData();

        getKeyState = new SMSRestoreGetKeyState(SMSRestoreMachine.this);
        askListState = new SMSRestoreAskState(SMSRestoreMachine.this);
        doingState = new SMSRestoreDoingState(SMSRestoreMachine.this);

        // Every new machine starts at the session key state, replacing the shared current state.
        currentState = getKeyState;
    }

    /**
     * Resets per-run values, including the session id held by URLProvider, so a new run does not
     * reuse the previous session.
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
     * Updates the static context and UI handler on every call, even when the instance already
     * exists, so status messages go to the latest caller's handler; the instance itself is created
     * once, with the application context.
     */
    public static SMSRestoreMachine getMyHandler(Context context,Handler handler){
        mContext = context;
        showHandler = handler;
        if(myMachine == null){
            synchronized (SMSRestoreMachine.class) {
                if (myMachine == null) {
                    myMachine = new SMSRestoreMachine(context.getApplicationContext(), handler);
                }
            }
        }
        return myMachine;
    }
    
    public static SMSRestoreMachine getMyMachine() {
        return myMachine;
    }
    
    /**
     * Replaces the shared instance unconditionally, without the lock used by getMyHandler.
     */
    public static void Machine(Context context, Handler handler) {
        myMachine = new SMSRestoreMachine(context, handler);
    }
    
    /**
     * Resets counters and session, drops the shared reference so the next getMyHandler call builds
     * a new machine, and rebuilds the three states bound to this object.
     */
    public void Machine(){
        initData();
        myMachine = null;
        getKeyState = new SMSRestoreGetKeyState(SMSRestoreMachine.this);
        askListState = new SMSRestoreAskState(SMSRestoreMachine.this);
        doingState = new SMSRestoreDoingState(SMSRestoreMachine.this);
    }

    public void switchState() {
        if (forceStopFlag.equals("")) {// not force stop
        }

        // The current state performs the transition; afterwards each of the three states is
        // rebound to this machine.
        currentState.switchState();

        getKeyState.setMachine(SMSRestoreMachine.this);
        askListState.setMachine(SMSRestoreMachine.this);
        doingState.setMachine(SMSRestoreMachine.this);

        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSRestoreMachine", "SMSRestoreMachine::switchState()---currentState = " + currentState);
        }
    }
    
    /**
     * When writeListTemp is not null it is given to the list state before the loop starts; null
     * keeps whatever selection that state already has.
     */
    public void excute(List<String> writeListTemp){
        SMSRestoreAskState restoreAl = (SMSRestoreAskState)askListState;
        if(writeListTemp!=null){
            restoreAl.setSelectedAddress(writeListTemp);
        }
        
        // Blocks the calling thread; the loop ends only when currentState turns null, as
        // forceStopThread sets it.
        while (currentState != null) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug("SMSRestoreMachine", "SMSRestoreMachine::excute()---currentState = " + currentState);
            }

            currentState.excute();
        }
        return;
    }
    
    public void forceCancel() {
        currentState.forceCancel();
    }

    public void setState(SMSRestoreState state) {
        currentState = state;
    }

    public SMSRestoreState getState() {
        // Returns null once the shared reference has been cleared, e.g. after forceStopThread.
        if (myMachine!=null) {
            return currentState;
        } else {
            return null;
        }
    }
    
    public static Context getContext(){
        return mContext;
    }

    public SMSRestoreState getKeyState() {
        return getKeyState;
    }

    public SMSRestoreState getAskListState() {
        return askListState;
    }

    public SMSRestoreState getDoingState() {
        return doingState;
    }

    /**
     * Every status change goes through here, so setting the entity also notifies the UI.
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

    public void sendHandler() {
        // Builds a fresh Message carrying the entity as obj; showHandler must already be set,
        // otherwise this throws.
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
    
    public static void setNoNeedBackuoFlag(boolean flag){
        noNeedBackup = flag;
    }
    
    public static boolean getNoNeedBackupFlag(){
        return noNeedBackup;
    }

    public synchronized void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public synchronized void setCurrent(int current) {
        this.current = current;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Float division, so total 0 yields NaN (current 0) or Infinity (current above 0) rather than
     * an exception; e.g. current 30 of total 120 gives 0.25.
     */
    public float getPercentage() {
        return (float) current / (float) total;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean isLast() {
        return isLast;
    }

    public static void setIsSuccess(boolean success){
        isSuccess = success;
    }
    
    public static boolean getIsSuccess(){
        return isSuccess;
    }
    
    public static boolean getStartFlag(){
        return startByPriravel;
    }
    
    public static void setStartFlag(boolean startByPriravelFlag){
        startByPriravel = startByPriravelFlag;
    }
    
    public static void setForceStopHandler(Handler handler){
        forceStopHandler = handler;
    }
    
    public static Handler getForceStopHandler(){
        return forceStopHandler;
    }
    
    /**
     * Posts the canceling status first, then cancels the current state and all three states, then
     * sends an empty message to forceStopHandler; any exception, such as a null forceStopHandler,
     * is caught and printed. The current state and the shared instance stay in place.
     */
    public static void forceStopThreadByCancel() {
        try {
            SMSRestoreMachineHelper.changeViewStatus(Constants.STATUS_REDUCTION_CANCELING);
            if (SMSRestoreMachine.getMyMachine() != null) {
                SMSRestoreMachine.getMyMachine().getState().forceCancel();
                SMSRestoreMachine.getMyMachine().getKeyState.forceCancel();
                SMSRestoreMachine.getMyMachine().askListState.forceCancel();
                SMSRestoreMachine.getMyMachine().doingState.forceCancel();
            }
            Message msg = new Message();
            forceStopHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same cancellation as forceStopThreadByCancel without the status update, then clears the
     * current state, the shared instance and forceStopFlag, which ends the excute loop.
     */
    public static void forceStopThread() {
        try {
            if (SMSRestoreMachine.getMyMachine() != null) {
                SMSRestoreMachine.getMyMachine().getState().forceCancel();
                SMSRestoreMachine.getMyMachine().getKeyState.forceCancel();
                SMSRestoreMachine.getMyMachine().askListState.forceCancel();
                SMSRestoreMachine.getMyMachine().doingState.forceCancel();
            }
            Message msg = new Message();
            forceStopHandler.sendMessage(msg);
            currentState = null;
            myMachine = null;
            forceStopFlag = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
