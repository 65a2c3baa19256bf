package com.nearme.sync.sms.network;

import android.content.Context;

import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.manager.SMSMD5Manager;
import com.nearme.sync.sms.model.BasicResult;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.model.SMSNeedBackupEntity;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.provider.RequestBodyProvider;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSOperateState;

import java.util.List;

/**
 * It will start a http request session
 *
 *
 */
public class HttpRequestHelper {


    /**
     * ask for session key
     * @return SessionKeyEntity: the result of http request session
     */
    public static SessionKeyEntity askForSession(Context context, SMSOperateState state) {
        SessionKeyEntity sessionKeyEntity = null;

        NetSessionKey netSessionKey = new NetSessionKey(context);
        String request = RequestBodyProvider.getSessionRequest(context, 1);
        if (request.equals("")) {
            noDataNeeded(URLProvider.OP_CHECK_USER);
            sessionKeyEntity = new SessionKeyEntity();
        } else {
            sessionKeyEntity = netSessionKey.askForResult(request, state);
        }

        return sessionKeyEntity;

    }

    /**
     * To get SMS which the server needs to backup
     * @param md5 MD5 of those sms which should to be queried
     * @return SMSNeedBackupEntity: info of need sms
     */
    public static SMSNeedBackupEntity querySMS(Context context, List<String> md5,
                                               SMSOperateState state) {
        SMSNeedBackupEntity sMSNeedBackupEntity = null;

        NetSMSQuery netSMSQuery = new NetSMSQuery(context);
        String request = RequestBodyProvider.getQueryRequest(md5, 1);
        if (request.equals("")) {
            noDataNeeded(URLProvider.OP_QUERY_BACKUP);
            sMSNeedBackupEntity = new SMSNeedBackupEntity();
        } else {
            sMSNeedBackupEntity = netSMSQuery.askForResult(request, state);
        }

        return sMSNeedBackupEntity;

    }

    /**
     * To backup smses
     * @return BasicResult: the result of the backup request
     */
    public static BasicResult backupSMS(Context context, List<SMSEntity> smses, int type, SMSOperateState state) {
        BasicResult basicResult = null;

        NetSMSBackup netSMSBackup = new NetSMSBackup(context);
        String request = RequestBodyProvider.getSMSBackupRequest(smses, type, 1);
        if (request.equals("")) {
            noDataNeeded(URLProvider.OP_BACKUP_SMS);
            basicResult = new BasicResult();
        } else {
            basicResult = netSMSBackup.askForResult(request, state);
        }

        return basicResult;
    }

    /**
     * To reduct smses
     * @param index: index of smses to need
     * @param selectedAddress: addresses to restore, or null to restore all smses
     * @return SMSReductionEntity: info of smses returned
     */
    public static SMSReductionEntity reductSMS(Context context, int index,
                                               SMSOperateState state, List<String> selectedAddress) {
        SMSReductionEntity sMSReductionEntity = null;

        NetSMSReduction netSMSReduction = new NetSMSReduction(context);
        String request = null;
        if (selectedAddress == null) {
            if (index == 0) {
                // query all sms needing to be reducted
                List<String> md5 = SMSMD5Manager.getAllMD5List(SMSRestoreMachine.getContext(), null,
                        1);
                request = RequestBodyProvider.getSMSReductionRequest(md5, index, 1);
                SMSMD5Manager.clearMd5ToSmsId();
            } else { // not the first page

                request = RequestBodyProvider.getSMSReductionRequest(index, 1);
            }
        } else  {
            if (index == 0) {
                URLProvider.setSessionId("");
                request = RequestBodyProvider.getJSONSMSReductionRequest(SMSRestoreMachine.getContext(),
                        selectedAddress, SMSMD5Manager.getAllMD5List(SMSRestoreMachine.getContext(),
                                selectedAddress, 1), (index + 1), 1);

                SMSMD5Manager.clearMd5ToSmsId();

            } else {
                request = RequestBodyProvider.getJSONSMSReductionRequest(SMSRestoreMachine.getContext(),
                        (index + 1), 1);
            }

        }
        if (request.equals("")) {
            noDataNeeded(URLProvider.OP_BACKDOWN_SMS);
            sMSReductionEntity = new SMSReductionEntity();
        } else {
            sMSReductionEntity = netSMSReduction.askForResult(request, state,
                    selectedAddress == null ? true : false);
        }

        return sMSReductionEntity;

    }

    private static void noDataNeeded(int opNumber) {
    }
}
