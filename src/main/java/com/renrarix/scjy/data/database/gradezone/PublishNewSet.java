package com.renrarix.scjy.data.database.gradezone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发布的班级新鲜事
 */
public class PublishNewSet {
	
	public synchronized static void insertPublishNew(Context context, String content, int allowOpen, int allowComment, long classId, String photoPaths){
		
		if(context == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver == null){
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put(PublishNew.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PublishNew.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishNew.CLASS_ID, classId);
		values.put(PublishNew.CONTENT, content);
		values.put(PublishNew.ALLOW_OPEN, allowOpen);
		values.put(PublishNew.ALLOW_COMMENT, allowComment);
		values.put(PublishNew.PHOTO_PATHS, photoPaths);
		values.put(PublishNew.PHOTO_TAGS, "");
		values.put(PublishNew.REQUEST_COUNT, 1);
		resolver.insert(PublishNew.CONTENT_URI, values);
	}
	
	public static List<GZNewEntity> getGZNewEntitys(Context context, long classId){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_new where account_sn = " + "\"" + account_sn + "\""+ 
					" and " + PublishNew.CLASS_ID + " = " + classId + " order by " + PublishNew.BATCH_NUMBER + " desc";
		Cursor cursor = resolver.query(PublishNew.CONTENT_URI, null, selection, null, null);
		List<GZNewEntity> list = new ArrayList<GZNewEntity>();
		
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
	
	public static GZNewEntity getGZNewEntity(Context context){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_new where account_sn = " + "\"" + account_sn + "\""+ 
					 "  order by " + PublishNew.BATCH_NUMBER ;
		Cursor cursor = resolver.query(PublishNew.CONTENT_URI, null, selection, null, null);
		GZNewEntity gzNew = null;
		if(cursor == null){
			return gzNew;
		}
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			gzNew = getEntity(cursor);
		}
		cursor.close();
		return gzNew;
	}
	
	private static GZNewEntity getEntity(Cursor cursor){
		GZNewEntity gzNew = new GZNewEntity();
		gzNew.setSN(cursor.getString(cursor.getColumnIndex(PublishNew.ACCOUNT_SN)));
		gzNew.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNew.BATCH_NUMBER)));
		gzNew.setClassId(cursor.getLong(cursor.getColumnIndex(PublishNew.CLASS_ID)));
		gzNew.setContent(cursor.getString(cursor.getColumnIndex(PublishNew.CONTENT)));
		gzNew.setAllowOpen(cursor.getInt(cursor.getColumnIndex(PublishNew.ALLOW_OPEN)));
		gzNew.setAllowComment(cursor.getInt(cursor.getColumnIndex(PublishNew.ALLOW_COMMENT)));
		gzNew.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNew.PHOTO_PATHS)));
		gzNew.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNew.PHOTO_TAGS)));
		gzNew.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNew.REQUEST_COUNT)));
		gzNew.setPublishing(true);
		return gzNew;
	}
	
	public static void updateGZNew(Context context, GZNewEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver != null){
			
			ContentValues values = new ContentValues();

			values.put(PublishNew.PHOTO_PATHS, data.getPhotoPaths());
			values.put(PublishNew.PHOTO_TAGS, data.getPhotoTags());
			values.put(PublishNew.REQUEST_COUNT, data.getRequestCount());
			
			String sn = GlobalManager.getSN(context);
			String[] selectionArgs = new String [] {sn, data.getBatchNumber() + ""};
			resolver.update(PublishNew.CONTENT_URI, values, PublishNew.ACCOUNT_SN + " = ? and " + PublishNew.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
	
	public static void deleteGZNew(Context context, GZNewEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){
			String sn = GlobalManager.getSN(context);
			String[] selectionArgs = new String [] {sn, data.getBatchNumber() + ""};
			resolver.delete(PublishNew.CONTENT_URI, PublishNew.ACCOUNT_SN + " = ? and " + PublishNew.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
}
