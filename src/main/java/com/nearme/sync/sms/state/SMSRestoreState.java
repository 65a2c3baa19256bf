/*
 * Step of the restore machine, with access to the machine driving it.
 */
package com.nearme.sync.sms.state;

import com.nearme.sync.sms.machine.SMSRestoreMachine;

public interface SMSRestoreState extends SMSOperateState{
	
	
	public void setMachine(SMSRestoreMachine smsMachine);
	
	public SMSRestoreMachine getMachine();

}
