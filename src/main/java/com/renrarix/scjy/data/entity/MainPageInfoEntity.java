/*
 * Holds three strings read from the JSON keys RealName, ClassName and BackgroundDate.
 * MainPageInfoListEntity creates one of these for each element of a JSON array.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageInfoEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String mRealName;
    private String mClassName;
    private String mBackgroundDate;
    
    public MainPageInfoEntity()
    {
        // Defaults are empty strings, so a key the JSON never supplies reads back as "" and not
        // null.
        mRealName = "";
        mClassName = "";
        mBackgroundDate = "";
    }
    
    public String getRealName()
    {
        return mRealName;
    }
    
    public void setRealName(String realName)
    {
        mRealName = realName;
    }
    
    public String getClassName()
    {
        return mClassName;
    }
    
    public void setClassName(String className)
    {
        mClassName = className;
    }
    
    public String getBackgroundDate()
    {
        return mBackgroundDate;
    }
    
    public void setBackgroundDate(String backgroundDate)
    {
        mBackgroundDate = backgroundDate;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Throws JSONException if msg is not a JSON object. A key that is absent or JSON null
        // leaves its field unchanged. For example, {"RealName":"Li"} sets mRealName only, and
        // mClassName and mBackgroundDate stay "".
        JSONObject obj = new JSONObject(msg);
        if (!obj.isNull("RealName"))
        {
            mRealName = obj.getString("RealName");
        }
        if (!obj.isNull("ClassName"))
        {
            mClassName = obj.getString("ClassName");
        }
        if (!obj.isNull("BackgroundDate"))
        {
            mBackgroundDate = obj.getString("BackgroundDate");
        }
    }
    
}
