/*
 * Holds one question group parsed from a JSON object string: its id, content text and display
 * type. parseEntity reads only those three keys, so the question list starts empty. It is filled
 * only by callers through the list that getQuestions returns directly.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QGroupEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private long mGroupId = 0;
    private String mContent = "";
    private int mShowType = 0;

    /**
     * Not populated by parseEntity; PaperDetailEntity keys groups by getGroupId as text.
     */
    private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

    public long getGroupId()
    {
        return mGroupId;
    }

    public void setGroupId(long mGroupId)
    {
        this.mGroupId = mGroupId;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String mContent)
    {
        this.mContent = mContent;
    }

    public int getShowType()
    {
        return mShowType;
    }

    public void setShowType(int mShowType)
    {
        this.mShowType = mShowType;
    }

    public List<QuestionEntity> getQuestions()
    {
        return mQuestions;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("ID"))
        {
            mGroupId = obj.getLong("ID");
        }

        if (!obj.isNull("Content"))
        {
            mContent = obj.getString("Content");
        }

        if (!obj.isNull("ShowType"))
        {
            mShowType = obj.getInt("ShowType");
        }
    }

}
