/*
 * Step of the backup machine, with access to the machine driving it.
 */
package com.nearme.sync.sms.state;

import com.nearme.sync.sms.machine.SMSBackupMachine;

public interface SMSBackupState extends SMSOperateState {

	public void setMachine(SMSBackupMachine smsMachine);

	public SMSBackupMachine getMachine();
}
