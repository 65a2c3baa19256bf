package com.nearme.sync.sms;

import android.os.Handler;
import android.os.Looper;

import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.priravel.service.sdk.DBHelper;
import com.priravel.service.sdk.PriravelService;

/**
 * Backs up or restores the SMS for the host backup app (action com.nearme.sync.sms.OCLOUDSERVICE,
 * extra type 0 or 1), without a screen: the machines write their progress to the host's provider.
 */
public class OcloudService extends PriravelService {

    /** Takes the machines' status and stop messages, which no screen shows here. */
    private final Handler quietHandler = new Handler(Looper.getMainLooper());

    @Override
    public int dobackup() {
        prepareLooper();
        SMSBackupMachine.setIsSuccess(false);
        SMSBackupMachine.setNoNeedBackupFlag(false);
        SMSBackupMachine.getMyHandler(this, quietHandler);
        SMSBackupMachine.setStartFlag(true);
        SMSBackupMachine.setForceStopHandler(quietHandler);
        SMSBackupMachine.getMyMachine().excute(null);
        return state(SMSBackupMachine.getIsSuccess(), SMSBackupMachine.getNoNeedBackupFlag());
    }

    @Override
    public int doRecovery() {
        prepareLooper();
        SMSRestoreMachine.setIsSuccess(false);
        SMSRestoreMachine.setNoNeedBackuoFlag(false);
        SMSRestoreMachine.getMyHandler(this, quietHandler);
        SMSRestoreMachine.setStartFlag(true);
        SMSRestoreMachine.setForceStopHandler(quietHandler);
        SMSRestoreMachine.getMyMachine().excute(null);
        return state(SMSRestoreMachine.getIsSuccess(), SMSRestoreMachine.getNoNeedBackupFlag());
    }

    /** The HTTP helper makes a Handler on the working thread. */
    private static void prepareLooper() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    private static int state(boolean success, boolean noNeed) {
        if (noNeed) {
            return DBHelper.STATE_NO_NEED;
        }
        return success ? DBHelper.STATE_SUCESSED : DBHelper.STATE_FAILED;
    }
}
