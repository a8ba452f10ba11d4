/*
 * Column names and URIs for the do-not-disturb list: each row pairs an account serial number with
 * one rec_object whose messages are muted.
 */
package com.renrarix.scjy.data.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MessageNoRemind extends BaseColumns {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.messagenoremind";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.messagenoremind";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/messagenoremind");
    
    public static final String ACCOUNT_SN = "account_sn";
    public static final String REC_OBJECT = "rec_object";
}
