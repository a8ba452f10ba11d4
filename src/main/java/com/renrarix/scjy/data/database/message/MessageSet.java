/*
 * Stores and reads chat message rows for the current account through the provider at
 * Message.CONTENT_URI, whose queries name the hhmessage table. Every read, update and delete is
 * scoped by the account serial from GlobalManager.getSN. insertMessage calls isMessageExist first:
 * no matching row leads to an insert, a match with a status other than 2 leads to updateMessage,
 * and status 2 leaves the row untouched. The reads pass a full select statement as the selection
 * string and map each cursor row into a MessageEntity. The msg_is_send and audio_unread flags are
 * stored inverted, so 0 means true.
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

public class MessageSet {
	
	/**
	 * Synchronized on the class, so two insertMessage calls cannot interleave their check and
	 * write; the other methods are not synchronized. Returns true only when a matching row already
	 * has status 2. For example, isMessageExist returning 0 inserts and returns false, 1 updates
	 * and returns false, and 2 writes nothing and returns true. A negative result also inserts.
	 */
	public static synchronized boolean insertMessage(Context context, MessageEntity data) {
		ContentResolver cr = context.getContentResolver();
		
		boolean isSend = false;

		int result = isMessageExist(context, data);
		if (result <= 0){
			ContentValues values = new ContentValues();
			values.put("account_sn", data.getAccountSn());
			values.put("batch_number", data.getBatchNumber());
			values.put("content", data.getSmsContent());
			values.put("rec_object", data.getRecObject());
			values.put("rec_object_name", data.getRecObjectName());
			values.put("msg_type", data.getMsgType());

			// Inverted encoding: a sent message is stored as 0, and the readers decode 0 back to
			// true.
			values.put("msg_is_send", data.isSend() ? 0 : 1);
			values.put("msg_status", data.getMsgStatus());
			values.put("file_length", data.getMsLength());
			values.put("file_path", data.getFilePath());
			values.put("audio_during", data.getDuring());
			values.put("sender_sn", data.getSenderSN());
			values.put("sender_name", data.getSenderName());
			values.put("id", data.getID());
			// New rows start not deleted, which is what getMessageEntitys filters on.
			values.put("isdelete", 0);
			// Same inverted encoding as msg_is_send.
			values.put("audio_unread", data.isAudioUnread() ? 0 : 1);
			values.put("sp_msg_id", data.getSpMsgId());
			values.put("sp_msg", data.getSpMsgContent());
			cr.insert(Message.CONTENT_URI, values);
		}
		else if (result != 2){
			// updateMessage finds the row by the client batch number when it is positive,
			// otherwise by the server batch number.
			updateMessage(context, data, data.getClientBatchNumber());
		}
		isSend = result == 2 ? true : false;
		
		return isSend;
	}

	/**
	 * Pages backwards through one conversation. It returns up to limit undeleted rows whose
	 * batch_number is strictly below startBatchnumber. It returns null when the context or
	 * resolver is null, and an empty list when the cursor is null. For example, with batches 10 to
	 * 15 stored, startBatchnumber 14 and limit 3, the query yields 13, 12, 11 and the result list
	 * is 11, 12, 13.
	 */
	public static List<MessageEntity> getMessageEntitys(Context context, String recObject, long startBatchnumber, int limit){
		ContentResolver cr;
		if (context == null) {
			return null;
		}
		else {
			cr = context.getContentResolver();
			if (cr == null) {
				return null;
			}
		}

		String account_sn = "" + GlobalManager.getSN(context);
		// startBatchnumber and limit are concatenated as plain numbers. A null recObject becomes
		// the text "null" because of the "" prefix.
		String sql = "select * from hhmessage where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn) + " and rec_object = " + DatabaseUtils.sqlEscapeString("" + recObject) + " and isdelete = 0 and batch_number < " + startBatchnumber + " order by batch_number desc " + " limit "+limit;
		Cursor c = cr.query(Message.CONTENT_URI, null,sql, null, null);
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		if (c == null) {
			return list;
		}
		if (c.getCount() > 0) {
			// walk backwards so the list ends up in ascending batch order
			for(c.moveToLast(); c.getPosition() >= 0; c.moveToPrevious()){
				MessageEntity entity = new MessageEntity();
				entity.setAccountSn(c.getString(c.getColumnIndex("account_sn")));
				entity.setSmsContent(c.getString(c.getColumnIndex("content")));
				entity.setMsgStatus(c.getInt(c.getColumnIndex("msg_status")));
				entity.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
				entity.setRecObject(c.getString(c.getColumnIndex("rec_object")));
				entity.setRecObjectName(c.getString(c.getColumnIndex("rec_object_name")));
				// Decodes the inverted flag: 0 becomes true.
				boolean isSend =c.getInt(c.getColumnIndex("msg_is_send")) == 0 ? true : false;
				entity.setSend(isSend);
				entity.setBatchNumber(c.getLong(c.getColumnIndex("batch_number")));
				entity.setFilePath(c.getString(c.getColumnIndex("file_path")));
				entity.setMsLength(c.getLong(c.getColumnIndex("file_length")));
				entity.setDuring(c.getInt(c.getColumnIndex("audio_during")));
				entity.setID(c.getLong(c.getColumnIndex("id")));
				entity.setSenderSN(c.getString(c.getColumnIndex("sender_sn")));
				entity.setSenderName(c.getString(c.getColumnIndex("sender_name")));
				// The isSend variable is reused here to decode the inverted audio_unread flag.
				isSend = c.getInt(c.getColumnIndex("audio_unread")) == 0 ? true : false;
				entity.setAudioUnread(isSend);
				entity.setSpMsgId(c.getLong(c.getColumnIndex("sp_msg_id")));
				entity.setSpMsgContent(c.getString(c.getColumnIndex("sp_msg")));

				list.add(entity);
			}
		}
		c.close();

		return list;
	}

	
	/**
	 * Returns msg_status of the first matching row. It returns 0 when nothing matches or when the
	 * context, resolver or cursor is missing, so 0 also stands for "no row". A row matches on
	 * account, sender and recipient, with batch_number equal to either the entity's batch number
	 * or its client batch number. With several matches, the first in provider order wins, since
	 * the query has no order by.
	 */
	public static int isMessageExist(Context context, MessageEntity data){
		ContentResolver cr;
		if (context == null) {
			return 0;
		}
		else{
			cr = context.getContentResolver();
			if (cr == null) {
				return 0;
			}
		}

		int status =0;
		String accountSN = GlobalManager.getSN(context);
		String sql = "select * from hhmessage where account_sn = " + DatabaseUtils.sqlEscapeString("" + accountSN) + " and sender_sn = " + DatabaseUtils.sqlEscapeString("" + data.getSenderSN()) + 
				" and rec_object = " + DatabaseUtils.sqlEscapeString("" + data.getRecObject()) + " and ( batch_number = "+data.getBatchNumber() + " or batch_number = "+data.getClientBatchNumber()+" ) ";
		Cursor c = cr.query(Message.CONTENT_URI, null,sql, null, null);
		if (c == null) {
			return 0;
		}
		if (c.getCount() > 0){
			c.moveToFirst();
			status = c.getInt(c.getColumnIndex("msg_status"));
			c.close();
		} else{
			c.close();
			status = 0;
		}
		return status;
	}
	
	/**
	 * Selects the row by clientBatchNumber when it is positive, otherwise by data's batch number.
	 * It then overwrites that row's batch_number with data's batch number. For example, client 900
	 * and batch 57 updates the row stored under 900 and renumbers it 57; client 0 and batch 57
	 * updates the row at 57. The context must be non-null.
	 */
	public static void updateMessage(Context context, MessageEntity data,long clientBatchNumber) {
		long batchNumber = 0;
		if (clientBatchNumber<=0){
			batchNumber = data.getBatchNumber();
		}
		else{
			batchNumber = clientBatchNumber;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put("msg_status", data.getMsgStatus());
			values.put("file_length", data.getMsLength());
			values.put("file_path", data.getFilePath());
			values.put("content", data.getSmsContent());
			values.put("audio_during", data.getDuring());
			values.put("id", data.getID());
			values.put("batch_number", data.getBatchNumber());
			values.put("sender_sn", data.getSenderSN());
			values.put("sender_name", data.getSenderName());
			values.put("audio_unread", data.isAudioUnread() ? 0 : 1);
			// Always true here, since ten values were put just above.
			if (values.size() > 0) {
				String account_sn = GlobalManager.getSN(context);
				cr.update(Message.CONTENT_URI, values, "batch_number = ? AND account_sn"
						+ " = ? AND rec_object = ? ", new String[] { "" + batchNumber, account_sn, data.getRecObject() });
			}
		}
	}

	/**
	 * Returns the newest row with msg_status 2 across all recipients of the account. Ties on
	 * batch_number are broken by the highest id. It returns null when there is no such row or no
	 * context, resolver or cursor. The sp_msg fields are not read back.
	 */
	public static MessageEntity getLastMessage(Context context){
		ContentResolver cr;
		if (context == null) {
			return null;
		}
		else{
			cr = context.getContentResolver();
			if (cr == null) {
				return null;
			}
		}

		MessageEntity entity =null;
		String account_sn = "" + GlobalManager.getSN(context);
		String sql = "select * from hhmessage where account_sn = " + DatabaseUtils.sqlEscapeString(account_sn) + " and msg_status = 2" + " order by batch_number desc , id desc " + " limit 1";
		Cursor c = cr.query(Message.CONTENT_URI, null,sql, null, null);
		if (c == null) {
			return null;
		}

		if (c.getCount() > 0) {
			
			c.moveToFirst();

				entity = new MessageEntity();
				entity.setAccountSn(c.getString(c.getColumnIndex("account_sn")));
				entity.setSmsContent(c.getString(c.getColumnIndex("content")));
				entity.setMsgStatus(c.getInt(c.getColumnIndex("msg_status")));
				entity.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
				entity.setRecObject(c.getString(c.getColumnIndex("rec_object")));
				entity.setRecObjectName(c.getString(c.getColumnIndex("rec_object_name")));
				boolean isSend =c.getInt(c.getColumnIndex("msg_is_send")) == 0 ? true : false;
				entity.setSend(isSend);
				entity.setBatchNumber(c.getLong(c.getColumnIndex("batch_number")));
				entity.setFilePath(c.getString(c.getColumnIndex("file_path")));
				entity.setMsLength(c.getLong(c.getColumnIndex("file_length")));
				entity.setDuring(c.getInt(c.getColumnIndex("audio_during")));
				entity.setID(c.getLong(c.getColumnIndex("id")));
				entity.setSenderSN(c.getString(c.getColumnIndex("sender_sn")));
				entity.setSenderName(c.getString(c.getColumnIndex("sender_name")));
				isSend = c.getInt(c.getColumnIndex("audio_unread")) == 0 ? true : false;
				entity.setAudioUnread(isSend);
			c.close();
		}
		else{
			c.close();
		}
		return entity;
	}

	/**
	 * Physically deletes the rows for this account, recipient and batch number rather than setting
	 * isdelete. It does nothing when context or entity is null.
	 */
	public static void deleteMessage(Context context, MessageEntity entity){
		ContentResolver cr;
		if (context == null || entity == null) {
			return;
		}
		else{
			cr = context.getContentResolver();
			if (cr == null) {
				return;
			}
		}
		String account_sn = "" + GlobalManager.getSN(context);
		cr.delete(Message.CONTENT_URI, "account_sn = ?" + " AND rec_object = ? " + " AND batch_number = ? ", 
								new String[] {account_sn, entity.getRecObject(), ""+entity.getBatchNumber()});
	}
	/**
	 * Deletes every message of the account with the given recipient.
	 */
	public static void clearMessages(Context context, String recObject) {
		ContentResolver cr;
		if (context == null) {
			return;
		}
		else{
			cr = context.getContentResolver();
			if (cr == null) {
				return;
			}
		}
		String account_sn = "" + GlobalManager.getSN(context);
		cr.delete(Message.CONTENT_URI, "account_sn = ?" + " AND rec_object = ? ", new String[] {account_sn, recObject});
	}

}
