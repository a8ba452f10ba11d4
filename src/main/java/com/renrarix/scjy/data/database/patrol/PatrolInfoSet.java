/*
 * Keeps pending patrol submissions for the current account through PatrolInfo.CONTENT_URI, whose
 * queries name the patrol_info table. insertPublishNew records a new row, the two readers return
 * all rows or just the newest by batch_number, and update and delete match on account serial plus
 * batch number. The batch number therefore acts as the row's key within an account. The account
 * serial always comes from GlobalManager.getSN.
 */
package com.renrarix.scjy.data.database.patrol;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class PatrolInfoSet {
	/**
	 * Synchronized on the class. The row starts with empty photo tags and a request count of 1,
	 * and request_state is not set here. It does nothing when the context or resolver is null.
	 */
	public static synchronized void insertPublishNew(Context context, long patrolTaskID, long batchNumber, String note, String photoPaths) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}
		
		ContentValues values = new ContentValues();
		
		values.put(PatrolInfo.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PatrolInfo.BATCH_NUMBER, batchNumber);
		values.put(PatrolInfo.NOTE, note);
		values.put(PatrolInfo.PATROL_ID, patrolTaskID);
		values.put(PatrolInfo.PHOTO_PATHS, photoPaths);
	    values.put(PatrolInfo.PHOTO_TAGS, "");
		values.put(PatrolInfo.REQUEST_COUNT, 1);
		
		cr.insert(PatrolInfo.CONTENT_URI, values);
	}
	
	/**
	 * Returns null when the context or resolver is null, and an empty list when the cursor is
	 * null. Rows come highest batch_number first. Each entity carries point id, note, batch
	 * number, photo paths, tags and request count, and is flagged publishing; the stored request
	 * state is not read back.
	 */
	public static List<PatrolInfoEntity> getPatrolInfoEntitys(Context context) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}

		String accountSN = "" + GlobalManager.getSN(context);
		
		String sql = "select * from patrol_info where account_sn = " + DatabaseUtils.sqlEscapeString(accountSN) 
				+ " order by batch_number desc";
		Cursor c = cr.query(PatrolInfo.CONTENT_URI, null, sql, null, null);
		List<PatrolInfoEntity> entities = new ArrayList<PatrolInfoEntity>();
		if (c == null) {
			return entities;
		}
		
		if (c.getCount() > 0) {
			c.moveToFirst();
			// moveToNext past the last row leaves the position equal to getCount, ending the loop.
			// For example, with 3 rows the loop runs for positions 0, 1 and 2.
			while (c.getPosition() < c.getCount()) {
				PatrolInfoEntity resultEntity = new PatrolInfoEntity();
				resultEntity.setPatrolPointID(c.getLong(c.getColumnIndex(PatrolInfo.PATROL_ID)));
				resultEntity.setNote(c.getString(c.getColumnIndex(PatrolInfo.NOTE)));
				resultEntity.setBatchNumber(c.getLong(c.getColumnIndex(PatrolInfo.BATCH_NUMBER)));
				String paths = c.getString(c.getColumnIndex(PatrolInfo.PHOTO_PATHS));
				resultEntity.setPhotoPaths(paths);
				resultEntity.setPhotoTags(c.getString(c.getColumnIndex(PatrolInfo.PHOTO_TAGS)));
				resultEntity.setRequestCount(c.getInt(c.getColumnIndex(PatrolInfo.REQUEST_COUNT)));
				resultEntity.setPublishing(true);
				entities.add(resultEntity);
				
				c.moveToNext();
			}
		}
		
		c.close();
		return entities;
	}

	/**
	 * Runs the same newest-first query as getPatrolInfoEntitys but maps only the first row. It
	 * returns null when there are no rows or no context, resolver or cursor. Unlike the result
	 * table's version, it fills in the batch number, so the entity can be passed straight to
	 * updatePatrolInfo or deletePatrolInfo.
	 */
	public static PatrolInfoEntity getPatrolInfoEntity(Context context) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		PatrolInfoEntity entity = null;
		String accountSN = "" + GlobalManager.getSN(context);
		String sql = "select * from patrol_info where account_sn = " + DatabaseUtils.sqlEscapeString(accountSN) + " order by batch_number desc";
		Cursor c = cr.query(PatrolInfo.CONTENT_URI, null, sql, null, null);

		if (c == null) {
			return null;
		}

		if (c.getCount() > 0 && c.moveToFirst()) {
			entity = new PatrolInfoEntity();
			entity.setPatrolPointID(c.getLong(c.getColumnIndex(PatrolInfo.PATROL_ID)));
			entity.setBatchNumber(c.getLong(c.getColumnIndex(PatrolInfo.BATCH_NUMBER)));
			entity.setNote(c.getString(c.getColumnIndex(PatrolInfo.NOTE)));
			String paths = c.getString(c.getColumnIndex(PatrolInfo.PHOTO_PATHS));
			entity.setPhotoPaths(paths);
			entity.setPhotoTags(c.getString(c.getColumnIndex(PatrolInfo.PHOTO_TAGS)));
			entity.setRequestCount(c.getInt(c.getColumnIndex(PatrolInfo.REQUEST_COUNT)));
			entity.setPublishing(true);
			
			c.close();
		}
		else {
			c.close();
		}

		return entity;
	}

	/**
	 * Rewrites request state, photo paths, tags and count on the row with this account and the
	 * entity's batch number. If no row matches, nothing changes. The context must be non-null.
	 */
	public static void updatePatrolInfo(Context context, PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put(PatrolInfo.REQUEST_STATE, entity.getPatrolState());
			values.put(PatrolInfo.PHOTO_PATHS, entity.getPhotoPaths());
			values.put(PatrolInfo.PHOTO_TAGS, entity.getPhotoTags());
			values.put(PatrolInfo.REQUEST_COUNT, entity.getRequestCount());
			
			String account_sn = GlobalManager.getSN(context);
			cr.update(PatrolInfo.CONTENT_URI, values, PatrolInfo.ACCOUNT_SN + " = ? AND "+ PatrolInfo.BATCH_NUMBER + " = ? ",
					new String[] { account_sn, "" + entity.getBatchNumber() });
		}
	}
	
	/**
	 * Deletes the row keyed by this account and the entity's batch number. The context must be
	 * non-null.
	 */
	public static void deletePatrolInfo(Context context, PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			String account_sn = GlobalManager.getSN(context);
			cr.delete(PatrolInfo.CONTENT_URI, PatrolInfo.ACCOUNT_SN + " = ? AND "+ PatrolInfo.BATCH_NUMBER + " = ? ",
					new String[] { account_sn, "" + entity.getBatchNumber() });
		}
	}
}
