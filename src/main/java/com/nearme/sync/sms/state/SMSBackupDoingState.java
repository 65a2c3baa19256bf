/*
 * Uploads the messages picked for backup, 100 per request. excute copies the pending MD5-to-id map
 * into smsBackupList, loads the local messages keyed by id and starts backupController on page 0.
 * Each page's entities are tagged with their MD5 and sent with a last-page flag, and the reply
 * goes to the helper's result analyzer. nextStep advances a page or finishes with success.
 * reExcute resends the same page and gives up after the third attempt.
 */
package com.nearme.sync.sms.state;

import android.content.ContentResolver;

import com.funambol.util.Log;
import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSBackupMachineHelper;
import com.nearme.sync.sms.manager.SMSMD5Manager;
import com.nearme.sync.sms.manager.SMSQueryManager;
import com.nearme.sync.sms.model.BasicResult;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.model.SMSMapItem;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.network.HttpRequestHelper;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.util.Constants;
import com.priravel.service.sdk.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SMSBackupDoingState implements SMSBackupState {

	SMSBackupMachine smsMachine;
	SMSResultEntity smsResultEntity = new SMSResultEntity();
	/**
	 * Local messages keyed by id, filled in excute; backupController looks up each pending id here
	 * and skips ids it does not contain.
	 */
	private HashMap<Integer, SMSEntity> smsMap;
	BasicResult basicResult = new BasicResult();
	private boolean isCanceled = false;
	/**
	 * Entities of the page being sent; reExcute resends this list unchanged.
	 */
	private List<SMSEntity> smsList;
	private static final String TAG = SMSBackupDoingState.class.getSimpleName();
	private int page = 0;
	private int itemsOfPage = 100;
	private int tryTimes = 0;
	private List<SMSMapItem> smsBackupList = new ArrayList<SMSMapItem>();

	public SMSBackupDoingState(SMSBackupMachine smsM) {

		smsMachine = smsM;
	}

	@Override
	public void switchState() {

	}

	@Override
	public void forceCancel() {
		try {
			isCanceled = true;
			smsBackupList.clear();
			smsMap.clear();
			smsList.clear();
		} catch (Exception e) {

		}
	}

	@Override
	public void excute() {
		if (isCanceled) {
			SMSBackupMachineHelper.changeViewStatus(smsMachine, Constants.STATUS_BACKUP_CANCEL);
			SMSBackupMachine.forceStopThread();
		} else {

			// The pending map goes from MD5 to message id. It is copied into smsBackupList before
			// the manager's copy is cleared, and its HashMap iteration order decides which
			// messages fall on which page.
			HashMap<String, Integer> md5List = SMSMD5Manager.getNeedBackupList();
			Iterator<Map.Entry<String, Integer>> iterator = md5List.entrySet()
					.iterator();
			smsBackupList.clear();
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> entry = iterator.next();
				SMSMapItem item = new SMSMapItem();
				item.setSmsID(entry.getValue());
				item.setSmsMD5(entry.getKey());
				smsBackupList.add(item);
			}
			SMSMD5Manager.clearNeedBackupList();
			SMSQueryManager queryManager = new SMSQueryManager(SMSBackupMachine
					.getContext());
			smsMap = queryManager.getSMSMap(null);
			backupController();
		}
	}

	public void reExcute() {
		if (Log.isLoggable(Log.DEBUG)) {
			Log.debug(TAG, "SMSBackupDoingState::reExcute()");
		}
		// Example: the first two failures give tryTimes 1 and 2 and resend the page; the third
		// gives 3, which exceeds 2, so the machine is cancelled and failure is shown.
		tryTimes++;
		if (tryTimes > 2) {
			smsMachine.forceCancel();
			isCanceled = false;
			if (Log.isLoggable(Log.DEBUG)) {
				Log.debug("SMSBackupDoingState",
						"SMSBackupDoingState::reExcute()--backup failed");
			}
			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(Constants.STATUS_BACKUP_FAILED);
		} else if (isCanceled) {
			SMSBackupMachineHelper.changeViewStatus(smsMachine, Constants.STATUS_BACKUP_CANCEL);
			SMSBackupMachine.forceStopThread();
		} else {
			// the flag is 1 when the current page is the last one
			basicResult = HttpRequestHelper.backupSMS(SMSBackupMachine
					.getContext(), smsList, (smsMachine.getTotal() - 1)
					/ itemsOfPage == page ? 1 : 0, this);
			SMSBackupMachineHelper.resultAnalyzer(this, basicResult, URLProvider.OP_BACKUP_SMS);
		}
	}

	public void nextStep() {

		if (Log.isLoggable(Log.DEBUG)) {
			Log.debug(TAG, "SMSBackupDoingState::nextStep()");
		}
		tryTimes = 0;
		page++;
		// Page count is (total - 1) / 100 + 1 by integer division: total 250 gives 249 / 100 + 1 =
		// 3 pages, so after page 2 the run ends with success.
		if (page < ((smsMachine.getTotal() - 1) / itemsOfPage + 1)) {
			backupController();
		} else {
			smsResultEntity = SMSBackupMachineHelper.changeViewStatus(
					smsMachine, Constants.STATUS_BACKUP_SUCCESS);
			SMSBackupMachine.setIsSuccess(true);
			SMSBackupMachine.forceStopThread();
		}
	}

	private void backupController() {
		if (Log.isLoggable(Log.DEBUG)) {
			Log.debug(TAG, "SMSBackupDoingState::backupController()--page = "
					+ page);
		}
		if (isCanceled) {
			SMSBackupMachineHelper.changeViewStatus(smsMachine, Constants.STATUS_BACKUP_CANCEL);
			SMSBackupMachine.forceStopThread();
		} else {
			smsList = new ArrayList<SMSEntity>();
			SMSEntity sms = new SMSEntity();
			// view is refreshed about once per percent of the total
			int interval = smsMachine.getTotal() / 100 == 0 ? 1 : smsMachine
					.getTotal() / 100;
			// Counts matched items since the last view refresh. With total 250 the interval is 2,
			// and count runs 0, 1, 2 before each refresh, so every third matched item refreshes
			// the view; below 200 messages the interval is 1.
			int count = 0;
			ContentResolver cr = SMSBackupMachine.getContext()
					.getContentResolver();
			for (int i = page * itemsOfPage; i < page * itemsOfPage
					+ itemsOfPage; i++) {
				if (i >= smsMachine.getTotal()) {
					break;
				}
				// An index past the end of smsBackupList, or an id with no local message, is
				// skipped but still uses a slot of the page.
				if (i < smsBackupList.size()
						&& smsMap.containsKey(smsBackupList.get(i).getSmsID())) {
					sms = smsMap.get(smsBackupList.get(i).getSmsID());
					sms.setSmsCode(smsBackupList.get(i).getSmsMD5());
					smsList.add(sms);
					// current is one-based, so after index 249 of 250 it is 250 and the progress
					// sent below is 250 * 100 / 250 = 100.
					smsMachine.setCurrent(i + 1);
					if (SMSBackupMachine.getStartFlag()) {
						DBHelper.refreshProgress(cr,
								"com.nearme.sync.sms.OCLOUDSERVICE", String.valueOf(smsMachine
										.getCurrent()
										* 100 / smsMachine.getTotal()));
					}
					if (1 < interval) {
						if (count < interval) {
							count++;
						} else {
							smsResultEntity = SMSBackupMachineHelper
									.changeViewStatus(Constants.STATUS_BACKUPING);
							count = 0;
						}
					} else {
						smsResultEntity = SMSBackupMachineHelper
								.changeViewStatus(Constants.STATUS_BACKUPING);
					}
				}
				if (Log.isLoggable(Log.DEBUG)) {
					Log
							.debug(
									TAG,
									"SMSBackupDoingState::backupController()----smsMachine.getCurrent() = "
											+ smsMachine.getCurrent());
				}
			}
			// The last-page flag is 1 when (total - 1) / 100 equals page: with total 250 only page
			// 2 sends 1. The request goes out even if no item on the page matched.
			basicResult = HttpRequestHelper.backupSMS(SMSBackupMachine
					.getContext(), smsList, (smsMachine.getTotal() - 1)
					/ itemsOfPage == page ? 1 : 0, this);
			SMSBackupMachineHelper.resultAnalyzer(this, basicResult, URLProvider.OP_BACKUP_SMS);
		}
	}

	@Override
	public void getView() {
		if (isCanceled) {

			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(Constants.STATUS_BACKUP_CANCELING);
		} else {
			smsResultEntity = SMSBackupMachineHelper
					.changeViewStatus(Constants.STATUS_BACKUPING);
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

	public void setTryTimes(int count) {

		tryTimes = count;
	}

	public int getTryTimes() {

		return tryTimes;
	}
}
