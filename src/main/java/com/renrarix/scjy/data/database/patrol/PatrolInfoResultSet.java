/*
 * Keeps patrol result rows for the current account through PatrolInfoResult.CONTENT_URI, whose
 * queries name the patrol_info_result table. Rows are inserted from a PatrolInfoEntity, listed or
 * fetched newest first by batch_number, and updated or deleted by matching account serial and
 * batch number. The account serial always comes from GlobalManager.getSN, never from the entity.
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

public class PatrolInfoResultSet {
	
	/**
	 * Synchronized on the class, and entity must be non-null. Photo tags start empty and the
	 * request count starts at 1.
	 */
	public static synchronized void insertPublishNew(Context context, PatrolInfoEntity entity) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}
		
		ContentValues values = new ContentValues();
		
		values.put(PatrolInfoResult.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PatrolInfoResult.BATCH_NUMBER, entity.getBatchNumber());
		values.put(PatrolInfoResult.NOTE, entity.getNote());
		values.put(PatrolInfoResult.PATROL_ID, entity.getPatrolPointID());
		values.put(PatrolInfoResult.PHOTO_PATHS, entity.getPhotoPaths());
	    values.put(PatrolInfoResult.REQUEST_STATE, entity.getPatrolState());
	    values.put(PatrolInfoResult.PHOTO_TAGS, "");
		values.put(PatrolInfoResult.REQUEST_COUNT, 1);
		values.put(PatrolInfoResult.REQUEST_ERR_CONTENT, entity.getErrReason());
		
		cr.insert(PatrolInfoResult.CONTENT_URI, values);
	}
	
	/**
	 * Returns null when the context or resolver is null, and an empty list when the cursor is
	 * null. Rows arrive with the highest batch_number first. Each entity gets the point id, state,
	 * batch number, note and error reason, and is flagged publishing; photo paths, tags and count
	 * are not read.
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
		
		String sql = "select * from patrol_info_result where account_sn = " + DatabaseUtils.sqlEscapeString(accountSN) 
				+ " order by batch_number desc";
		Cursor c = cr.query(PatrolInfoResult.CONTENT_URI, null, sql, null, null);
		List<PatrolInfoEntity> entities = new ArrayList<PatrolInfoEntity>();
		if (c == null) {
			return entities;
		}
		
		if (c.getCount() > 0) {
			c.moveToFirst();
			// moveToNext past the last row sets the position to getCount, which ends the loop.
			while (c.getPosition() < c.getCount()) {
				PatrolInfoEntity resultEntity = new PatrolInfoEntity();
				resultEntity.setPatrolPointID(c.getLong(c.getColumnIndex(PatrolInfoResult.PATROL_ID)));
				resultEntity.setPatrolState(c.getInt(c.getColumnIndex(PatrolInfoResult.REQUEST_STATE)));
				resultEntity.setBatchNumber(c.getLong(c.getColumnIndex(PatrolInfoResult.BATCH_NUMBER)));
				resultEntity.setNote(c.getString(c.getColumnIndex(PatrolInfoResult.NOTE)));
				resultEntity.setErrReason(c.getString(c.getColumnIndex(PatrolInfoResult.REQUEST_ERR_CONTENT)));
				resultEntity.setPublishing(true);

				entities.add(resultEntity);
				
				c.moveToNext();
			}
		}
		
		c.close();
		return entities;
	}

	/**
	 * Reads only the first row of the newest-first query. Only the point id and note are filled,
	 * so the returned entity's batch number is left unset.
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
		String sql = "select * from patrol_info_result where account_sn = " + DatabaseUtils.sqlEscapeString(accountSN) + " order by batch_number desc";
		Cursor c = cr.query(PatrolInfoResult.CONTENT_URI, null, sql, null, null);

		if (c == null) {
			return null;
		}

		if (c.getCount() > 0 && c.moveToFirst()) {
			entity = new PatrolInfoEntity();
			entity.setPatrolPointID(c.getLong(c.getColumnIndex(PatrolInfoResult.PATROL_ID)));
			entity.setNote(c.getString(c.getColumnIndex(PatrolInfoResult.NOTE)));
			entity.setPublishing(true);
			
			c.close();
		}
		else {
			c.close();
		}

		return entity;
	}

	/**
	 * Rewrites state, photo paths, tags and request count on the row with this account and the
	 * entity's batch number. The context must be non-null.
	 */
	public static void updatePatrolInfo(Context context, PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put(PatrolInfoResult.REQUEST_STATE, entity.getPatrolState());
			values.put(PatrolInfoResult.PHOTO_PATHS, entity.getPhotoPaths());
			values.put(PatrolInfoResult.PHOTO_TAGS, entity.getPhotoTags());
			values.put(PatrolInfoResult.REQUEST_COUNT, entity.getRequestCount());
			
			String account_sn = GlobalManager.getSN(context);
			cr.update(PatrolInfoResult.CONTENT_URI, values, PatrolInfoResult.ACCOUNT_SN + " = ? AND "+ PatrolInfoResult.BATCH_NUMBER + " = ? ",
					new String[] { account_sn, "" + entity.getBatchNumber() });
		}
	}
	
	/**
	 * Removes the row with this account and the entity's batch number. The context must be
	 * non-null.
	 */
	public static void deletePatrolInfo(Context context, PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			String account_sn = GlobalManager.getSN(context);
			cr.delete(PatrolInfoResult.CONTENT_URI, PatrolInfoResult.ACCOUNT_SN + " = ? AND "+ PatrolInfoResult.BATCH_NUMBER + " = ? ",
					new String[] { account_sn, "" + entity.getBatchNumber() });
		}
	}
}
