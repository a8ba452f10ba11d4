/*
 * Keeps one summary row per conversation in the hhlastmessage provider table, scoped to the
 * current account from GlobalManager.getSN, holding the latest message fields and an unread
 * counter. Writers match rows by account_sn and rec_object: insertOrUpdateMessage creates a row
 * with a zero counter, updateUnreadCount adds to it, and clearUnreadCount or
 * setMessageContentEmpty reset it. Readers list rows newest first or sum the counters. Each method
 * returns quietly, or with 0, false or null, when the context or resolver is null.
 */
package com.renrarix.scjy.data.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表：每个会话对象（rec_object）一条，记录最后一条消息和未读数
 */
public class LastMessageSet {

	/**
	 * 插入或更新会话的最后一条消息
	 * 
	 * @param isResponse 消息来自服务器对本机请求的应答（发送结果、服务号消息）：保留已存的会话名称
	 */
	public static synchronized void insertOrUpdateMessage(Context context, MessageEntity data, boolean isResponse) {
		if (context == null || data == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(LastMessage.BATCH_NUMBER, data.getBatchNumber());
		values.put(LastMessage.CONTENT, data.getSmsContent());
		values.put(LastMessage.MSG_TYPE, data.getMsgType());
		// A sent message is stored as 0 and a received one as 1; getMessageEntitys reverses this
		// by treating 0 as sent.
		values.put(LastMessage.MSG_IS_SEND, data.isSend() ? 0 : 1);
		values.put(LastMessage.MSG_STATUS, data.getMsgStatus());
		values.put(LastMessage.SENDER_SN, data.getSenderSN());
		values.put(LastMessage.SENDER_NAME, data.getSenderName());
		values.put(LastMessage.MSG_ID, data.getID());

		// The existence check and the write that follows run under the class lock, so two
		// synchronized calls cannot both see no row and insert twice; the unsynchronized methods
		// here do not take that lock.
		if (isMessageExist(context, data.getRecObject())) {
			// Responses keep the stored conversation name; only other messages overwrite
			// rec_object_name. msg_count is never touched on this path.
			if (!isResponse) {
				values.put(LastMessage.REC_OBJECT_NAME, data.getRecObjectName());
			}
			String account_sn = "" + GlobalManager.getSN(context);
			cr.update(LastMessage.CONTENT_URI, values, "account_sn = ? AND rec_object = ? ",
					new String[] { account_sn, data.getRecObject() });
		}
		else {
			values.put(LastMessage.ACCOUNT_SN, GlobalManager.getSN(context));
			values.put(LastMessage.REC_OBJECT, data.getRecObject());
			values.put(LastMessage.REC_OBJECT_NAME, data.getRecObjectName());
			// New conversations start with no unread messages; callers raise the count through
			// updateUnreadCount.
			values.put(LastMessage.MSG_COUNT, 0);
			cr.insert(LastMessage.CONTENT_URI, values);
		}
	}

	/**
	 * Refreshes the latest-message fields of an existing row only: it neither inserts a missing
	 * row nor changes the name or unread count.
	 */
	public static void updateMessage(Context context, MessageEntity data) {
		if (context == null || data == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put(LastMessage.BATCH_NUMBER, data.getBatchNumber());
			values.put(LastMessage.CONTENT, data.getSmsContent());
			values.put(LastMessage.MSG_TYPE, data.getMsgType());
			values.put(LastMessage.MSG_IS_SEND, data.isSend() ? 0 : 1);
			values.put(LastMessage.MSG_STATUS, data.getMsgStatus());
			values.put(LastMessage.SENDER_SN, data.getSenderSN());
			values.put(LastMessage.SENDER_NAME, data.getSenderName());
			values.put(LastMessage.MSG_ID, data.getID());

			String account_sn = "" + GlobalManager.getSN(context);
			cr.update(LastMessage.CONTENT_URI, values, "account_sn = ? AND rec_object = ? ",
					new String[] { account_sn, data.getRecObject() });
		}
	}

	/**
	 * 会话的消息已全部删除：保留会话，清空内容
	 */
	public static void setMessageContentEmpty(Context context, String recObject) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put(LastMessage.CONTENT, "");
			// Only content, status and count change; batch_number is kept, so the conversation
			// keeps its place in the newest-first list.
			values.put(LastMessage.MSG_STATUS, MessageEntity.MSG_STATUS_SEND_EMPTY);
			values.put(LastMessage.MSG_COUNT, 0);

			String account_sn = "" + GlobalManager.getSN(context);
			cr.update(LastMessage.CONTENT_URI, values, "account_sn = ? AND rec_object = ? ",
					new String[] { account_sn, recObject });
		}
	}

	/**
	 * 未读数累加
	 */
	public static synchronized void updateUnreadCount(Context context, int count, String recObject) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		// Reading, adding and writing back happen under the class lock, so concurrent increments
		// through this method are not lost. For example, a stored count of 3 with count 2 becomes
		// 5, and a negative count lowers it. Without a row nothing is written.
		String account_sn = "" + GlobalManager.getSN(context);
		// The values are concatenated into the statement, so each is quoted with sqlEscapeString;
		// a null recObject becomes the text 'null' and matches only a row with that value.
		String sql = "select * from hhlastmessage where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn)
				+ " and rec_object = " + DatabaseUtils.sqlEscapeString("" + recObject);
		Cursor c = cr.query(LastMessage.CONTENT_URI, null, sql, null, null);
		if (c == null) {
			return;
		}

		if (c.getCount() > 0 && c.moveToFirst()) {
			int oldCount = c.getInt(c.getColumnIndex(LastMessage.MSG_COUNT));
			// The cursor is closed before the update, and on the other branch as well.
			c.close();

			ContentValues values = new ContentValues();
			values.put(LastMessage.MSG_COUNT, oldCount + count);
			cr.update(LastMessage.CONTENT_URI, values, "account_sn = ? AND rec_object = ? ",
					new String[] { account_sn, recObject });
		}
		else {
			c.close();
		}
	}

	public static void clearUnreadCount(Context context, String recObject) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put(LastMessage.MSG_COUNT, 0);

			String account_sn = "" + GlobalManager.getSN(context);
			cr.update(LastMessage.CONTENT_URI, values, "account_sn = ? AND rec_object = ? ",
					new String[] { account_sn, recObject });
		}
	}

	/**
	 * Returns the sum of msg_count over every conversation of the current account, or 0 when the
	 * context, resolver or cursor is null or no row comes back.
	 */
	public static int getTotalNewMessageCount(Context context) {
		if (context == null) {
			return 0;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return 0;
		}

		String account_sn = "" + GlobalManager.getSN(context);
		String sql = "select sum(msg_count) from hhlastmessage where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn);
		Cursor c = cr.query(LastMessage.CONTENT_URI, null, sql, null, null);
		if (c == null) {
			return 0;
		}

		int count = 0;
		if (c.getCount() > 0 && c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();

		return count;
	}

	/**
	 * True when a row exists for the current account and recObject; false also when the context,
	 * resolver or cursor is null.
	 */
	public static boolean isMessageExist(Context context, String recObject) {
		if (context == null) {
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}

		String account_sn = "" + GlobalManager.getSN(context);
		String sql = "select * from hhlastmessage where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn)
				+ " and rec_object = " + DatabaseUtils.sqlEscapeString("" + recObject);
		Cursor c = cr.query(LastMessage.CONTENT_URI, null, sql, null, null);
		if (c == null) {
			return false;
		}

		boolean exist = c.getCount() > 0;
		c.close();

		return exist;
	}

	/**
	 * 会话列表，最新的在前
	 */
	public static List<MessageEntity> getMessageEntitys(Context context) {
		// Returns null when the context or resolver is null but an empty list when the query gives
		// no cursor, so callers must handle both.
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}

		String account_sn = "" + GlobalManager.getSN(context);
		String sql = "select * from hhlastmessage where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn)
				+ " order by batch_number desc";
		Cursor c = cr.query(LastMessage.CONTENT_URI, null, sql, null, null);
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		if (c == null) {
			return list;
		}

		if (c.getCount() > 0) {
			c.moveToFirst();
			// The loop runs until the position reaches the row count; moveToNext past the last row
			// leaves the position equal to getCount.
			while (c.getPosition() < c.getCount()) {
				MessageEntity entity = new MessageEntity();
				entity.setAccountSn(c.getString(c.getColumnIndex(LastMessage.ACCOUNT_SN)));
				entity.setBatchNumber(c.getLong(c.getColumnIndex(LastMessage.BATCH_NUMBER)));
				entity.setSmsContent(c.getString(c.getColumnIndex(LastMessage.CONTENT)));
				entity.setRecObject(c.getString(c.getColumnIndex(LastMessage.REC_OBJECT)));
				entity.setRecObjectName(c.getString(c.getColumnIndex(LastMessage.REC_OBJECT_NAME)));
				entity.setMsgType(c.getInt(c.getColumnIndex(LastMessage.MSG_TYPE)));
				entity.setSend(c.getInt(c.getColumnIndex(LastMessage.MSG_IS_SEND)) == 0);
				entity.setMsgStatus(c.getInt(c.getColumnIndex(LastMessage.MSG_STATUS)));
				entity.setSenderSN(c.getString(c.getColumnIndex(LastMessage.SENDER_SN)));
				entity.setSenderName(c.getString(c.getColumnIndex(LastMessage.SENDER_NAME)));
				entity.setID(c.getLong(c.getColumnIndex(LastMessage.MSG_ID)));
				entity.setMsgCount(c.getInt(c.getColumnIndex(LastMessage.MSG_COUNT)));
				list.add(entity);

				c.moveToNext();
			}
		}
		c.close();

		return list;
	}

	/**
	 * Removes the conversation row for the current account; its unread counter goes with it, so
	 * getTotalNewMessageCount no longer includes it.
	 */
	public static void deleteMessage(Context context, String recObject) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			String account_sn = "" + GlobalManager.getSN(context);
			cr.delete(LastMessage.CONTENT_URI, "account_sn = ? AND rec_object = ? ", new String[] { account_sn, recObject });
		}
	}
}
