/*
 * Stores and reads hhbook rows through the content resolver, each row tying an account SN and a
 * book id to a total page count. insertBook writes the SN held by the entity, while getBookEntitys
 * and updateBook match on the SN that GlobalManager gives for the current account, so a stored row
 * is found again only when the two agree.
 */
package com.renrarix.scjy.data.database.ssl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.ssl.BookEntity;
import com.renrarix.scjy.manager.GlobalManager;

public class BookSet {
	
	/**
	 * Does nothing when the context, entity or resolver is null; as a synchronized static method
	 * it locks on BookSet.class.
	 */
	public synchronized static void insertBook(Context context,BookEntity data){
		if(context == null || data == null){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Book.ACCOUNT_SN,data.getAccountSn());		
		values.put(Book.BOOK_ID,data.getBookId());
		values.put(Book.TOTAL_PAGE,data.getTotalPage());
		resolver.insert(Book.CONTENT_URI,values);
	}
	
	/**
	 * Gives null for a missing context or resolver, a null cursor, or no matching row; otherwise
	 * it copies only the first row, and it closes the cursor on both paths.
	 */
	public static BookEntity getBookEntitys(Context context,long bookId){
		if(context == null){
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if(resolver == null){
			return null;
		}
		// Concatenating with "" turns the SN into text, so a null reference would become the word
		// null inside the quoted selection.
		String account_sn = GlobalManager.getSN(context) + "" ;
		String selection = "select * from hhbook where account_sn = " 
				+ "\"" + account_sn + "\"" +  " and " + Book.BOOK_ID +" = " + bookId ;
		Cursor cursor = resolver.query(Book.CONTENT_URI,null,selection,null,null);
		BookEntity book = null;
		if(cursor == null){
			return book;
		}
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			book = new BookEntity();
				book.setAccountSn(cursor.getString(cursor.getColumnIndex(Book.ACCOUNT_SN)));
				book.setBookId(cursor.getLong(cursor.getColumnIndex(Book.BOOK_ID)));
				book.setTotalPage(cursor.getInt(cursor.getColumnIndex(Book.TOTAL_PAGE)));
			cursor.close();
		}else{
			cursor.close();
		}
		return book;
	}
	
	/**
	 * Sets only total_page on the row matching the current SN and the entity's book id, which is
	 * passed as text, e.g. id 42 becomes "42".
	 */
	public static void updateBook(Context context,BookEntity data){

		ContentResolver resolver = context.getContentResolver();
		if(resolver != null){
			ContentValues values = new ContentValues();
			values.put(Book.TOTAL_PAGE, data.getTotalPage());
			if(values.size() > 0){
				String sn = GlobalManager.getSN(context);
				String[] selectionArgs =new String[] {sn,data.getBookId()+""};
				resolver.update(Book.CONTENT_URI, values, Book.ACCOUNT_SN + " = ? and " + Book.BOOK_ID + " = ?", selectionArgs);
			}
		}
	}
}
