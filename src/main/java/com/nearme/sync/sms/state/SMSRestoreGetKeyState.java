/*
 * Validates the user before a restore. excute shows the validating status, requests a session key
 * from the server and passes the reply to the helper's result analyzer under the check-user
 * operation. switchState moves the machine on to its ask-list state.
 */
package com.nearme.sync.sms.state;

import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachineHelper;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.network.HttpRequestHelper;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.util.Constants;

public class SMSRestoreGetKeyState implements SMSRestoreState {

	SMSRestoreMachine smsMachine;
	SMSResultEntity smsResultEntity = new SMSResultEntity();
	SessionKeyEntity sessionKeyEntity = new SessionKeyEntity();
	private boolean isCanceled = false;

	public SMSRestoreGetKeyState(SMSRestoreMachine smsM) {

		smsMachine = smsM;
	}

	@Override
	public void switchState() {
		smsMachine.setState(smsMachine.getAskListState());
	}

	@Override
	public void forceCancel() {
		// Only raises the flag; a request already sent is not interrupted.
		try{
		isCanceled = true;}
		catch(Exception e){
			
		}

	}

	/**
	 * excute does not read the cancel flag; getView shows the canceling status when it is set.
	 */
	@Override
	public void excute() {
		smsResultEntity = SMSRestoreMachineHelper
				.changeViewStatus(Constants.STATUS_VALIDATING);
		sessionKeyEntity = HttpRequestHelper.askForSession(SMSRestoreMachine
				.getContext(), this);
		SMSRestoreMachineHelper.resultAnalyzer(this,
				sessionKeyEntity, URLProvider.OP_CHECK_USER);

	}

	@Override
	public void getView() {

		if (isCanceled) {

			smsResultEntity = SMSRestoreMachineHelper
					.changeViewStatus(Constants.STATUS_REDUCTION_CANCELING);
		} else {
			smsResultEntity = SMSRestoreMachineHelper
					.changeViewStatus(Constants.STATUS_VALIDATING);
		}

	}

	@Override
	public SMSRestoreMachine getMachine() {
		return this.smsMachine;
	}

	@Override
	public void setMachine(SMSRestoreMachine smsM) {
		smsMachine = smsM;
	}

	@Override
	public boolean getIsCanceled() {
		return this.isCanceled;
	}
}
