/*
 * Exposes the app's local SQLite tables through an Android ContentProvider under one authority. A
 * static UriMatcher turns each path into an integer code, with a numeric-suffix item form and a
 * bare list form for each table. getType, insert, delete and update all switch on that code to
 * pick the MIME type or table. onCreate builds the single DatabaseHelper that every data method
 * asks for a database, and the framework calls it before any of them. query is the exception: it
 * ignores the URI and runs the caller's selection string as a whole SQL statement.
 */
package com.renrarix.scjy.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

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

public class DataProvider extends ContentProvider 
{
	/**
	 * Every path registered in the static block is matched under this authority, so a URI with a
	 * different authority gets the no-match code.
	 */
	public static final String AUTHORITY = "com.renrarix.scjy";
	
	/**
	 * Created once in onCreate and shared by query, insert, delete and update; each call asks it
	 * for a database instead of holding one in a field.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * Built once in the static block and only read afterwards, so all provider instances and
	 * threads share the same path table.
	 */
	private static final UriMatcher mUriMatcher;
	
	/**
	 * Each table has a pair of codes: the odd value is the single-row form with a numeric id
	 * segment, and the even value is the whole-table form. The codes run from 1 to 26 without
	 * gaps, and every switch below relies on them being distinct.
	 */
	private static final int MESSAGE_ITEM = 1;
	private static final int MESSAGE_LIST = 2;
	private static final int LAST_MESSAGE_ITEM = 3;
	private static final int LAST_MESSAGE_LIST = 4;
	private static final int COURSE_ITEM = 5;
	private static final int COURSE_LIST = 6;
	private static final int BOOK_ITEM = 7;
	private static final int BOOK_LIST = 8;
	private static final int PUBLISH_NEW_ITEM = 9;
	private static final int PUBLISH_NEW_LIST = 10;
	private static final int GZ_NEW_ITEM = 11;
	private static final int GZ_NEW_LIST = 12;
	private static final int MESSAGE_NO_REMIND_ITEM = 13;
	private static final int MESSAGE_NO_REMIND_LIST = 14;
	private static final int HH_ACCOUNT_ITEM = 15;
	private static final int HH_ACCOUNT_LIST = 16;
	private static final int PUBLISH_HW_ITEM = 17;
	private static final int PUBLISH_HW_LIST = 18;
	private static final int PUBLISH_WRONG_BOOK_ITEM = 19;
	private static final int PUBLISH_WRONG_BOOK_LIST = 20;
	private static final int PUBLISH_EXPRESS_ITEM = 21;
	private static final int PUBLISH_EXPRESS_LIST = 22;
	private static final int PATROL_INFO_ITEM = 23;
	private static final int PATROL_INFO_LIST = 24;
	private static final int PATROL_INFO_RESULT_ITEM = 25;
	private static final int PATROL_INFO_RESULT_LIST = 26;

