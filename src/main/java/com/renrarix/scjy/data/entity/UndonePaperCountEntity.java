/*
 * Reads one integer from the Count key of a JSON object and keeps it as the undone paper count,
 * which the getter and setter pair exposes.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName UndonePaperCountEntity
 * @Description 未完成的试卷数量
 */
public class UndonePaperCountEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when Count is absent or JSON null, so callers cannot tell a missing count from a
     * real zero.
     */
    private int mUndonePaperCount;

    public UndonePaperCountEntity()
    {

    }

    public int getUndonePaperCountEntity()
    {

        return mUndonePaperCount;
    }

    public void setUndonePaperCountEntity(int undonePaperCount)
    {
        this.mUndonePaperCount = undonePaperCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renrarix.scjy.util.network.http.BaseEntity#parseEntity(java.lang.String)
     */
    @Override
    public void parseEntity(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);

        if (!object.isNull("Count"))
        {
            mUndonePaperCount = object.getInt("Count");
        }
    }
}
