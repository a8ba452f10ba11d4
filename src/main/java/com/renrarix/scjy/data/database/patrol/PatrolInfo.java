/*
 * Declares the provider URI, MIME types and column names that PatrolInfoSet uses for pending
 * patrol records. Extending BaseColumns adds the standard _ID and _COUNT names.
 */
package com.renrarix.scjy.data.database.patrol;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PatrolInfo extends BaseColumns {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.patrolinfo";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.patrolinfo";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/patrolinfo");
    
    public static final String BATCH_NUMBER = "batch_number";
    public static final String ACCOUNT_SN = "account_sn";
    public static final String PATROL_ID = "patrol_id";
    public static final String NOTE = "note";
    public static final String PHOTO_PATHS = "photo_paths";
    public static final String PHOTO_TAGS = "photo_tags";
    /**
     * PatrolInfoSet writes this column only in updatePatrolInfo; its insert and its queries never
     * touch it.
     */
    public static final String REQUEST_STATE = "request_state";
    public static final String REQUEST_COUNT = "request_count";
}
