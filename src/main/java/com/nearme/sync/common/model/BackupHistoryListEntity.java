/*
 * Holds the backup records listed by JsonParser.parserRecordList, which appends one
 * BackupHistoryItem for each well-formed recordList entry; getHistoryList returns the list field
 * itself rather than a copy.
 */
package com.nearme.sync.common.model;

import java.util.ArrayList;

public class BackupHistoryListEntity {
	private ArrayList<BackupHistoryItem> contents;

	public BackupHistoryListEntity() {
		contents = new ArrayList<BackupHistoryListEntity.BackupHistoryItem>();
	}

	public ArrayList<BackupHistoryItem> getHistoryList() {
		return contents;
	}

	public void addItemToList(BackupHistoryItem item) {
		contents.add(item);
	}

	/**
	 * Non-static inner class, so it is built through an owning list, as list.new
	 * BackupHistoryItem(...).
	 */
	public class BackupHistoryItem {
		private String recordId;
		private String time;
		private int total;
		private String mobile;

		public BackupHistoryItem(String recordId, String time, String mobile,
				int total) {
			this.recordId = recordId;
			this.time = time;
			this.total = total;
			this.mobile = mobile;
		}

		public String getRecordId() {
			return recordId;
		}

		public String getTime() {
			return time;
		}

		public int getTotal() {
			return total;
		}

		public String getMobile() {
			return mobile;
		}

	}
}
