/*
 * Keeps a per-account list of courses in the hhcourse provider table, split by an integer data
 * source. Callers insert courses one at a time, read back all courses for the current SN and a
 * data source, or delete that whole set with clearCourses. Reads and deletes use GlobalManager's
 * SN, while inserts use the SN stored in each entity.
 */
package com.renrarix.scjy.data.database.ssl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.ssl.CourseEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class CourseSet {
	
	/**
	 * Requires a non-null context and entity; it locks on CourseSet.class, so concurrent inserts
	 * run one after another.
	 */
	public synchronized static void insertCourse(Context context,CourseEntity data){
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Course.ACCOUNT_SN,data.getAccountSn());
		values.put(Course.COURSE_ID,data.getCourseID());
		values.put(Course.COURSE_NAME,data.getCourseName());
		values.put(Course.DATA_SOURCE,data.getDataSourse());
		resolver.insert(Course.CONTENT_URI,values);
	}
	
	/**
	 * Returns null only when the context or resolver is null; a null cursor or no matching rows
	 * gives an empty list.
	 */
	public static List<CourseEntity> getCourseEntitys(Context context,int dataSource){
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from hhcourse where account_sn = " 
				+ "\"" + account_sn + "\"" +  " and " + Course.DATA_SOURCE + " = " + dataSource ;
		Cursor cursor = resolver.query(Course.CONTENT_URI,null,selection,null,null);
		List<CourseEntity> list = new ArrayList<CourseEntity>();
		if(cursor == null){
			return list;
		}
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			// Walks rows until moveToNext pushes the position past the last row, where position
			// equals the count: with 3 rows it reads positions 0, 1 and 2.
			while (cursor.getPosition() < cursor.getCount()){
				CourseEntity course = new CourseEntity();
					course.setAccountSn(cursor.getString(cursor.getColumnIndex(Course.ACCOUNT_SN)));
					course.setCourseID(cursor.getLong(cursor.getColumnIndex(Course.COURSE_ID)));
					course.setCourseName(cursor.getString(cursor.getColumnIndex(Course.COURSE_NAME)));
					course.setDataSourse(cursor.getInt(cursor.getColumnIndex(Course.DATA_SOURCE)));
					list.add(course);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Deletes every row for the current SN and the given source; for example, data source 2
	 * becomes the argument "2".
	 */
	public static void clearCourses(Context context,int dataSource){
		if(context == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String[] selectionArgs = new String[]{account_sn,dataSource+""};
		resolver.delete(Course.CONTENT_URI,Course.ACCOUNT_SN + " = ? and " + Course.DATA_SOURCE + " = ? ", selectionArgs);
	}
}
