/*
 * Maintains the do-not-disturb list in the message_no_remind table for the current account:
 * insertMessageNoRemind adds a rec_object once, isExist looks it up and deleteMessageNoRemind
 * removes it.
 */
package com.renrarix.scjy.data.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrarix.scjy.manager.GlobalManager;

/**
 * 消息免打扰：设置了免打扰的对象，新消息不计入未读数
 */
public class MessageNoRemindSet {

	public static synchronized void insertMessageNoRemind(Context context, String recObject) {
		// Skipping when the pair already exists keeps one row per account and rec_object; the
		// class lock stops two inserts from racing through this method.
		if (context == null || isExist(context, recObject)) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MessageNoRemind.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(MessageNoRemind.REC_OBJECT, recObject);
		cr.insert(MessageNoRemind.CONTENT_URI, values);
	}

	public static boolean isExist(Context context, String recObject) {
		if (context == null) {
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}

		String account_sn = "" + GlobalManager.getSN(context);
		// The values are quoted with sqlEscapeString because they are concatenated; a null
		// recObject is searched as the text 'null'.
		String sql = "select * from message_no_remind where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn)
				+ " and rec_object = " + DatabaseUtils.sqlEscapeString("" + recObject);
		Cursor c = cr.query(MessageNoRemind.CONTENT_URI, null, sql, null, null);
		if (c == null) {
			return false;
		}

		boolean exist = c.getCount() > 0;
		c.close();

		return exist;
	}

	public static void deleteMessageNoRemind(Context context, String recObject) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			String account_sn = "" + GlobalManager.getSN(context);
			cr.delete(MessageNoRemind.CONTENT_URI, "account_sn = ? AND rec_object = ? ", new String[] { account_sn, recObject });
		}
	}
}
