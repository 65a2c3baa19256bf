/*
 * Callback contract a ServerClient uses to hand back each kind of SMS reply: summary info, a page
 * of threads, one thread's messages, a delete count, or a failure with op code, status code and
 * message.
 */
package com.nearme.sync.sms.listener;

import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.sms.model.SMSInfoEntity;
import com.nearme.sync.sms.model.SMSThreadQueryResult;
import com.nearme.sync.sms.net.ServerClient;

import java.util.List;

public interface ServerClientListener {

    void clientGetSMSInfo(ServerClient serverClient, SMSInfoEntity smsInfoEntity);

    void clientGetSMSList(ServerClient serverClient, SMSThreadQueryResult sMSThreadQueryResult);

    void clientGetSMSDetials(ServerClient serverClient, List<DetialsSmsEntity> detialsSmsEntityList);

    void clientDeleteSms(ServerClient serverClient, int deleteCount);

    void clientDidFailWithError(ServerClient serverClient, int opCode,
                                int statusCode, String error);
}
