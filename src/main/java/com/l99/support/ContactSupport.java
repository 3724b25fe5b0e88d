package com.l99.support;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts.
 */
public class ContactSupport {

	public static class Contact {
		private String mName;
		private String mPhone;

		public Contact(String name, String phone) {
			mName = name;
			mPhone = phone;
		}

		public String getName() {
			return mName;
		}

		public String getPhone() {
			return mPhone;
		}
	}

	/** Every phone number in the address book, each with its contact's display name. */
	public static List<Contact> getAllContacts(Context context) {
		List<Contact> contacts = new ArrayList<Contact>();
		String[] proj = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proj, null, null, null);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (phone != null) {
					// "138 0013-8000" -> "13800138000"
					contacts.add(new Contact(cursor.getString(0), phone.replaceAll("[\\s-]", "")));
				}
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}
}
