package com.nearme.sync.sms.state;

import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSBackupMachineHelper;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.network.HttpRequestHelper;

public class SMSBackupGetKeyState implements SMSBackupState {

	SMSBackupMachine smsMachine;
	SMSResultEntity smsResultEntity = new SMSResultEntity();
	SessionKeyEntity sessionKeyEntity = new SessionKeyEntity();
	private boolean isCanceled = false;

	public SMSBackupGetKeyState(SMSBackupMachine smsM) {

		smsMachine = smsM;
	}

	@Override
	public void switchState() {
		smsMachine.setState(smsMachine.getAskListState());
	}

	@Override
	public void forceCancel() {
		try {
			isCanceled = true;
		} catch (Exception e) {

		}
	}

	@Override
	public void excute() {
		smsResultEntity = SMSBackupMachineHelper
				.changeViewStatus(0);
		sessionKeyEntity = HttpRequestHelper.askForSession(SMSBackupMachine
				.getContext(), this);
		SMSBackupMachineHelper.resultAnalyzer(this,
				sessionKeyEntity, 0);
	}

	@Override
	public void getView() {

		if (isCanceled) {

			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(6);
		} else {
			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(0);
		}
	}

	@Override
	public SMSBackupMachine getMachine() {
		return this.smsMachine;
	}

	@Override
	public void setMachine(SMSBackupMachine smsM) {
		smsMachine = smsM;
	}

	@Override
	public boolean getIsCanceled() {
		return this.isCanceled;
	}

}
