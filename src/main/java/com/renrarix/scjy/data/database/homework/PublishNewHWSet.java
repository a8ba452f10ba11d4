package com.renrarix.scjy.data.database.homework;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.homework.HomeworkEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发布的作业
 */
public class PublishNewHWSet {
	
	public synchronized static void insertPublishNew(Context context, String content, String classIds, long courseId, String photoPaths){
		
		if(context == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver == null){
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put(PublishNewHW.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PublishNewHW.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishNewHW.CLASS_ID, classIds);
		values.put(PublishNewHW.COURSE_ID, courseId);
		values.put(PublishNewHW.CONTENT, content);
		values.put(PublishNewHW.PHOTO_PATHS, photoPaths);
		values.put(PublishNewHW.PHOTO_TAGS, "");
		values.put(PublishNewHW.REQUEST_COUNT, 1);
		resolver.insert(PublishNewHW.CONTENT_URI, values);
	}
	
	public static List<HomeworkEntity> getHomeworkEntitys(Context context){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_hw where account_sn = " + "\"" + account_sn + "\""+ 
					" order by " + PublishNewHW.BATCH_NUMBER + " desc";
		Cursor cursor = resolver.query(PublishNewHW.CONTENT_URI, null, selection, null, null);
		List<HomeworkEntity> list = new ArrayList<HomeworkEntity>();
		
		if(cursor == null){
			return list;
		}
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while (cursor.getPosition() < cursor.getCount()){
				list.add(getEntity(cursor));
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return list;
	}
	
	public static HomeworkEntity getHomeworkEntity(Context context){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_hw where account_sn = " + "\"" + account_sn + "\""+ 
					 "  order by " + PublishNewHW.BATCH_NUMBER ;
		Cursor cursor = resolver.query(PublishNewHW.CONTENT_URI, null, selection, null, null);
		HomeworkEntity homework = null;
		if(cursor == null){
			return homework;
		}
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			homework = getEntity(cursor);
		}
		cursor.close();
		return homework;
	}
	
	private static HomeworkEntity getEntity(Cursor cursor){
		HomeworkEntity homework = new HomeworkEntity();
		homework.setSN(cursor.getString(cursor.getColumnIndex(PublishNewHW.ACCOUNT_SN)));
		homework.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewHW.BATCH_NUMBER)));
		homework.setClassId(cursor.getString(cursor.getColumnIndex(PublishNewHW.CLASS_ID)));
		homework.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewHW.COURSE_ID)));
		homework.setContent(cursor.getString(cursor.getColumnIndex(PublishNewHW.CONTENT)));
		homework.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewHW.PHOTO_PATHS)));
		homework.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewHW.PHOTO_TAGS)));
		homework.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewHW.REQUEST_COUNT)));
		homework.setPublishing(true);
		return homework;
	}
	
	public static void updateHWNew(Context context, HomeworkEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver != null){
			
			ContentValues values = new ContentValues();

			values.put(PublishNewHW.PHOTO_PATHS, data.getPhotoPaths());
			values.put(PublishNewHW.PHOTO_TAGS, data.getPhotoTags());
			values.put(PublishNewHW.REQUEST_COUNT, data.getRequestCount());
			
			String sn = GlobalManager.getSN(context);
			String[] selectionArgs = new String [] {sn, data.getBatchNumber() + ""};
			resolver.update(PublishNewHW.CONTENT_URI, values, PublishNewHW.ACCOUNT_SN + " = ? and " + PublishNewHW.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
	
	public static void deleteHWNew(Context context, HomeworkEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){
			String sn = GlobalManager.getSN(context);
			String[] selectionArgs = new String [] {sn, data.getBatchNumber() + ""};
			resolver.delete(PublishNewHW.CONTENT_URI, PublishNewHW.ACCOUNT_SN + " = ? and " + PublishNewHW.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
}
