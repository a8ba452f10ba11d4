/*
 * Column names and content URIs for the per-message table hhmessage. Beyond the columns it shares
 * with the conversation summary, it adds file length and path, audio duration, an isdelete flag,
 * audio_unread, sp_msg_id and sp_msg.
 */
package com.renrarix.scjy.data.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Message extends BaseColumns {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhmessage";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhmessage";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/hhmessage");
    
    public static final String ACCOUNT_SN = "account_sn";
    public static final String BATCH_NUMBER = "batch_number";
    public static final String CONTENT = "content";
    public static final String REC_OBJECT = "rec_object";
    public static final String REC_OBJECT_NAME = "rec_object_name";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_IS_SEND = "msg_is_send";
    public static final String MSG_STATUS = "msg_status";
    public static final String FILE_LENGTH = "file_length";
    public static final String FILE_PATH = "file_path";
    public static final String AUDIO_DURING = "audio_during";
    public static final String SENDER_SN = "sender_sn";
    public static final String SENDER_NAME = "sender_name";
    /**
     * The message id is stored in the column "id", apart from the inherited _ID.
     */
    public static final String MSG_ID = "id";
    public static final String ISDELETE = "isdelete";
    public static final String AUDIO_UNREAD = "audio_unread";
    public static final String SP_MSG_ID = "sp_msg_id";
    public static final String SP_MSG = "sp_msg";
}