	static 
	{
		// The constructor argument is the code for the bare authority URI; -1 is the same value
		// UriMatcher.match returns for no match, so the root URI matches nothing.
		mUriMatcher = new UriMatcher(-1);

		// The "#" wildcard accepts only a numeric segment, so "hhmessage/42" yields MESSAGE_ITEM
		// while "hhmessage/abc" yields no match. The item paths of all tables follow this pattern,
		// which is why delete and update can read the id from path segment 1.
		mUriMatcher.addURI(AUTHORITY, "hhmessage/#", MESSAGE_ITEM);
		mUriMatcher.addURI(AUTHORITY, "hhmessage", MESSAGE_LIST);

		mUriMatcher.addURI(AUTHORITY, "hhlastmessage/#", LAST_MESSAGE_ITEM);
		mUriMatcher.addURI(AUTHORITY, "hhlastmessage", LAST_MESSAGE_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "hhcourse/#", COURSE_ITEM);
		mUriMatcher.addURI(AUTHORITY, "hhcourse", COURSE_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "hhbook/#", BOOK_ITEM);
		mUriMatcher.addURI(AUTHORITY, "hhbook", BOOK_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "publishnew/#", PUBLISH_NEW_ITEM);
		mUriMatcher.addURI(AUTHORITY, "publishnew", PUBLISH_NEW_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "gznew/#", GZ_NEW_ITEM);
		mUriMatcher.addURI(AUTHORITY, "gznew", GZ_NEW_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "messagenoremind/#", MESSAGE_NO_REMIND_ITEM);
		mUriMatcher.addURI(AUTHORITY, "messagenoremind", MESSAGE_NO_REMIND_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "hhaccount/#", HH_ACCOUNT_ITEM);
		mUriMatcher.addURI(AUTHORITY, "hhaccount", HH_ACCOUNT_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "publishhw/#", PUBLISH_HW_ITEM);
		mUriMatcher.addURI(AUTHORITY, "publishhw", PUBLISH_HW_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "publishwrongbook/#", PUBLISH_WRONG_BOOK_ITEM);
		mUriMatcher.addURI(AUTHORITY, "publishwrongbook", PUBLISH_WRONG_BOOK_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "publishexpress/#", PUBLISH_EXPRESS_ITEM);
		mUriMatcher.addURI(AUTHORITY, "publishexpress", PUBLISH_EXPRESS_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "patrolinfo/#", PATROL_INFO_ITEM);
		mUriMatcher.addURI(AUTHORITY, "patrolinfo", PATROL_INFO_LIST);
		
		mUriMatcher.addURI(AUTHORITY, "patrolinforesult/#", PATROL_INFO_RESULT_ITEM);
		mUriMatcher.addURI(AUTHORITY, "patrolinforesult", PATROL_INFO_RESULT_LIST);
	}
	
	/**
	 * Only constructs the helper and reports success; opening the database is left to the first
	 * call that needs it.
	 */
	@Override
	public boolean onCreate() 
	{
		mOpenHelper = new DatabaseHelper(getContext());

		return true;
	}

	/**
	 * The "dir" form is returned for list codes and the "item" form for single-row codes,
	 * following the usual ContentResolver MIME convention. The switch has no default case, so an
	 * unmatched URI leaves str null and null is returned rather than an exception being thrown.
	 */
	@Override
	public String getType(Uri uri) 
	{
		String str = null;
		switch(mUriMatcher.match(uri))
		{
			case MESSAGE_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.hhmessage";
				break;
			case MESSAGE_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.hhmessage";
				break;
			case LAST_MESSAGE_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.hhlastmessage";
				break;
			case LAST_MESSAGE_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.hhlastmessage";
				break;
			case COURSE_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.hhcourse";
				break;
			case COURSE_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.hhcourse";
				break;
			case BOOK_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.hhbook";
				break;
			case BOOK_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.hhbook";
				break;
			case PUBLISH_NEW_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.publishnew";
				break;
			case PUBLISH_NEW_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.publishnew";
				break;
			case GZ_NEW_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.gznew";
				break;
			case GZ_NEW_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.gznew";
				break;
			case MESSAGE_NO_REMIND_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.messagenoremind";
				break;
			case MESSAGE_NO_REMIND_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.messagenoremind";
				break;
			case HH_ACCOUNT_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.hhaccount";
				break;
			case HH_ACCOUNT_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.hhaccount";
				break;
			case PUBLISH_HW_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.publishhw";
				break;
			case PUBLISH_HW_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.publishhw";
				break;
			case PUBLISH_WRONG_BOOK_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.publishwrongbook";
				break;
			case PUBLISH_WRONG_BOOK_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.publishwrongbook";
				break;
			case PUBLISH_EXPRESS_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.publishexpress";
				break;
			case PUBLISH_EXPRESS_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.publishexpress";
				break;
			case PATROL_INFO_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.patrolinfo";
				break;
			case PATROL_INFO_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.patrolinfo";
				break;
			case PATROL_INFO_RESULT_ITEM:
				str = "vnd.android.cursor.item/vnd.xxt.patrolinforesult";
				break;
			case PATROL_INFO_RESULT_LIST:
				str = "vnd.android.cursor.dir/vnd.xxt.patrolinforesult";
				break;
		}

		return str;
	}

