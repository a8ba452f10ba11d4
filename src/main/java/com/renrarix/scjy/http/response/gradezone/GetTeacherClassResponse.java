/*
 * After the call, saveDataToDB casts the entity to GZClassListEntity and passes its classes to
 * GZNewSet.insertGZClasses. The write is skipped when the task failed or the returned code is
 * nonzero.
 */
package com.renrarix.scjy.http.response.gradezone;

import android.content.Context;

import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZClassListEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

/**
 * 老师所在的班级：为新班级建立未读记录
 */
public class GetTeacherClassResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{
		if (getTaskError() == AsyncTask.TaskError.NONE)
		{
			GZClassListEntity entity = (GZClassListEntity) getBaseEntity();

			if (entity.getCode() == 0)
			{
				GZNewSet.insertGZClasses(context, entity.getClasses());
			}
		}
	}
}
