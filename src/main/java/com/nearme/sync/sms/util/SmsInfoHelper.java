/*
 * Contract for a source of SMS threads: paged thread lists, the messages of one thread, a total
 * count and release of held resources.
 */
package com.nearme.sync.sms.util;

import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.model.ThreadSmsEntity;

import java.util.List;

public interface SmsInfoHelper {
	public List<ThreadSmsEntity> getSmsContentsByPage(int count,boolean isSelected);
	public List<DetialsSmsEntity> getThreadDetials(String id);
	public int getTotalNum();
	public void setTotalNum(int num);
	public void releaseReources();
}
