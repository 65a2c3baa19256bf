/*
 * Interprets each server reply of a backup run and moves the shared SMSBackupMachine on. It either
 * advances the machine with switchState or a doing-state step, or reports a status code through
 * changeViewStatus and then tears the run down with forceStopThread. resultAnalyzer is the single
 * entry point and chooses the parser by op code, and a canceled state short-circuits all of them.
 * Each parser first compares the reply with a freshly constructed entity and treats a match as a
 * failed request before it reads any status code. Query replies move MD5 entries from the
 * SMSMD5Manager md5-to-id map into its need-backup map.
 */
package com.nearme.sync.sms.machine;

import com.funambol.util.Log;
import com.nearme.sync.sms.manager.SMSMD5Manager;
import com.nearme.sync.sms.model.BasicResult;
import com.nearme.sync.sms.model.SMSNeedBackupEntity;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSBackupDoingState;
import com.nearme.sync.sms.state.SMSBackupState;
import com.nearme.sync.sms.util.DBUtil;
import com.nearme.sync.util.Constants;

import java.util.HashMap;

public class SMSBackupMachineHelper {

    /*
     * analyze the net result
     */
    public static void resultAnalyzer(SMSBackupState keyState, Object result,
                                      int state) {
        // A canceled state ends the run with STATUS_BACKUP_CANCEL whatever the reply says, so no
        // parser runs after a cancel.
        if (keyState.getIsCanceled()) {
            SMSBackupMachineHelper.changeViewStatus(keyState.getMachine(), Constants.STATUS_BACKUP_CANCEL);
            SMSBackupMachine.forceStopThread();
        } else {
            // The op code picks the parser and the cast of result; an op code outside these three
            // is ignored, leaving the machine where it is.
            switch (state) {
                case URLProvider.OP_CHECK_USER:// the net analyze of the getKey Request
                    netSessionKeyAnalyzer(keyState,
                            (SessionKeyEntity) result);
                    break;
                case URLProvider.OP_QUERY_BACKUP:// the net analyze of the
                    // get_sms_list Request
                    netSMSQueryAnalyzer(keyState,
                            (SMSNeedBackupEntity) result);
                    break;
                case URLProvider.OP_BACKUP_SMS: // the net analyze of the sms backup
                    netSMSBackupAnalyzer(keyState,
                            (BasicResult) result);
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * parse the net inform of the getKey request
     */
    private static void netSessionKeyAnalyzer(SMSBackupState smsBackupState,
                                              SessionKeyEntity sessionKeyEntity) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSBackupMachineHelper",
                    "SMSBackupMachineHelper::netSessionKeyAnalyzer---sessionKeyEntity.getStatusCode() = "
                            + sessionKeyEntity.getStatusCode());
            Log.debug(
                    "SMSBackupMachineHelper",
                    "SMSBackupMachineHelper::netSessionKeyAnalyzer---sessionKeyEntity.getSessionKey() = "
                            + sessionKeyEntity.getSessionKey());
        }
        // A reply whose status code and key both still equal those of a new SessionKeyEntity
        // carries nothing from the server and is treated as a network error.
        SessionKeyEntity defaultsessionKeyEntity = new SessionKeyEntity();
        if (defaultsessionKeyEntity.getStatusCode() == sessionKeyEntity.getStatusCode()
                && defaultsessionKeyEntity.getSessionKey().equals(sessionKeyEntity.getSessionKey())) {
            // net error
            SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_VALIDATE_FAILED);
            SMSBackupMachine.forceStopThread();
        } else if (sessionKeyEntity.getStatusCode() == 401) {
            // Status 401 is reported as a token timeout, apart from other validation failures.
            SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_TOKEN_TIMEOUT);
            SMSBackupMachine.forceStopThread();
        } else if (sessionKeyEntity.getStatusCode() != 200) {
            // Any other status that is not 200, e.g. 500, is reported as a plain validation
            // failure.
            SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_VALIDATE_FAILED);
            SMSBackupMachine.forceStopThread();
        } else {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(
                        "SMSBackupMachineHelper",
                        "SMSBackupMachineHelper::netSessionKeyAnalyzer---sessionKeyEntity.getResult() = "
                                + sessionKeyEntity.getResult());
            }
            // With status 200 the result field decides: 0 means login succeeded, 1 is a validation
            // failure, and 2 is reported as canceled; any other value neither advances nor stops
            // the run.
            switch (sessionKeyEntity.getResult()) {
                case 0:// the login success and get the key, machine should save
                    // the key
                    // and switch state to the next
                    if (!sessionKeyEntity.getSessionKey().equals("")) {
                        // The session id is stored in URLProvider before switchState, so it is
                        // already in place when the next state runs.
                        SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_PREPARING);
                        URLProvider.setSessionId(sessionKeyEntity.getSessionKey());
                        SMSBackupMachine.getMyMachine().switchState();
                    } else {
                        // Result 0 with an empty key still counts as a validation failure.
                        SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_VALIDATE_FAILED);
                        SMSBackupMachine.forceStopThread();
                    }
                    break;
                case 1:
                    SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_VALIDATE_FAILED);
                    SMSBackupMachine.forceStopThread();
                    break;
                case 2:
                    SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_BACKUP_CANCEL);
                    SMSBackupMachine.forceStopThread();
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * parse the net inform of the get SMS List request return statCode : 200,
     * 204, 304, 507 200 OK 204 sms list change from the last backup 304
     * sms list is the same to the last backup 507 insufficient storage to
     * receive data.
     */
    private static void netSMSQueryAnalyzer(SMSBackupState smsBackupState,
                                            SMSNeedBackupEntity smsNeedBackupEntity) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSBackupMachineHelper",
                    "SMSBackupMachineHelper::netSMSQueryAnalyzer---smsNeedBackupEntity.getStatusCode() = "
                            + smsNeedBackupEntity.getStatusCode());
        }
        // A status code and total both equal to those of a new entity mean no real reply came
        // back, so the backup fails.
        SMSNeedBackupEntity defaultSMSNeedBackupEntity = new SMSNeedBackupEntity();
        if (defaultSMSNeedBackupEntity.getStatusCode() == smsNeedBackupEntity.getStatusCode()
                && defaultSMSNeedBackupEntity.getSmsTotal() == smsNeedBackupEntity.getSmsTotal()) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug("SMSBackupMachineHelper",
                        "SMSBackupMachineHelper::netSMSQueryAnalyzer---backup failed 1");
            }
            SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_BACKUP_FAILED);
            SMSBackupMachine.forceStopThread();
        } else {
            defaultSMSNeedBackupEntity = smsNeedBackupEntity;
            // Status 200 means the server returned the MD5s of the messages it still needs.
            if (defaultSMSNeedBackupEntity.getStatusCode() == 200) {
                //the number of the md5 codes should be equal to the sms total
                if (smsNeedBackupEntity.getSmsTotal() != smsNeedBackupEntity
                        .getSmsMD5List().size()) {
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("SMSBackupMachineHelper",
                                "SMSBackupMachineHelper::netSMSQueryAnalyzer---backup failed 2");
                    }
                    // A count mismatch, e.g. a total of 5 with only 4 MD5s, fails the backup.
                    SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(),
                            Constants.STATUS_BACKUP_FAILED);
                    SMSBackupMachine.forceStopThread();
                } else if (smsNeedBackupEntity.getSmsMD5List().size() == 0) {
                    // An empty list with a matching total of 0 means the server needs nothing, so
                    // the run is reported as a success and flagged through setIsSuccess before it
                    // is torn down.
                    SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_BACKUP_SUCCESS);
                    SMSBackupMachine.setIsSuccess(true);
                    SMSBackupMachine.forceStopThread();
                } else {
                    // idSet maps the MD5 of each local message to its id. Each MD5 the server
                    // asked for is copied with its id into the need-backup map, and an MD5 with no
                    // local match is stored with a null id.
                    HashMap<String, Integer> idSet = SMSMD5Manager.getMd5ToSmsId();
                    HashMap<String, Integer> md5Map = SMSMD5Manager.getNeedBackupList();
                    for (String md5 : smsNeedBackupEntity.getSmsMD5List()) {
                        md5Map.put(md5, idSet.get(md5));
                    }
                    // The lookup map is emptied after the copy, so only the need-backup map
                    // carries entries into the next state.
                    SMSMD5Manager.clearMd5ToSmsId();
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("SMSBackupMachineHelper",
                                "SMSBackupMachineHelper::netSMSQueryAnalyzer---smsNeedBackupEntity.getSmsMD5List().size() = "
                                        + smsNeedBackupEntity.getSmsMD5List().size());
                        Log.debug("SMSBackupMachineHelper", "SMSBackupMachineHelper::netSMSQueryAnalyzer---needBackupList.size() = " + md5Map.size());
                    }
                    // The total comes from the server's count, e.g. 3 MD5s give a total of 3, and
                    // it is set before switchState so the next state can read it.
                    SMSBackupMachine.getMyMachine().setTotal(smsNeedBackupEntity.getSmsTotal());
                    SMSBackupMachine.getMyMachine().switchState();
                }
            } else if (defaultSMSNeedBackupEntity.getStatusCode() == 204) {
                // Status 204 means every local message must be sent, so the whole md5-to-id map is
                // copied and its size becomes the total, e.g. 120 local entries give a total of
                // 120.
                HashMap<String, Integer> idSet = SMSMD5Manager.getMd5ToSmsId();
                HashMap<String, Integer> md5Map = SMSMD5Manager.getNeedBackupList();
                md5Map.putAll(idSet);
                SMSMD5Manager.clearMd5ToSmsId();
                SMSBackupMachine.getMyMachine().setTotal(md5Map.size());
                SMSBackupMachine.getMyMachine().switchState();
            } else if (defaultSMSNeedBackupEntity.getStatusCode() == 304) {
                // Status 304 means nothing changed since the last backup; the no-need flag records
                // this for later readers before the run stops.
                SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_BACKUP_NONEED);
                SMSBackupMachine.setNoNeedBackupFlag(true);
                SMSBackupMachine.forceStopThread();
            } else if (defaultSMSNeedBackupEntity.getStatusCode() == 507) {
                // Status 507 means the server has no room for the data.
                SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_BACKUP_OVERFLOW);
                SMSBackupMachine.forceStopThread();
            } else {
                // Any other status, e.g. 500, ends the run with STATUS_EXCEPTION.
                SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_EXCEPTION);
                SMSBackupMachine.forceStopThread();
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug("SMSBackupMachineHelper",
                            "SMSBackupMachineHelper::netSMSQueryAnalyzer---exception");
                }
            }
        }
    }

    /*
     * parse the net inform of the sms backup request
     */
    private static void netSMSBackupAnalyzer(SMSBackupState smsBackupState,
                                             BasicResult basicResult) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSBackupMachineHelper",
                    "SMSBackupMachineHelper::netSMSBackupAnalyzer---basicResult.getStatusCode()----"
                            + basicResult.getStatusCode());
            Log.debug(
                    "SMSBackupMachineHelper",
                    "SMSBackupMachineHelper::netSMSBackupAnalyzer---basicResult.getSize()----"
                            + basicResult.getSize());
        }
        // A reply equal to a new BasicResult in both status and size counts as a failed request:
        // clearBackupSMS is called and the run fails. The caller must pass the doing state here,
        // because the other two branches cast to SMSBackupDoingState.
        BasicResult defaultBasicResult = new BasicResult();
        if (defaultBasicResult.getStatusCode() == basicResult.getStatusCode()
                && defaultBasicResult.getSize() == basicResult.getSize()) {
            DBUtil.clearBackupSMS(SMSBackupMachine.getContext());
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug("SMSBackupMachineHelper",
                        "SMSBackupMachineHelper::netSMSBackupAnalyzer---backup failed");
            }
            SMSBackupMachineHelper.changeViewStatus(smsBackupState.getMachine(), Constants.STATUS_BACKUP_FAILED);
            SMSBackupMachine.forceStopThread();
        } else if (basicResult.getStatusCode() == 200 && basicResult.getSize() != 0) {
            ((SMSBackupDoingState) smsBackupState).nextStep();
        } else {
            // Only status 200 with a non-zero size reaches nextStep; any other reply, e.g. status
            // 200 with size 0 or status 500, clears the backup SMS data and has the doing state
            // run its step again.
            DBUtil.clearBackupSMS(SMSBackupMachine.getContext());
            ((SMSBackupDoingState) smsBackupState).reExcute();
        }
    }

    /*
     * notice the user the state of the machine
     */
    public static SMSResultEntity changeViewStatus(int statusCode) {
        // Builds a status-only entity and, if a static machine exists, publishes it to the UI
        // through setResultEntity; with no machine the entity is only returned.
        SMSResultEntity sms = new SMSResultEntity();
        sms.setStatusCode(statusCode);
        if (SMSBackupMachine.getMyMachine() != null) {
            SMSBackupMachine.getMyMachine().setResultEntity(sms);
        }
        return sms;
    }

    public static SMSResultEntity changeViewStatus(SMSBackupMachine machine, int statusCode) {
        // Works like the other overload but targets the given machine, so it does not depend on
        // the static instance still being set.
        SMSResultEntity sms = new SMSResultEntity();
        sms.setStatusCode(statusCode);
        // A null machine means nothing is published and the entity is only returned.
        if (machine != null) {
            machine.setResultEntity(sms);
        }
        return sms;
    }
}
