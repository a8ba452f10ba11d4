package com.renrarix.scjy.data.database.gradezone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.gradezone.GZClassEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈未读：每个班级记录已看过的最新新鲜事ID、评论ID，以及服务器返回的未读数
 */
public class GZNewSet {

	/**
	 * 班级列表刷新后，为新班级建立记录
	 */
	public synchronized static void insertGZClasses(Context context, List<GZClassEntity> classes){
		if(context == null || classes == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return;
		}
		Map<String, GZUnreadEntity> map = getGZUnreadsMap(context);
		for(GZClassEntity item : classes){
			if(!map.containsKey("" + item.getClassID())){
				ContentValues values = new ContentValues();
				values.put(GZNew.ACCOUNT_SN, GlobalManager.getSN(context));
				values.put(GZNew.CLASS_ID, item.getClassID());
				values.put(GZNew.MSG_SN, item.getMsgSN());
				values.put(GZNew.BLOG_ID, -1);
				values.put(GZNew.COMMENT_ID, -1);
				values.put(GZNew.BLOG_COUNT, 0);
				values.put(GZNew.COMMENT_COUNT, 0);
				resolver.insert(GZNew.CONTENT_URI, values);
			}
		}
	}

	public static List<GZUnreadEntity> getGZUnreads(Context context){
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from gz_new where account_sn = " + "\"" + account_sn + "\"" + " order by " + GZNew.CLASS_ID;
		Cursor cursor = resolver.query(GZNew.CONTENT_URI, null, selection, null, null);
		List<GZUnreadEntity> list = new ArrayList<GZUnreadEntity>();
		if(cursor == null){
			return list;
		}
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while (cursor.getPosition() < cursor.getCount()){
				GZUnreadEntity unread = new GZUnreadEntity();
				unread.setClassId(cursor.getLong(cursor.getColumnIndex(GZNew.CLASS_ID)));
				unread.setMsgSn(cursor.getString(cursor.getColumnIndex(GZNew.MSG_SN)));
				unread.setBlogId(cursor.getLong(cursor.getColumnIndex(GZNew.BLOG_ID)));
				unread.setCommentId(cursor.getLong(cursor.getColumnIndex(GZNew.COMMENT_ID)));
				unread.setBlogCount(cursor.getInt(cursor.getColumnIndex(GZNew.BLOG_COUNT)));
				unread.setCommentCount(cursor.getInt(cursor.getColumnIndex(GZNew.COMMENT_COUNT)));
				list.add(unread);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public static Map<String, GZUnreadEntity> getGZUnreadsMap(Context context){
		Map<String, GZUnreadEntity> map = new HashMap<String, GZUnreadEntity>();
		List<GZUnreadEntity> list = getGZUnreads(context);
		if(list != null){
			for(GZUnreadEntity item : list){
				map.put("" + item.getClassId(), item);
			}
		}
		return map;
	}

	/**
	 * 全部班级的未读新鲜事、评论总数
	 */
	public static GZUnreadEntity getTotalUnreadCount(Context context){
		GZUnreadEntity total = new GZUnreadEntity();
		List<GZUnreadEntity> list = getGZUnreads(context);
		if(list != null){
			for(GZUnreadEntity item : list){
				total.setBlogCount(total.getBlogCount() + item.getBlogCount());
				total.setCommentCount(total.getCommentCount() + item.getCommentCount());
			}
		}
		return total;
	}

	public static int getUnreadCommentCount(Context context, long classId){
		GZUnreadEntity unread = getGZUnreadsMap(context).get("" + classId);
		return unread == null ? 0 : unread.getCommentCount();
	}

	/**
	 * 服务器返回的未读数
	 */
	public static void updateGZUnreads(Context context, List<GZUnreadEntity> unreads){
		if(context == null || unreads == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){
			String sn = GlobalManager.getSN(context);
			for(GZUnreadEntity item : unreads){
				ContentValues values = new ContentValues();
				values.put(GZNew.BLOG_COUNT, item.getBlogCount());
				values.put(GZNew.COMMENT_COUNT, item.getCommentCount());
				resolver.update(GZNew.CONTENT_URI, values, GZNew.ACCOUNT_SN + " = ? and " + GZNew.CLASS_ID + " = ? ",
						new String[] {sn, "" + item.getClassId()});
			}
		}
	}

	/**
	 * 已看过班级的最新新鲜事
	 */
	public static void updateGZNewBlog(Context context, long classId, long blogId){
		if(context == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){
			ContentValues values = new ContentValues();
			values.put(GZNew.BLOG_ID, blogId);
			values.put(GZNew.BLOG_COUNT, 0);
			String sn = GlobalManager.getSN(context);
			resolver.update(GZNew.CONTENT_URI, values, GZNew.ACCOUNT_SN + " = ? and " + GZNew.CLASS_ID + " = ? ",
					new String[] {sn, "" + classId});
		}
	}
}
