/*
 * Pairs a contact with a selected flag for a pick list; the contact is fixed once built and the
 * flag starts false.
 */
package com.welnotra.xmpp.entity;

/**
 * 选择联系人列表的一项
 */
public class SelectUser {

	private User contact;
	private boolean select;

	public SelectUser(User contact) {
		this.contact = contact;
	}

	public User getContact() {
		return contact;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
