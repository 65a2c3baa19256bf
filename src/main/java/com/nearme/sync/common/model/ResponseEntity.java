/*
 * Holds the count and last backup time parsed from a remote-amount reply; a field the reply lacked
 * stays at 0.
 */
package com.nearme.sync.common.model;

public class ResponseEntity {
	long count;
	long lastBackupTime;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getLastBackupTime() {
		return lastBackupTime;
	}

	public void setLastBackupTime(long lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}
}
