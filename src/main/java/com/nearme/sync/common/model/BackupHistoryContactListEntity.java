/*
 * One page of contacts from a backup record, as parsed by JsonParser.parserContactsList. The
 * session id, page number and last-page flag are fixed at construction, and ContactItem entries
 * are appended one by one.
 */
package com.nearme.sync.common.model;

import java.util.ArrayList;

public class BackupHistoryContactListEntity {
	private String sessionId;
	private int page;
	private boolean isLast;

	private ArrayList<ContactItem> contents;

	public BackupHistoryContactListEntity(String sessionId,int page,boolean isLast) {
		this.sessionId = sessionId ;
		this.page = page ;
		this.isLast = isLast ;
		contents = new ArrayList<BackupHistoryContactListEntity.ContactItem>();
	}

	public ArrayList<ContactItem> getContactsList() {
		return contents;
	}
	
	public String getSessionId(){
		return sessionId;
	}
	
	public int getPage() {
		return page;
	}

	public boolean getIsLast(){
		return isLast ;
	}
	
	public void addItemToList(ContactItem item) {
		contents.add(item);
	}

	/**
	 * Inner, non-static class, so items are created as list.new ContactItem(...) from an owning
	 * entity.
	 */
	public class ContactItem {
		private String name;
		private String phone;

		public ContactItem(String name, String phone) {
			this.name = name;
			this.phone = phone;
		}
		
		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}
	}
}
