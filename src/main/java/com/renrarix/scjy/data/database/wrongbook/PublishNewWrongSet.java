/*
 * Keeps a local queue of wrong-book entries waiting to be published, one row per entry keyed by
 * account SN and a millisecond batch number. insertPublishNew creates a row. getWrongBookEntitys
 * lists a course's rows newest first, and getWrongBookEntity picks the oldest one. updateWrongNew
 * and deleteWrongNew find a row again by the current SN and that batch number, and every entity
 * read back is flagged as publishing.
 */
package com.renrarix.scjy.data.database.wrongbook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class PublishNewWrongSet {
	
	/**
	 * Returns without writing when the context or resolver is null; it locks on
	 * PublishNewWrongSet.class.
	 */
	public synchronized static void insertPublishNew(Context context,String content,long courseId,String photoPaths){
		
		if(context == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver == null){
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put(PublishNewWrong.ACCOUNT_SN,GlobalManager.getSN(context));
		// The insert time in milliseconds becomes the row's batch number, the only value besides
		// the SN that update and delete match on, so two inserts within the same millisecond share
		// a key.
		values.put(PublishNewWrong.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishNewWrong.COURSE_ID,courseId);
		values.put(PublishNewWrong.CONTENT,content);
		values.put(PublishNewWrong.PHOTO_PATHS,photoPaths);
		// New rows start with no photo tags and a request count of 1; updateWrongNew later
		// rewrites both.
		values.put(PublishNewWrong.PHOTO_TAGS, "");
		values.put(PublishNewWrong.REQUEST_COUNT, 1);
		resolver.insert(PublishNewWrong.CONTENT_URI,values);
				
	}
	
	/**
	 * Returns null for a missing context or resolver and an empty list for a null cursor or no
	 * rows; rows come sorted by batch number descending, so the newest entry is first.
	 */
	public static List<WrongBookEntity> getWrongBookEntitys(Context context,long class_Id){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_wrong_book where account_sn = " + "\"" + account_sn + "\""+ 
					" and " + PublishNewWrong.COURSE_ID + " = " + class_Id + " order by " + PublishNewWrong.BATCH_NUMBER + " desc";
		Cursor cursor = resolver.query(PublishNewWrong.CONTENT_URI,null,selection,null,null);
		List<WrongBookEntity> list = new ArrayList<WrongBookEntity>();
		
		if(cursor == null){
			return list;
		}
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			// Loops until moveToNext moves past the last row, where the position equals the count.
			while (cursor.getPosition() < cursor.getCount()){
				WrongBookEntity wrong = new WrongBookEntity();
				wrong.setSN(cursor.getString(cursor.getColumnIndex(PublishNewWrong.ACCOUNT_SN)));
				wrong.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.BATCH_NUMBER)));
				wrong.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.COURSE_ID)));
				wrong.setContent(cursor.getString(cursor.getColumnIndex(PublishNewWrong.CONTENT)));
				wrong.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_PATHS)));
				wrong.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewWrong.REQUEST_COUNT)));
				wrong.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_TAGS)));
				wrong.setPublishing(true);
				list.add(wrong);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return list;
	}
	
	/**
	 * Sorts the current account's rows by batch number ascending and copies only the first, so it
	 * returns the oldest pending entry across all courses, or null if there is none.
	 */
	public static WrongBookEntity getWrongBookEntity(Context context){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_wrong_book where account_sn = " + "\"" + account_sn + "\""+ 
					 "  order by " + PublishNewWrong.BATCH_NUMBER ;
		Cursor cursor = resolver.query(PublishNewWrong.CONTENT_URI,null,selection,null,null);
		WrongBookEntity wrong = null;
		if(cursor == null){
			return wrong;
		}
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			wrong = new WrongBookEntity();
				wrong.setSN(cursor.getString(cursor.getColumnIndex(PublishNewWrong.ACCOUNT_SN)));
				wrong.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.BATCH_NUMBER)));
				wrong.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.COURSE_ID)));
				wrong.setContent(cursor.getString(cursor.getColumnIndex(PublishNewWrong.CONTENT)));
				wrong.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_PATHS)));
				wrong.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewWrong.REQUEST_COUNT)));
				wrong.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_TAGS)));
				wrong.setPublishing(true);
			cursor.close();
		}else{
			cursor.close();
		}
		return wrong;
	}
	
	/**
	 * Rewrites photo paths, tags and request count on the row matching the current SN and the
	 * entity's batch number; the context and entity must be non-null.
	 */
	public static void updateWrongNew(Context context,WrongBookEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver != null){
			
			ContentValues values = new ContentValues();

			values.put(PublishNewWrong.PHOTO_PATHS, data.getPhotoPaths());
			values.put(PublishNewWrong.PHOTO_TAGS, data.getPhotoTags());
			values.put(PublishNewWrong.REQUEST_COUNT, data.getRequestCount());
			
				String sn = GlobalManager.getSN(context);
				String[] selectionArgs =new String [] {sn,data.getBatchNumber()+""};
				resolver.update(PublishNewWrong.CONTENT_URI, values, PublishNewWrong.ACCOUNT_SN + " = ? and " + PublishNewWrong.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
	
	/**
	 * Removes the row with the current SN and the entity's batch number, which is passed as text;
	 * for example, 1500 becomes "1500".
	 */
	public static void deleteWrongNew(Context context,WrongBookEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){

				String sn = GlobalManager.getSN(context);
				String[] selectionArgs =new String [] {sn,data.getBatchNumber()+""};
				resolver.delete(PublishNewWrong.CONTENT_URI,PublishNewWrong.ACCOUNT_SN + " = ? and " + PublishNewWrong.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
}