	/**
	 * The URI, projection, selectionArgs and sortOrder parameters are not used, so every caller
	 * must build a complete SELECT statement and pass it as the selection. For example, a
	 * selection of "SELECT * FROM hhcourse" returns all course rows whatever URI was given.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		// A readable database is enough here because rawQuery only reads.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		// the selection argument carries the complete SQL statement
		Cursor c = db.rawQuery(selection, null);
		
		// The cursor is returned as is, without a notification URI being set on it, and the caller
		// owns it and must close it.
		return c;
	}

	/**
	 * The item and list codes of each table both lead to the same insert, so any id segment in an
	 * item URI is ignored and the database chooses the new row id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) 
	{
		// Every branch writes, so a writable database is opened before the URI is matched, even
		// when the URI turns out to be unknown.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Uri newUri = null;
		long rowId = 0;
		switch(mUriMatcher.match(uri))
		{
		// The table name passed to db.insert must match the one the delete and update switches use
		// for the same code, or rows written here cannot be reached by them.
		case MESSAGE_LIST:
		case MESSAGE_ITEM:
			rowId = db.insert("hhmessage", null, initialValues);
			// SQLiteDatabase.insert returns -1 when the row cannot be written. Because the test is
			// "greater than zero", a failed insert skips the return and falls through to the
			// exception at the end of the method.
			if(rowId > 0)
			{
				// The new id is appended as the last path segment of that table's content URI. For
				// example, rowId 12 produces the table URI followed by "/12", which matches the
				// item code of the same table again.
				newUri = ContentUris.withAppendedId(Message.CONTENT_URI, rowId);
				// Observers of the new row's URI are told about the insert. Passing null as the
				// observer means no observer is excluded.
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case LAST_MESSAGE_LIST:
		case LAST_MESSAGE_ITEM:
			rowId = db.insert("hhlastmessage", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(LastMessage.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case COURSE_LIST:
		case COURSE_ITEM:
			rowId = db.insert("hhcourse", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(Course.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case BOOK_LIST:
		case BOOK_ITEM:
			rowId = db.insert("hhbook", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(Book.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_NEW_LIST:
		case PUBLISH_NEW_ITEM:
			rowId = db.insert("publish_new", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(PublishNew.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case GZ_NEW_LIST:
		case GZ_NEW_ITEM:
			rowId = db.insert("gz_new", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(GZNew.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case MESSAGE_NO_REMIND_LIST:
		case MESSAGE_NO_REMIND_ITEM:
			rowId = db.insert("message_no_remind", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(MessageNoRemind.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case HH_ACCOUNT_LIST:
		case HH_ACCOUNT_ITEM:
			rowId = db.insert("hh_account", null, initialValues);
			if(rowId > 0)
			{
				// HHAccount is used here without an import, so it is resolved from this class's
				// own package.
				newUri = ContentUris.withAppendedId(HHAccount.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_HW_LIST:
		case PUBLISH_HW_ITEM:
			rowId = db.insert("publish_hw", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(PublishNewHW.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_WRONG_BOOK_LIST:
		case PUBLISH_WRONG_BOOK_ITEM:
			rowId = db.insert("publish_wrong_book", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(PublishNewWrong.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_EXPRESS_LIST:
		case PUBLISH_EXPRESS_ITEM:
			rowId = db.insert("publish_express", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(PublishExpress.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PATROL_INFO_LIST:
		case PATROL_INFO_ITEM:
			rowId = db.insert("patrol_info", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(PatrolInfo.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PATROL_INFO_RESULT_LIST:
		case PATROL_INFO_RESULT_ITEM:
			rowId = db.insert("patrol_info_result", null, initialValues);
			if(rowId > 0)
			{
				newUri = ContentUris.withAppendedId(PatrolInfoResult.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		}

		// The same SQLException covers two cases: a URI that matches no code, and a known table
		// whose insert returned -1. Callers cannot tell the two apart from the exception type.
		throw new SQLException("Failed to insert to row into " + uri);
	}

	/**
	 * Returns the number of rows removed. Unlike insert, no change notification is sent from here,
	 * and an unknown URI raises IllegalArgumentException rather than SQLException.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		// The writable database is opened before the URI is checked, so even the default branch
		// opens it.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		 int count;
		 String where = null;
		 String id = null;
		 // Item codes narrow the delete to one _id and then AND in the caller's selection. List
		 // codes pass the caller's selection through unchanged.
		 switch(mUriMatcher.match(uri))
		 {
		 case MESSAGE_ITEM:
			 // For "hhmessage/5" the path segments are ["hhmessage", "5"], so get(1) is "5". The
			 // "#" pattern guarantees the segment is numeric.
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("hhmessage", where, selectionArgs);
			 break;
		 case MESSAGE_LIST:
			 // With a null or empty selection, SQLiteDatabase.delete removes every row of the
			 // table and returns the number removed.
			 count = db.delete("hhmessage", selection, selectionArgs);
			 break;
		 case LAST_MESSAGE_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("hhlastmessage", where, selectionArgs);
			 break;
		 case LAST_MESSAGE_LIST:
			 count = db.delete("hhlastmessage", selection, selectionArgs);
			 break;
		 case COURSE_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("hhcourse", where, selectionArgs);
			 break;
		 case COURSE_LIST:
			 count = db.delete("hhcourse", selection, selectionArgs);
			 break;
		 case BOOK_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("hhbook", where, selectionArgs);
			 break;
		 case BOOK_LIST:
			 count = db.delete("hhbook", selection, selectionArgs);
			 break;
		 case PUBLISH_NEW_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("publish_new", where, selectionArgs);
			 break;
		 case PUBLISH_NEW_LIST:
			 count = db.delete("publish_new", selection, selectionArgs);
			 break;
		 case GZ_NEW_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("gz_new", where, selectionArgs);
			 break;
		 case GZ_NEW_LIST:
			 count = db.delete("gz_new", selection, selectionArgs);
			 break;
		 case MESSAGE_NO_REMIND_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("message_no_remind", where, selectionArgs);
			 break;
		 case MESSAGE_NO_REMIND_LIST:
			 count = db.delete("message_no_remind", selection, selectionArgs);
			 break;
		 case HH_ACCOUNT_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("hh_account", where, selectionArgs);
			 break;
		 case HH_ACCOUNT_LIST:
			 count = db.delete("hh_account", selection, selectionArgs);
			 break;
		 case PUBLISH_HW_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("publish_hw", where, selectionArgs);
			 break;
		 case PUBLISH_HW_LIST:
			 count = db.delete("publish_hw", selection, selectionArgs);
			 break;
		 case PUBLISH_WRONG_BOOK_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("publish_wrong_book", where, selectionArgs);
			 break;
		 case PUBLISH_WRONG_BOOK_LIST:
			 count = db.delete("publish_wrong_book", selection, selectionArgs);
			 break;
		 case PUBLISH_EXPRESS_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("publish_express", where, selectionArgs);
			 break;
		 case PUBLISH_EXPRESS_LIST:
			 count = db.delete("publish_express", selection, selectionArgs);
			 break;
		 case PATROL_INFO_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("patrol_info", where, selectionArgs);
			 break;
		 case PATROL_INFO_LIST:
			 count = db.delete("patrol_info", selection, selectionArgs);
			 break;
		 case PATROL_INFO_RESULT_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.delete("patrol_info_result", where, selectionArgs);
			 break;
		 case PATROL_INFO_RESULT_LIST:
			 count = db.delete("patrol_info_result", selection, selectionArgs);
			 break;
		 default:
			 // Reached for any URI the matcher does not know, including the bare authority URI,
			 // before any table is touched.
			 throw new IllegalArgumentException("Unknown URI " + uri);
		 }

		 // This is the count reported by SQLiteDatabase.delete; it is zero when the item id does
		 // not exist or the extra selection excludes the row.
		 return count;
	}

	/**
	 * Mirrors delete: item codes restrict the update to one row through its _id, list codes use
	 * the caller's selection as given, and the number of changed rows is returned. No change
	 * notification is sent from here.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		// Opened before the URI is matched, as in delete, so an unknown URI still opens the
		// database before the exception.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		 int count;
		 String where = null;
		 String id = null;
		 switch(mUriMatcher.match(uri))
		 {
		 case MESSAGE_ITEM:
			 // The id comes from the numeric second path segment, so "hhcourse/7" updates only the
			 // row whose _id is 7.
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("hhmessage", values, where, selectionArgs);
			 break;
		 case MESSAGE_LIST:
			 // A null selection updates every row in the table with the same values.
			 count = db.update("hhmessage", values, selection, selectionArgs);
			 break;
		 case LAST_MESSAGE_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("hhlastmessage", values, where, selectionArgs);
			 break;
		 case LAST_MESSAGE_LIST:
			 count = db.update("hhlastmessage", values, selection, selectionArgs);
			 break;
		 case COURSE_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("hhcourse", values, where, selectionArgs);
			 break;
		 case COURSE_LIST:
			 count = db.update("hhcourse", values, selection, selectionArgs);
			 break;
		 case BOOK_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("hhbook", values, where, selectionArgs);
			 break;
		 case BOOK_LIST:
			 count = db.update("hhbook", values, selection, selectionArgs);
			 break;
		 case PUBLISH_NEW_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("publish_new", values, where, selectionArgs);
			 break;
		 case PUBLISH_NEW_LIST:
			 count = db.update("publish_new", values, selection, selectionArgs);
			 break;
		 case GZ_NEW_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("gz_new", values, where, selectionArgs);
			 break;
		 case GZ_NEW_LIST:
			 count = db.update("gz_new", values, selection, selectionArgs);
			 break;
		 case MESSAGE_NO_REMIND_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("message_no_remind", values, where, selectionArgs);
			 break;
		 case MESSAGE_NO_REMIND_LIST:
			 count = db.update("message_no_remind", values, selection, selectionArgs);
			 break;
		 case HH_ACCOUNT_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("hh_account", values, where, selectionArgs);
			 break;
		 case HH_ACCOUNT_LIST:
			 count = db.update("hh_account", values, selection, selectionArgs);
			 break;
		 case PUBLISH_HW_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("publish_hw", values, where, selectionArgs);
			 break;
		 case PUBLISH_HW_LIST:
			 count = db.update("publish_hw", values, selection, selectionArgs);
			 break;
		 case PUBLISH_WRONG_BOOK_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("publish_wrong_book", values, where, selectionArgs);
			 break;
		 case PUBLISH_WRONG_BOOK_LIST:
			 count = db.update("publish_wrong_book", values, selection, selectionArgs);
			 break;
		 case PUBLISH_EXPRESS_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("publish_express", values, where, selectionArgs);
			 break;
		 case PUBLISH_EXPRESS_LIST:
			 count = db.update("publish_express", values, selection, selectionArgs);
			 break;
		 case PATROL_INFO_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("patrol_info", values, where, selectionArgs);
			 break;
		 case PATROL_INFO_LIST:
			 count = db.update("patrol_info", values, selection, selectionArgs);
			 break;
		 case PATROL_INFO_RESULT_ITEM:
			 id = uri.getPathSegments().get(1);
			 where = "_id = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			 count = db.update("patrol_info_result", values, where, selectionArgs);
			 break;
		 case PATROL_INFO_RESULT_LIST:
			 count = db.update("patrol_info_result", values, selection, selectionArgs);
			 break;
		 default:
			 // Unknown URIs fail here with IllegalArgumentException, matching delete but not
			 // insert, which throws SQLException.
			 throw new IllegalArgumentException("Unknown URI " + uri);
		 }

		 // Returns the count from SQLiteDatabase.update; zero means no row matched, which is not
		 // treated as an error.
		 return count;
	}
}
