/*
 * Implements SmsInfoHelper without a data source: paging always yields an empty list, thread
 * details yield null, and the total is whatever setTotalNum last stored, 0 before that. The
 * context is not kept.
 */
package com.nearme.sync.sms.util;

import android.content.Context;

import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.model.ThreadSmsEntity;

import java.util.ArrayList;
import java.util.List;

public class NetSmsInfoHelper implements SmsInfoHelper {
	private int total;

	public NetSmsInfoHelper(Context context) {

	}

	@Override
	public List<ThreadSmsEntity> getSmsContentsByPage(int count,boolean isSelected) {
		return new ArrayList<>();
	}

	@Override
	public int getTotalNum() {
		return this.total;
	}

	@Override
	public void setTotalNum(int num) {
		this.total = num;
	}

	@Override
	public void releaseReources() {

	}

	@Override
	public List<DetialsSmsEntity> getThreadDetials(String id) {
		return null;
	}

}
