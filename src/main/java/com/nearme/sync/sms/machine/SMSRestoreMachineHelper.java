/*
 * Interprets server responses for the SMS restore steps. Each response either becomes a UI status
 * followed by a machine shutdown, or a move to the next state. resultAnalyzer checks the state's
 * cancel flag first and otherwise dispatches on the operation code to the session key or the SMS
 * download analyzer. Each analyzer rejects a response that still matches a freshly constructed
 * entity, then branches on the HTTP-style status code and payload. Success paths store data on the
 * shared machine and call switchState, while every failure path posts a status through
 * changeViewStatus and then calls forceStopThread.
 */
package com.nearme.sync.sms.machine;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSRestoreDoingState;
import com.nearme.sync.sms.state.SMSRestoreState;
import com.nearme.sync.util.Constants;

public class SMSRestoreMachineHelper {
    /**
     * Cancellation wins over any result: a cancelled state posts the cancel status and stops the
     * machine without looking at object. The cast of object must match operationState, and
     * operation codes other than these two are ignored.
     */
    public static void resultAnalyzer(SMSRestoreState state, Object object, int operationState) {
        if (state.getIsCanceled()) {
            SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_CANCEL);
            SMSRestoreMachine.forceStopThread();
        } else {
            switch (operationState) {
                
                case URLProvider.OP_CHECK_USER:
                    netSessionKeyAnalyzer(state, (SessionKeyEntity) object);
                    break;
                
                case URLProvider.OP_BACKDOWN_SMS:
                    netSMSReductionAnalyzer(state, (SMSReductionEntity) object);
                    break;
                
            }
        }
    }
    
    private static void netSessionKeyAnalyzer(SMSRestoreState state, SessionKeyEntity sessionKeyEntity) {

        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSessionKeyAnalyzer---sessionKeyEntity.getStatusCode() = " + sessionKeyEntity.getStatusCode());
        }
        
        // a result still equal to a default entity is treated as a failure
        SessionKeyEntity keyEntity = new SessionKeyEntity();
        // Only when both the status code and the session key equal a new entity's values is the
        // response rejected, so a default status paired with a real key passes on to the checks
        // below.
        if ((keyEntity.getStatusCode() == sessionKeyEntity.getStatusCode()) && (keyEntity.getSessionKey().equals(sessionKeyEntity.getSessionKey()))) {
            SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_VALIDATE_FAILED);
            SMSRestoreMachine.forceStopThread();
        } else {
            // 401 is reported as a token timeout, distinct from the generic validation failure
            // used for every other non-200 code.
            if (sessionKeyEntity.getStatusCode() == 401) {
                SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_TOKEN_TIMEOUT);
                SMSRestoreMachine.forceStopThread();
            } else if (sessionKeyEntity.getStatusCode() != 200) {
                SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_VALIDATE_FAILED);
                SMSRestoreMachine.forceStopThread();
            } else {

                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSessionKeyAnalyzer---sessionKeyEntity.getResult() = " + sessionKeyEntity.getResult());
                }

                // With status 200 the result field decides: 0 proceeds only with a non-empty key,
                // 1 fails, 2 cancels, and any other value does nothing, leaving the machine
                // neither advanced nor stopped.
                switch (sessionKeyEntity.getResult()) {
                    case 0:// success
                        if (!sessionKeyEntity.getSessionKey().equals("")) {
                            // success
                            SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_PREPARING);
                            // The session id is stored before switchState so it is already in
                            // place when the next state runs.
                            URLProvider.setSessionId(sessionKeyEntity.getSessionKey());
                            SMSRestoreMachine.getMyMachine().switchState();
                        } else {
                            // fail
                            SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_VALIDATE_FAILED);
                            SMSRestoreMachine.forceStopThread();
                        }
                        break;
                    case 1:// fail
                        SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_VALIDATE_FAILED);
                        SMSRestoreMachine.forceStopThread();
                        break;
                    case 2:// cancel
                        SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_CANCEL);
                        SMSRestoreMachine.forceStopThread();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    

    /**
     * Handles one batch of the SMS download: status 200, a matching start offset and a non-empty
     * list lead to the restore state. Everything else stops the machine with a failure or no-need
     * status.
     */
    private static void netSMSReductionAnalyzer(SMSRestoreState state, SMSReductionEntity smsReductionEntity) {
        
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSMSReductionAnalyzer---smsReductionEntity.getStatusCode() = " + smsReductionEntity.getStatusCode());
            Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSMSReductionAnalyzer---reductionEntity.getSmsNum() = " + smsReductionEntity.getSmsNum());
        }

        // a result still equal to a default entity is treated as a failure
        SMSReductionEntity reductionEntity = new SMSReductionEntity();

        // Rejects the response only when both the status code and the SMS count equal those of a
        // new entity.
        if ((reductionEntity.getStatusCode() == smsReductionEntity.getStatusCode()) && (reductionEntity.getSmsNum() == smsReductionEntity.getSmsNum())) {
            SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_FAILED);
            SMSRestoreMachine.forceStopThread();
        } else {
            if (smsReductionEntity.getStatusCode() != 200) {
                // 304 and 204 end the run as nothing to restore: the no-need status and flag are
                // set rather than a failure.
                if((smsReductionEntity.getStatusCode() == 304) || (smsReductionEntity.getStatusCode() == 204)) {
                    SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_NONEED);
                    SMSRestoreMachine.setNoNeedBackuoFlag(true);
                    SMSRestoreMachine.forceStopThread();
                } else {
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSMSReductionAnalyzer---recovery failed 1");
                    }

                    SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_FAILED);
                    SMSRestoreMachine.forceStopThread();
                }
            } else {
                // The start offset echoed in the response must equal the machine's start; e.g.
                // machine start 0 with response start 50 is treated as a failure.
                if (SMSRestoreMachine.getMyMachine().getStart() != smsReductionEntity.getStart()) {

                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSMSReductionAnalyzer---recovery failed 2");
                    }
                    
                    SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_FAILED);
                    SMSRestoreMachine.forceStopThread();
                } else {

                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSMSReductionAnalyzer---smsReductionEntity.getSmsNum() = " + smsReductionEntity.getSmsNum());
                        Log.debug("SMSRestoreMachineHelper", "SMSRestoreMachineHelper::netSMSReductionAnalyzer---smsReductionEntity.getSmsList().size() = " + smsReductionEntity.getSmsList().size());
                    }

                    // Either a zero count or an empty list ends the run as no-need, even when the
                    // other value is positive.
                    if (smsReductionEntity.getSmsNum() == 0 || smsReductionEntity.getSmsList().size() == 0) {
                        SMSRestoreMachineHelper.changeViewStatus(state.getMachine(), Constants.STATUS_REDUCTION_NONEED);
                        SMSRestoreMachine.setNoNeedBackuoFlag(true);
                        SMSRestoreMachine.forceStopThread();
                    } else {
                        // Only the value 1 sets isLast true; any other value, including 0, sets it
                        // false.
                        if (smsReductionEntity.getLast() == 1) {
                            SMSRestoreMachine.getMyMachine().setLast(true);
                        } else {
                            SMSRestoreMachine.getMyMachine().setLast(false);
                        }

                        // Example: matched start 0, smsNum 120, a 50-item list and last 0 give
                        // isLast false and total 120; the entity then goes to the doing state
                        // before switchState is called.
                        SMSRestoreMachine.getMyMachine().setTotal(smsReductionEntity.getSmsNum());
                        SMSRestoreDoingState doingSt = (SMSRestoreDoingState)SMSRestoreMachine.getMyMachine().getDoingState(); 
                        doingSt.setRestoreList(smsReductionEntity);
                        SMSRestoreMachine.getMyMachine().switchState();
                    }
                }
            }
        }
    }

    
    /**
     * Uses the shared machine; when none exists, e.g. after forceStopThread, no message is posted,
     * but the new entity is still returned.
     */
    public static SMSResultEntity changeViewStatus(int statusCode) {
        SMSResultEntity smsResultEntity = new SMSResultEntity();
        smsResultEntity.setStatusCode(statusCode);

        if (SMSRestoreMachine.getMyMachine() != null) {
            SMSRestoreMachine.getMyMachine().setResultEntity(smsResultEntity);
        }
        return smsResultEntity;
    }
    
    /**
     * change show status
     */
    public static SMSResultEntity changeViewStatus(SMSRestoreMachine smsRestoreMachine, int statusCode) {
        // Same as the one-argument form but targets the given machine; callers here pass
        // state.getMachine() rather than the shared instance.
        SMSResultEntity smsResultEntity = new SMSResultEntity();
        smsResultEntity.setStatusCode(statusCode);

        if (smsRestoreMachine != null) {
            smsRestoreMachine.setResultEntity(smsResultEntity);
        }
        return smsResultEntity;
    }
}
