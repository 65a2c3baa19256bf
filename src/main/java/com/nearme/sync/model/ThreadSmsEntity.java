/*
 * Summary of one SMS conversation: thread id, contact address and name, message count, a body text
 * and a selection flag. Only the flag can change after construction, through setChecked.
 * Parcelable lets instances travel in a Parcel, with writeToParcel and CREATOR using one fixed
 * field order.
 */
package com.nearme.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sms heads entity
 */
public class ThreadSmsEntity implements Parcelable {
	/**
	 * thread id
	 */
	private long threadId;

	/**
	 * sender phoneNumber
	 */
	private String contactAdress;

	private String contactName;

	/**
	 * number of messages in the thread
	 */
	private int messageCount;

	private String messageBody;

	private boolean checked;

	public ThreadSmsEntity(long mThreadId, String mContactAdress, String mContactName, int mMessageCount,
			String mMessageBody, boolean mChecked) {
		this.threadId = mThreadId;
		this.contactAdress = mContactAdress;
		this.contactName = mContactName;
		this.messageCount = mMessageCount;
		this.messageBody = mMessageBody;
		this.checked = mChecked;
	}

	public ThreadSmsEntity(String mContactAdress, String mContactName, int mMessageCount, String mMessageBody,
			boolean mChecked) {
		// Builds a summary with no thread id, so getThreadId returns 0.
		this(0, mContactAdress, mContactName, mMessageCount, mMessageBody, mChecked);
	}

	public long getThreadId() {
		return threadId;
	}

	public String getAddress() {
		return contactAdress;
	}

	public String getContactName() {
		return contactName;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int describeContents() {
		// 0 marks the parcel as holding no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(threadId);
		dest.writeString(contactAdress);
		dest.writeString(contactName);
		dest.writeInt(messageCount);
		dest.writeString(messageBody);
		// The flag is written as int 1 for true and 0 for false.
		if (checked) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

	}

	public static final Parcelable.Creator<ThreadSmsEntity> CREATOR = new Creator<ThreadSmsEntity>() {
		public ThreadSmsEntity createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads follow the write order: long,
			// string, string, int, string, int. Any nonzero final int reads back as true.
			return new ThreadSmsEntity(source.readLong(), source.readString(), source.readString(),
					source.readInt(), source.readString(), source.readInt() == 0 ? false : true);
		}

		public ThreadSmsEntity[] newArray(int size) {
			return new ThreadSmsEntity[size];
		}
	};
}
