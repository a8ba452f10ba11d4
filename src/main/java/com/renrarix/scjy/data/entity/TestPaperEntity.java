/*
 * Holds one test paper's course, name, id and score figures, parsed from a JSON object by
 * parseEntity. Keys that are missing or null leave strings at "" and numbers at 0.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mCourseName = "";
    private int    mTotalScore;
    private String mName       = "";
    /**
     * Read with getLong, so ids beyond the int range are kept intact.
     */
    private long   mId;
    /**
     * Score and total are read separately with no check between them; for example
     * {"Score":85,"TotalScore":100} gives 85 out of 100.
     */
    private int    mScore;

    public TestPaperEntity()
    {
    }

    public int getTotalScore()
    {
        return mTotalScore;
    }

    public void setTotalScore(int totalScore)
    {
        mTotalScore = totalScore;
    }

    public String getCourseName()
    {
        return mCourseName;
    }

    public void setCourseName(String courseName)
    {
        mCourseName = courseName;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public int getScore()
    {
        return mScore;
    }

    public void setScore(int score)
    {
        mScore = score;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json);

        if (!jsonObject.isNull("CourseName"))
        {
            mCourseName = jsonObject.getString("CourseName");
        }

        if (!jsonObject.isNull("Name"))
        {
            mName = jsonObject.getString("Name");
        }

        if (!jsonObject.isNull("Id"))
        {
            // getLong truncates a fractional number, so 12.9 becomes 12; a non-numeric string
            // throws JSONException and leaves the later keys unread.
            mId = jsonObject.getLong("Id");
        }

        if (!jsonObject.isNull("Score"))
        {
            mScore = jsonObject.getInt("Score");
        }

        if (!jsonObject.isNull("TotalScore"))
        {
            mTotalScore = jsonObject.getInt("TotalScore");
        }
    }
}
