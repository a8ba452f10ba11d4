/*
 * Holds one course parsed from a JSON object string. parseEntity fills the name and id, while the
 * data source and account field are set only through setters. The two SOURCE constants are the
 * values meant for the data source field.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    public static final int SOURCE_SSL = 0;

    public static final int SOURCE_SSX = 1;

    private String mCourseName = "";

    /**
     * Not read from JSON, so it stays 0 until setDataSourse is called; 0 equals SOURCE_SSL.
     */
    private int mDataSourse = 0;

    private long mCourseID = 0;

    private String mAccountSn = "";

    public String getAccountSn()
    {
        return mAccountSn;
    }

    public void setAccountSn(String mAccountSn)
    {
        this.mAccountSn = mAccountSn;
    }

    public int getDataSourse()
    {
        return mDataSourse;
    }

    public void setDataSourse(int mDataSourse)
    {
        this.mDataSourse = mDataSourse;
    }

    public long getCourseID()
    {
        return mCourseID;
    }

    public void setCourseID(long mCourseID)
    {
        this.mCourseID = mCourseID;
    }

    public String getCourseName()
    {
        return mCourseName;
    }

    public void setCourseName(String mCourseName)
    {
        this.mCourseName = mCourseName;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("CourseName"))
        {
            mCourseName = obj.getString("CourseName");
        }

        if (!obj.isNull("CourseID"))
        {
            mCourseID = obj.getLong("CourseID");
        }
    }
}
