/*
 * Gives every ServerClientListener callback an empty body, so a handler subclass overrides only
 * the replies it needs, and adds a cancel flag that destroy sets.
 */
package com.nearme.sync.sms.handler;

import android.content.Context;

import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.sms.listener.ServerClientListener;
import com.nearme.sync.sms.model.SMSInfoEntity;
import com.nearme.sync.sms.model.SMSThreadQueryResult;
import com.nearme.sync.sms.net.ServerClient;

import java.util.List;

public class BaseHandler implements ServerClientListener {
    protected Context mContext;
    /**
     * Set only by destroy; nothing in this class reads it, so checking it is left to whoever holds
     * the handler.
     */
    public boolean isCanceled = false;

    @Override
    public void clientGetSMSInfo(ServerClient serverClient, SMSInfoEntity smsInfoEntity) {

    }

    @Override
    public void clientGetSMSList(ServerClient serverClient, SMSThreadQueryResult sMSThreadQueryResult) {

    }

    @Override
    public void clientGetSMSDetials(ServerClient serverClient, List<DetialsSmsEntity> detialsSmsEntityList) {

    }

    @Override
    public void clientDeleteSms(ServerClient serverClient, int deleteCount) {

    }

    @Override
    public void clientDidFailWithError(ServerClient serverClient, int opCode,
                                       int statusCode, String error) {

    }
    /**
     * Only marks the handler as canceled, and calling it more than once has the same effect.
     */
    public void destroy(){
        try{
            isCanceled = true;
        }catch (Exception e){

        }
    }
}
