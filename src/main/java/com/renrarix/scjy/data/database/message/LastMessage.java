/*
 * Column names and content URIs for the recent-conversation table that LastMessageSet reads and
 * writes, one row per account and rec_object pair. It extends BaseColumns, so _ID and _COUNT are
 * inherited alongside these columns.
 */
package com.renrarix.scjy.data.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

public interface LastMessage extends BaseColumns {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhlastmessage";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhlastmessage";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/hhlastmessage");
    
    public static final String ACCOUNT_SN = "account_sn";
    public static final String BATCH_NUMBER = "batch_number";
    public static final String CONTENT = "content";
    public static final String REC_OBJECT = "rec_object";
    public static final String REC_OBJECT_NAME = "rec_object_name";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_IS_SEND = "msg_is_send";
    public static final String MSG_STATUS = "msg_status";
    public static final String SENDER_SN = "sender_sn";
    public static final String SENDER_NAME = "sender_name";
    /**
     * The message's own id is stored under the column "id", separate from the inherited _ID row
     * key.
     */
    public static final String MSG_ID = "id";
    public static final String MSG_COUNT = "msg_count";
}
