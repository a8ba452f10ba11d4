/*
 * After the call, saveDataToDB passes the parsed unread counts to GZNewSet.updateGZUnreads. It
 * does so only when the task had no error and the entity, cast to GZUnreadListEntity, reports code
 * 0; otherwise nothing is written.
 */
package com.renrarix.scjy.http.response.gradezone;

import android.content.Context;

import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

/**
 * 各班级未读新鲜事、评论数：存入本地
 */
public class GetNoReadBlogCountResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{
		if (getTaskError() == AsyncTask.TaskError.NONE)
		{
			GZUnreadListEntity entity = (GZUnreadListEntity) getBaseEntity();

			if (entity.getCode() == 0)
			{
				GZNewSet.updateGZUnreads(context, entity.getGZUnreads());
			}
		}
	}
}
