/*
 * Holds one class's exam statistics parsed from a JSON object string, keeping every number as
 * text. parseEntity reads each known key when it is present and not null. For every field except
 * the class name, it then replaces a value that StringUtil.isEmpty reports as empty with "0". As a
 * result the numeric fields both start at "0" and fall back to "0". Setters overwrite the same
 * fields without that fallback.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassPaperEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * The class name defaults to an empty string and, unlike the other fields, gets no "0"
     * fallback.
     */
    private String mClassName = "";
    private String mExamCount = "0";
    private String mAverage = "0";
    private String mHighestScore = "0";
    private String mLowestScore = "0";
    private String mSchoolAvg = "0";
    private String mExampleSchool = "0";

    public String getClassName()
    {
        return mClassName;
    }

    public void setClassName(String mClassName)
    {
        this.mClassName = mClassName;
    }

    public String getExamCount()
    {
        return mExamCount;
    }

    public void setExamCount(String mExamCount)
    {
        this.mExamCount = mExamCount;
    }

    public String getAverage()
    {
        return mAverage;
    }

    public void setAverage(String mAverage)
    {
        this.mAverage = mAverage;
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

    public String getSchoolAvg()
    {
        return mSchoolAvg;
    }

    public void setSchoolAvg(String mSchoolAvg)
    {
        this.mSchoolAvg = mSchoolAvg;
    }

    public String getExampleSchool()
    {
        return mExampleSchool;
    }

    public void setExampleSchool(String mExampleSchool)
    {
        this.mExampleSchool = mExampleSchool;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("ClassName"))
        {
            mClassName = obj.getString("ClassName");
        }

        if (!obj.isNull("ExamCount"))
        {
            mExamCount = obj.getString("ExamCount");
            // This second assignment normalizes an empty reading so getExamCount does not return
            // an empty count. The same two-step pattern repeats for each statistic below.
            mExamCount = StringUtil.isEmpty(mExamCount) ? "0" : mExamCount;
        }

        if (!obj.isNull("Average"))
        {
            mAverage = obj.getString("Average");
            mAverage = StringUtil.isEmpty(mAverage) ? "0" : mAverage;
        }

        if (!obj.isNull("HighestScore"))
        {
            mHighestScore = obj.getString("HighestScore");
            mHighestScore = StringUtil.isEmpty(mHighestScore) ? "0" : mHighestScore;
        }

        if (!obj.isNull("LowestScore"))
        {
            mLowestScore = obj.getString("LowestScore");
            mLowestScore = StringUtil.isEmpty(mLowestScore) ? "0" : mLowestScore;
        }

        if (!obj.isNull("SchoolAvg"))
        {
            mSchoolAvg = obj.getString("SchoolAvg");
            mSchoolAvg = StringUtil.isEmpty(mSchoolAvg) ? "0" : mSchoolAvg;
        }

        if (!obj.isNull("ExampleSchool"))
        {
            mExampleSchool = obj.getString("ExampleSchool");
            mExampleSchool = StringUtil.isEmpty(mExampleSchool) ? "0" : mExampleSchool;
        }
    }

}
