/*
 * Holds one book record decoded from a JSON object string. parseEntity copies each key that is
 * present and not null into its field, and leaves the field at its initial value otherwise. The
 * getters and setters read and overwrite the same fields. The updated flag and the account field
 * are changed only through their setters, because parseEntity never touches them. serialVersionUID
 * is fixed at 1 for Java serialization.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private long mCourseId = 0;
    private String mCourseName = "";

    private long mBookId = 0;
    private String mBookName = "";

    private boolean mFinished = false;

    private boolean mUpdated = false;

    private String mUpdateDate = "";

    private int mTotalPage = 0;

    /**
     * Filled by parseEntity from the PageNOLog key, not from any id key.
     */
    private long mOrderId = 0;

    private String mAccountSn = "";

    public long getCourseId()
    {
        return mCourseId;
    }

    public void setCourseId(long mCourseId)
    {
        this.mCourseId = mCourseId;
    }

    public String getCourseName()
    {
        return mCourseName;
    }

    public void setCourseName(String mCourseName)
    {
        this.mCourseName = mCourseName;
    }

    public long getBookId()
    {
        return mBookId;
    }

    public void setBookId(long mBookId)
    {
        this.mBookId = mBookId;
    }

    public String getBookName()
    {
        return mBookName;
    }

    public void setBookName(String mBookName)
    {
        this.mBookName = mBookName;
    }

    public boolean isFinished()
    {
        return mFinished;
    }

    public void setFinished(boolean mFinished)
    {
        this.mFinished = mFinished;
    }

    public String getUpdateDate()
    {
        return mUpdateDate;
    }

    public void setUpdateDate(String mUpdateDate)
    {
        this.mUpdateDate = mUpdateDate;
    }

    public int getTotalPage()
    {
        return mTotalPage;
    }

    public void setTotalPage(int mTotalPage)
    {
        this.mTotalPage = mTotalPage;
    }

    public long getOrderId()
    {
        return mOrderId;
    }

    public void setOrderId(long mOrderId)
    {
        this.mOrderId = mOrderId;
    }

    public String getAccountSn()
    {
        return mAccountSn;
    }

    public void setAccountSn(String mAccountSn)
    {
        this.mAccountSn = mAccountSn;
    }

    public boolean isUpdated()
    {
        return mUpdated;
    }

    public void setUpdated(boolean mUpdated)
    {
        this.mUpdated = mUpdated;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("ID"))
        {
            // The book's own id comes from the bare ID key, while the course id comes from
            // CourseID below.
            mBookId = obj.getLong("ID");
        }

        if (!obj.isNull("Name"))
        {
            mBookName = obj.getString("Name");
        }

        if (!obj.isNull("CourseID"))
        {
            mCourseId = obj.getLong("CourseID");
        }

        if (!obj.isNull("CourseName"))
        {
            mCourseName = obj.getString("CourseName");
        }

        if (!obj.isNull("UpdateDate"))
        {
            mUpdateDate = obj.getString("UpdateDate");
        }

        if (!obj.isNull("IsFinished"))
        {
            mFinished = obj.getInt("IsFinished") == 0;
        }

        if (!obj.isNull("TotalPage"))
        {
            mTotalPage = obj.getInt("TotalPage");
        }

        if (!obj.isNull("PageNOLog"))
        {
            mOrderId = obj.getLong("PageNOLog");
        }
    }

}
