/*
 * Constants for the hhcourse provider table: its MIME types, content URI and the columns CourseSet
 * uses to keep course ids and names per account SN and data source.
 */
package com.renrarix.scjy.data.database.ssl;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Course extends BaseColumns{
	
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhcourse";
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhcourse";
    static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.scjy/hhcourse");

    static final String ACCOUNT_SN = "account_sn";
    static final String COURSE_ID = "course_id";
    static final String COURSE_NAME = "course_name";
    static final String DATA_SOURCE = "data_source";

}
