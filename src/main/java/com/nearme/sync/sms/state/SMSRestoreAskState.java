/*
 * Requests the next batch of messages to restore from the server. excute sends the machine's start
 * counter and the selected addresses, and passes the reply to the helper's result analyzer.
 * switchState(SMSReductionEntity) moves the machine to its doing state and hands that state the
 * reply. The doing state raises the start counter and sends the machine back to its ask-list state
 * until the last batch. Cancelling is a flag that excute checks before sending.
 */
package com.nearme.sync.sms.state;

import com.funambol.util.Log;
import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachineHelper;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.network.HttpRequestHelper;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.util.Constants;

import java.util.List;

public class SMSRestoreAskState implements SMSRestoreState{

	SMSRestoreMachine smsMachine;
	SMSResultEntity smsResultEntity = new SMSResultEntity();
	SMSReductionEntity smsReductionEntity = new SMSReductionEntity();
	private boolean isCanceled = false;
    /**
     * Addresses passed unchanged to the restore request; null unless a caller set them.
     */
    private List<String> selectedAddress;

	public List<String> getSelectedAddress() {
		return selectedAddress;
	}

	public void setSelectedAddress(List<String> selectedAddress) {
		this.selectedAddress = selectedAddress;
	}

	public SMSRestoreAskState(SMSRestoreMachine smsM) {
		
		smsMachine = smsM;
	}
	
	
	@Override
	public void switchState() {
		SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTING);
		smsMachine.setState(smsMachine.getDoingState());
		
	}
	

	/**
	 * Hands the server reply to the doing state after switching. setState must come first so that
	 * getState returns the doing state, and the cast requires that state to be an
	 * SMSRestoreDoingState.
	 */
	public void switchState(SMSReductionEntity smsReductionEntity) {
		SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTING);
		smsMachine.setState(smsMachine.getDoingState());
		((SMSRestoreDoingState)smsMachine.getState()).setRestoreList(smsReductionEntity);
		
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
		if(Log.isLoggable(Log.DEBUG)){
			Log.debug("SMSRestoreAskState", "SMSRestoreAskState::excute()---smsMachine.getStart()"+smsMachine.getStart());
		}
		// On the first request (start 0) the status depends on the total: 0 shows querying, any
		// other value shows STATUS_REDUCTING.
		if (smsMachine.getStart()==0){
			if (smsMachine.getTotal()==0){
				smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_QUERYING);
				}else{
			
					smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTING);
				}
		}
		// The status above is set even when the run is then cancelled.
		if (isCanceled){
			SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTION_CANCEL);
			SMSRestoreMachine.forceStopThread();
		}else{
		smsReductionEntity = HttpRequestHelper.reductSMS(SMSRestoreMachine.getContext(), smsMachine.getStart(), this,selectedAddress);
		SMSRestoreMachineHelper.resultAnalyzer(this, smsReductionEntity, URLProvider.OP_BACKDOWN_SMS);
		}

	}


	@Override
	public void getView() {
		
		if (isCanceled){
			
			smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTION_CANCELING);
		}else{
			if (smsMachine.getStart()==0){
				smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_QUERYING);
			}else{
				smsResultEntity = SMSRestoreMachineHelper.changeViewStatus(smsMachine,Constants.STATUS_REDUCTING);
			}
			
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
