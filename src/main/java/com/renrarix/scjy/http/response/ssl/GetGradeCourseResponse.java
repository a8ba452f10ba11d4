/*
 * Replaces the locally stored courses of one data-source type with those from a successful
 * response. saveDataToDB does nothing on a task error, a nonzero code or an empty account SN.
 * Otherwise it clears that type's courses and inserts each returned course stamped with the SN and
 * the type. The empty flag given at construction is only carried for the handler.
 */
package com.renrarix.scjy.http.response.ssl;

import android.content.Context;

import com.renrarix.scjy.data.database.ssl.CourseSet;
import com.renrarix.scjy.data.entity.ssl.CourseEntity;
import com.renrarix.scjy.data.entity.ssl.CourseListEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.List;

public class GetGradeCourseResponse extends HttpResponse
{
    private static final long serialVersionUID = 1L;

    private int mType = 0;

    private boolean mEmpty;

    public GetGradeCourseResponse(int type, boolean empty)
    {
        mType = type;
        mEmpty = empty;
    }

    public int getType()
    {
        return mType;
    }

    public boolean isEmpty()
    {
        return mEmpty;
    }

    @Override
    public void saveDataToDB(Context context, Thread thread) throws Exception
    {
        if (getTaskError() != AsyncTask.TaskError.NONE)
        {
            return;
        }

        CourseListEntity entity = (CourseListEntity)getBaseEntity();

        if (entity.getCode() != 0)
        {
            return;
        }

        String accountSn = GlobalManager.getSN(context);

        if (StringUtil.isEmpty(accountSn))
        {
            return;
        }

        List<CourseEntity> data = entity.getCourses();

        // Clearing comes before the loop. An empty list or an interruption therefore leaves this
        // type with fewer or no stored courses.
        CourseSet.clearCourses(context, mType);

        for (int i = 0; i < data.size() && !thread.isInterrupted(); i++)
        {
            CourseEntity course = data.get(i);
            course.setAccountSn(accountSn);

            course.setDataSourse(mType);

            CourseSet.insertCourse(context, course);
        }
    }
}
