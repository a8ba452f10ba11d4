/*
 * Holds one student's paper result, made up of the user id, name and score, parsed from a JSON
 * object string. Each field is taken from its key only when that key is present and not null.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperStuEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private int mUserID = 0;
    private String mRealName = "";
    /**
     * Has no initial value, so getScore returns null until parseEntity reads a non-null Score or
     * setScore is called. The name, by contrast, starts as an empty string.
     */
    private String mScore;

    public int getUserID()
    {
        return mUserID;
    }

    public void setUserID(int mUserID)
    {
        this.mUserID = mUserID;
    }

    public String getRealName()
    {
        return mRealName;
    }

    public void setRealName(String mRealName)
    {
        this.mRealName = mRealName;
    }

    public String getScore()
    {
        return mScore;
    }

    public void setScore(String mScore)
    {
        this.mScore = mScore;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("UserID"))
        {
            mUserID = obj.getInt("UserID");
        }

        if (!obj.isNull("RealName"))
        {
            mRealName = obj.getString("RealName");
        }

        if (!obj.isNull("Score"))
        {
            mScore = obj.getString("Score");
        }

    }

}
