/*
 * Contract that each backup or restore step implements for its machine.
 */
package com.nearme.sync.sms.state;

public interface SMSOperateState {
	public void switchState();

	public void excute();

	public void forceCancel();

	public void getView();

	public boolean getIsCanceled();
}
