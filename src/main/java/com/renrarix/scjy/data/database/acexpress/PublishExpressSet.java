package com.renrarix.scjy.data.database.acexpress;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.manager.GlobalManager;

/**
 * 待发布的邮件/快递登记
 */
public class PublishExpressSet {
	
	public synchronized static void insertPublishNew(Context context, String personSNs, String photoPaths){
		
		if(context == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver == null){
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put(PublishExpress.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PublishExpress.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishExpress.PERSON_SN, personSNs);
		values.put(PublishExpress.PHOTO_PATHS, photoPaths);
		values.put(PublishExpress.PHOTO_TAGS, "");
		values.put(PublishExpress.REQUEST_COUNT, 1);
		resolver.insert(PublishExpress.CONTENT_URI, values);
	}
	
	public static ExpressEntity getExpressEntity(Context context){
		
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from publish_express where account_sn = " + "\"" + account_sn + "\""+ 
					 "  order by " + PublishExpress.BATCH_NUMBER ;
		Cursor cursor = resolver.query(PublishExpress.CONTENT_URI, null, selection, null, null);
		ExpressEntity express = null;
		if(cursor == null){
			return express;
		}
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			express = new ExpressEntity();
			express.setStaffSN(cursor.getString(cursor.getColumnIndex(PublishExpress.ACCOUNT_SN)));
			express.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishExpress.BATCH_NUMBER)));
			express.setPersonSN(cursor.getString(cursor.getColumnIndex(PublishExpress.PERSON_SN)));
			express.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishExpress.PHOTO_PATHS)));
			express.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishExpress.PHOTO_TAGS)));
			express.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishExpress.REQUEST_COUNT)));
		}
		cursor.close();
		return express;
	}
	
	public static void updateExpressNew(Context context, ExpressEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver != null){
			
			ContentValues values = new ContentValues();

			values.put(PublishExpress.PHOTO_PATHS, data.getPhotoPaths());
			values.put(PublishExpress.PHOTO_TAGS, data.getPhotoTags());
			values.put(PublishExpress.REQUEST_COUNT, data.getRequestCount());
			
			String sn = GlobalManager.getSN(context);
			String[] selectionArgs = new String [] {sn, data.getBatchNumber() + ""};
			resolver.update(PublishExpress.CONTENT_URI, values, PublishExpress.ACCOUNT_SN + " = ? and " + PublishExpress.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
	
	public static void deleteExpressNew(Context context, ExpressEntity data){
		
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){
			String sn = GlobalManager.getSN(context);
			String[] selectionArgs = new String [] {sn, data.getBatchNumber() + ""};
			resolver.delete(PublishExpress.CONTENT_URI, PublishExpress.ACCOUNT_SN + " = ? and " + PublishExpress.BATCH_NUMBER + " = ? ", selectionArgs);
		}
	}
}
