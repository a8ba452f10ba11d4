package com.renrarix.scjy.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrarix.scjy.data.database.acexpress.PublishExpress;
import com.renrarix.scjy.data.database.gradezone.GZNew;
import com.renrarix.scjy.data.database.gradezone.PublishNew;
import com.renrarix.scjy.data.database.homework.PublishNewHW;
import com.renrarix.scjy.data.database.message.LastMessage;
import com.renrarix.scjy.data.database.message.Message;
import com.renrarix.scjy.data.database.message.MessageNoRemind;
import com.renrarix.scjy.data.database.patrol.PatrolInfo;
import com.renrarix.scjy.data.database.patrol.PatrolInfoResult;
import com.renrarix.scjy.data.database.ssl.Book;
import com.renrarix.scjy.data.database.ssl.Course;
import com.renrarix.scjy.data.database.wrongbook.PublishNewWrong;

/**
 * 数据库：DataProvider 提供的全部表
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "scjy.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = { "hhmessage", "hhlastmessage", "hhcourse", "hhbook", "publish_new", "gz_new",
			"message_no_remind", "hh_account", "publish_hw", "publish_wrong_book", "publish_express", "patrol_info",
			"patrol_info_result" };

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE hhmessage (" + Message._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Message.ACCOUNT_SN + " TEXT, " + Message.BATCH_NUMBER + " INTEGER, " + Message.CONTENT + " TEXT, "
				+ Message.REC_OBJECT + " TEXT, " + Message.REC_OBJECT_NAME + " TEXT, " + Message.MSG_TYPE + " INTEGER, "
				+ Message.MSG_IS_SEND + " INTEGER, " + Message.MSG_STATUS + " INTEGER, " + Message.FILE_LENGTH + " INTEGER, "
				+ Message.FILE_PATH + " TEXT, " + Message.AUDIO_DURING + " INTEGER, " + Message.SENDER_SN + " TEXT, "
				+ Message.SENDER_NAME + " TEXT, " + Message.MSG_ID + " INTEGER, " + Message.ISDELETE + " INTEGER, "
				+ Message.AUDIO_UNREAD + " INTEGER, " + Message.SP_MSG_ID + " INTEGER, " + Message.SP_MSG + " TEXT)");

		db.execSQL("CREATE TABLE hhlastmessage (" + LastMessage._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LastMessage.ACCOUNT_SN + " TEXT, " + LastMessage.BATCH_NUMBER + " INTEGER, " + LastMessage.CONTENT + " TEXT, "
				+ LastMessage.REC_OBJECT + " TEXT, " + LastMessage.REC_OBJECT_NAME + " TEXT, " + LastMessage.MSG_TYPE + " INTEGER, "
				+ LastMessage.MSG_IS_SEND + " INTEGER, " + LastMessage.MSG_STATUS + " INTEGER, " + LastMessage.SENDER_SN + " TEXT, "
				+ LastMessage.SENDER_NAME + " TEXT, " + LastMessage.MSG_ID + " INTEGER, " + LastMessage.MSG_COUNT
				+ " INTEGER DEFAULT 0)");

		db.execSQL("CREATE TABLE hhcourse (" + Course._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Course.ACCOUNT_SN
				+ " TEXT, " + Course.COURSE_ID + " INTEGER, " + Course.COURSE_NAME + " TEXT, " + Course.DATA_SOURCE
				+ " INTEGER)");

		db.execSQL("CREATE TABLE hhbook (" + Book._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Book.ACCOUNT_SN + " TEXT, "
				+ Book.BOOK_ID + " INTEGER, " + Book.TOTAL_PAGE + " INTEGER)");

		db.execSQL("CREATE TABLE publish_new (" + PublishNew._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PublishNew.ACCOUNT_SN + " TEXT, " + PublishNew.BATCH_NUMBER + " INTEGER, " + PublishNew.CLASS_ID
				+ " INTEGER, " + PublishNew.CONTENT + " TEXT, " + PublishNew.ALLOW_OPEN + " INTEGER, "
				+ PublishNew.ALLOW_COMMENT + " INTEGER, " + PublishNew.PHOTO_PATHS + " TEXT, " + PublishNew.PHOTO_TAGS
				+ " TEXT, " + PublishNew.REQUEST_COUNT + " INTEGER)");

		db.execSQL("CREATE TABLE gz_new (" + GZNew._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + GZNew.ACCOUNT_SN
				+ " TEXT, " + GZNew.CLASS_ID + " INTEGER, " + GZNew.MSG_SN + " TEXT, " + GZNew.BLOG_ID + " INTEGER, "
				+ GZNew.COMMENT_ID + " INTEGER, " + GZNew.BLOG_COUNT + " INTEGER DEFAULT 0, " + GZNew.COMMENT_COUNT
				+ " INTEGER DEFAULT 0)");

		db.execSQL("CREATE TABLE message_no_remind (" + MessageNoRemind._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MessageNoRemind.ACCOUNT_SN + " TEXT, " + MessageNoRemind.REC_OBJECT + " TEXT)");

		db.execSQL("CREATE TABLE hh_account (" + HHAccount._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HHAccount.SCHOOL_CODE + " TEXT, " + HHAccount.ACCOUNT_NAME + " TEXT, " + HHAccount.ACCOUNT_PASSWORD
				+ " TEXT, " + HHAccount.SN + " TEXT, " + HHAccount.CUR_ACCOUNT + " INTEGER DEFAULT 0, "
				+ HHAccount.LOGIN_TIME + " INTEGER)");

		db.execSQL("CREATE TABLE publish_hw (" + PublishNewHW._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PublishNewHW.ACCOUNT_SN + " TEXT, " + PublishNewHW.BATCH_NUMBER + " INTEGER, " + PublishNewHW.CLASS_ID
				+ " TEXT, " + PublishNewHW.COURSE_ID + " INTEGER, " + PublishNewHW.CONTENT + " TEXT, "
				+ PublishNewHW.PHOTO_PATHS + " TEXT, " + PublishNewHW.PHOTO_TAGS + " TEXT, " + PublishNewHW.REQUEST_COUNT
				+ " INTEGER)");

		db.execSQL("CREATE TABLE publish_wrong_book (" + PublishNewWrong._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PublishNewWrong.ACCOUNT_SN + " TEXT, " + PublishNewWrong.BATCH_NUMBER + " INTEGER, "
				+ PublishNewWrong.COURSE_ID + " INTEGER, " + PublishNewWrong.CONTENT + " TEXT, " + PublishNewWrong.PHOTO_PATHS
				+ " TEXT, " + PublishNewWrong.PHOTO_TAGS + " TEXT, " + PublishNewWrong.REQUEST_COUNT + " INTEGER)");

		db.execSQL("CREATE TABLE publish_express (" + PublishExpress._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PublishExpress.ACCOUNT_SN + " TEXT, " + PublishExpress.BATCH_NUMBER + " INTEGER, "
				+ PublishExpress.PERSON_SN + " TEXT, " + PublishExpress.PHOTO_PATHS + " TEXT, " + PublishExpress.PHOTO_TAGS
				+ " TEXT, " + PublishExpress.REQUEST_COUNT + " INTEGER)");

		db.execSQL("CREATE TABLE patrol_info (" + PatrolInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PatrolInfo.ACCOUNT_SN + " TEXT, " + PatrolInfo.BATCH_NUMBER + " INTEGER, " + PatrolInfo.PATROL_ID
				+ " INTEGER, " + PatrolInfo.NOTE + " TEXT, " + PatrolInfo.PHOTO_PATHS + " TEXT, " + PatrolInfo.PHOTO_TAGS
				+ " TEXT, " + PatrolInfo.REQUEST_STATE + " INTEGER, " + PatrolInfo.REQUEST_COUNT + " INTEGER)");

		db.execSQL("CREATE TABLE patrol_info_result (" + PatrolInfoResult._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PatrolInfoResult.ACCOUNT_SN + " TEXT, " + PatrolInfoResult.BATCH_NUMBER + " INTEGER, "
				+ PatrolInfoResult.PATROL_ID + " INTEGER, " + PatrolInfoResult.NOTE + " TEXT, " + PatrolInfoResult.PHOTO_PATHS
				+ " TEXT, " + PatrolInfoResult.PHOTO_TAGS + " TEXT, " + PatrolInfoResult.REQUEST_STATE + " INTEGER, "
				+ PatrolInfoResult.REQUEST_ERR_CONTENT + " TEXT, " + PatrolInfoResult.REQUEST_COUNT + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (String table : TABLES)
		{
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}

		onCreate(db);
	}
}
