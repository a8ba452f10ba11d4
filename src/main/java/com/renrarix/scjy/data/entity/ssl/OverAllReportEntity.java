/*
 * Holds an overall score report parsed from a JSON object string, keeping every value as text.
 * parseEntity copies each present, non-null key into its field. Only the ESchAgv value is
 * normalized: it gets "0" both as its default and when StringUtil.isEmpty reports the received
 * value as empty. All other fields default to the empty string and keep whatever string arrives,
 * empty or not.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OverAllReportEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String mSysAgv = "";
    /**
     * The only field that starts at "0" instead of an empty string.
     */
    private String mESchAgv = "0";
    private String mScore = "";
    private String mReport = "";

    private String mHighestScore = "";
    private String mLowestScore = "";
    private String mExamCount = "";
    private String mTotalScore = "";

    public String getSysAgv()
    {
        return mSysAgv;
    }

    public void setSysAgv(String mSysAgv)
    {
        this.mSysAgv = mSysAgv;
    }

    public String getESchAgv()
    {
        return mESchAgv;
    }

    public void setESchAgv(String mESchAgv)
    {
        this.mESchAgv = mESchAgv;
    }

    public String getScore()
    {
        return mScore;
    }

    public void setScore(String mScore)
    {
        this.mScore = mScore;
    }

    public String getReport()
    {
        return mReport;
    }

    public void setReport(String mReport)
    {
        this.mReport = mReport;
    }

    public String getHighestScore()
    {
        return mHighestScore;
    }

    public void setHighestScore(String mHighestScore)
    {
        this.mHighestScore = mHighestScore;
    }

    public String getLowestScore()
    {
        return mLowestScore;
    }

    public void setLowestScore(String mLowestScore)
    {
        this.mLowestScore = mLowestScore;
    }

    public String getExamCount()
    {
        return mExamCount;
    }

    public void setExamCount(String mExamCount)
    {
        this.mExamCount = mExamCount;
    }

    public String getTotalScore()
    {
        return mTotalScore;
    }

    public void setTotalScore(String mTotalScore)
    {
        this.mTotalScore = mTotalScore;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("SysAgv"))
        {
            mSysAgv = obj.getString("SysAgv");
        }

        if (!obj.isNull("ESchAgv"))
        {
            mESchAgv = obj.getString("ESchAgv");
            mESchAgv = StringUtil.isEmpty(mESchAgv) ? "0" : mESchAgv;
        }

        if (!obj.isNull("Score"))
        {
            mScore = obj.getString("Score");
        }

        if (!obj.isNull("Report"))
        {
            mReport = obj.getString("Report");
        }

        if (!obj.isNull("HighestScore"))
        {
            mHighestScore = obj.getString("HighestScore");
        }

        if (!obj.isNull("LowestScore"))
        {
            mLowestScore = obj.getString("LowestScore");
        }

        if (!obj.isNull("ExamCount"))
        {
            mExamCount = obj.getString("ExamCount");
        }

        if (!obj.isNull("TotalScore"))
        {
            mTotalScore = obj.getString("TotalScore");
        }

    }

}
