/*
 * Asks the server which local messages still need backing up. excute builds a list of message MD5
 * values, for the selected ids when a selection was set. It ends the run with a no-need status
 * when that list is empty. Otherwise it sends the list to the server and hands the reply to the
 * helper's result analyzer. Cancelling only raises a flag, which excute checks on entry.
 * switchState moves the machine on to its doing state.
 */
package com.nearme.sync.sms.state;

import com.funambol.util.Log;
import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSBackupMachineHelper;
import com.nearme.sync.sms.manager.SMSMD5Manager;
import com.nearme.sync.sms.model.SMSNeedBackupEntity;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.network.HttpRequestHelper;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.util.Constants;

import java.util.List;

public class SMSBackupAskListState implements SMSBackupState {
	
	SMSBackupMachine smsMachine;
	SMSResultEntity smsResultEntity = new SMSResultEntity();
	SMSNeedBackupEntity smsNeedBackupEntity = new SMSNeedBackupEntity();
	private boolean isCanceled = false;
	/**
	 * Message ids chosen for backup; left null when none were set, in which case excute passes
	 * null to the MD5 manager.
	 */
	private List<String> selectedIds;
	
	
	public SMSBackupAskListState(SMSBackupMachine smsM) {
		
		smsMachine = smsM;
	}

	public void setSelectedIdList(List<String> ids){
		selectedIds = ids;
	}
	
	@Override
	public void switchState() {
		smsMachine.setState(smsMachine.getDoingState());
	}

	@Override
	public void forceCancel() {
		// Only the flag is set; work already under way is not interrupted, and the flag takes
		// effect at the next excute or getView.
		try{
		isCanceled = true;}
		catch(Exception e){
			
		}
	}

	@Override
	public void excute() {
		if (isCanceled) {
			SMSBackupMachineHelper.changeViewStatus(smsMachine, Constants.STATUS_BACKUP_CANCEL);
			SMSBackupMachine.forceStopThread();
		} else {
			
			List<String> smsMD5List ;
			if (selectedIds!=null){
				smsMD5List = SMSMD5Manager.getAllMD5List(
						SMSBackupMachine.getContext(),selectedIds,0);
			}else{
			smsMD5List = SMSMD5Manager.getAllMD5List(
					SMSBackupMachine.getContext(),null,0);}
			if (Log.isLoggable(Log.DEBUG)) {
				Log.debug("SMSBackupAskListState","SMSBackupAskListState::excute----smsMD5List.size()"+smsMD5List.size());
			}
			// An empty list ends the run here without contacting the server.
			if (smsMD5List.size() == 0) {

				SMSBackupMachineHelper.changeViewStatus(smsMachine, Constants.STATUS_BACKUP_NONEED);
				SMSBackupMachine.setNoNeedBackupFlag(true);
				SMSBackupMachine.forceStopThread();
			} else {

				SMSBackupMachineHelper
						.changeViewStatus(Constants.STATUS_QUERYING);
				smsNeedBackupEntity = HttpRequestHelper.querySMS(
						SMSBackupMachine.getContext(), smsMD5List, this);
				SMSBackupMachineHelper.resultAnalyzer(this,
						smsNeedBackupEntity, URLProvider.OP_QUERY_BACKUP);
			}
		}
	}

	@Override
	public void getView() {
		if (isCanceled) {

			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(Constants.STATUS_BACKUP_CANCELING);
		} else {
			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(Constants.STATUS_QUERYING);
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
