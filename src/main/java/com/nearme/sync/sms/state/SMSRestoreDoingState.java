/*
 * Writes a batch of restored messages into local storage. setRestoreList receives the batch, and
 * excute inserts it through the insert manager. The returned status decides the outcome: failure,
 * cancel or success. On success the start counter moves up and switchState runs. switchState
 * either returns the machine to its ask-list state for the next batch or, when the machine reports
 * the last batch, ends the run with success.
 */
package com.nearme.sync.sms.state;

import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachineHelper;
import com.nearme.sync.sms.manager.SMSInsertManager;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.util.Constants;

public class SMSRestoreDoingState implements SMSRestoreState {

	SMSRestoreMachine smsMachine;
	SMSResultEntity smsResultEntity = new SMSResultEntity();
	/**
	 * Replaced by setRestoreList; until then it holds a freshly constructed entity.
	 */
	SMSReductionEntity smsReductionEntity = new SMSReductionEntity();
	private boolean isCanceled=false;

	
	public SMSRestoreDoingState(SMSRestoreMachine smsM) {
		
		smsMachine = smsM;
	}
	
	@Override
	public void switchState() {
		if (!smsMachine.isLast()){
		smsMachine.setState(smsMachine.getAskListState());
		}else{
			SMSRestoreMachineHelper
			.changeViewStatus(
					smsMachine,Constants.STATUS_REDUCTION_SUCCESS);
			SMSRestoreMachine.setIsSuccess(true);
			SMSRestoreMachine.forceStopThread();
		}

	}

	@Override
	public void forceCancel() {
		try{
		isCanceled = true;}
		catch(Exception e){
			
		}

	}

	@Override
	public void excute() {
		if (isCanceled){
			SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTION_CANCEL);
			SMSRestoreMachine.forceStopThread();
		}else{
		smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTING);
		insertSMS();
		}
	}

	
	public void setRestoreList(SMSReductionEntity rListEntity){
		
		smsReductionEntity = rListEntity;
	}
	
	private void insertSMS(){
		int status =  SMSInsertManager.addSms(SMSRestoreMachine.getContext(), smsReductionEntity.getSmsList(),this);
		switch(status){
		
		// An empty batch is treated like a failed insert and ends the run.
		case SMSInsertManager.STATUS_NO_DATA:
		case SMSInsertManager.STATUS_FAILED:
			smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTION_FAILED);
			SMSRestoreMachine.forceStopThread();
			break;
		case SMSInsertManager.STATUS_CANCELED:
			SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTION_CANCEL);
			SMSRestoreMachine.forceStopThread();
			break;
		case SMSInsertManager.STATUS_SUCCESS:
			// start is raised before switching, so the next ask request carries start + 1, e.g. 0
			// becomes 1.
			smsMachine.setStart(smsMachine.getStart()+1);
			smsMachine.switchState();
			break;
			// Any other status leaves the state and the thread untouched.
			default:
				break;
		}
		
	}

	
	@Override
	public void getView() {
		
		if (isCanceled){
			
			smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTION_CANCELING);
		}else{
			SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTING);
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
