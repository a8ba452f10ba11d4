package com.renrarix.scjy.data.database.acexpress;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PublishExpress extends BaseColumns {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.publishexpress";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.publishexpress";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/publishexpress");
    
    public static final String ACCOUNT_SN = "account_sn";
    public static final String BATCH_NUMBER = "batch_number";
    public static final String PERSON_SN = "person_sn";
    public static final String PHOTO_PATHS = "photo_paths";
    public static final String PHOTO_TAGS = "photo_tags";
    public static final String REQUEST_COUNT = "request_count";
}
