/*
 * Constants for the publishwrongbook provider table, which holds pending wrong-book entries per
 * account: MIME types, content URI and columns for batch number, course id, text, photo paths and
 * tags, and a request count.
 */
package com.renrarix.scjy.data.database.wrongbook;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PublishNewWrong extends BaseColumns{

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.publishwrongbook";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.publishwrongbook";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/publishwrongbook");

    public static final String ACCOUNT_SN = "account_sn";
    /**
     * Set from the clock at insert time and used together with account_sn as the row key.
     */
    public static final String BATCH_NUMBER = "batch_number";
    public static final String COURSE_ID = "course_id";
    public static final String CONTENT = "content";
    public static final String PHOTO_PATHS = "photo_paths";
    public static final String REQUEST_COUNT = "request_count";
    public static final String PHOTO_TAGS = "photo_tags";
}
