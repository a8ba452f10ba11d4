/*
 * Holds six strings read from the JSON keys Name, Type, Value, PictureID, BackgroundColor and
 * Code. HomeAppListEntity creates one of these for each element of a JSON array and calls
 * parseEntity on it.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String mName;
    private String mType;
    private String mValue;
    private String mPictureID;
    private String mBackgroundColor;
    /**
     * Exposed through getAppCode and setAppCode, but filled from the JSON key "Code".
     */
    private String mCode;
    
    public HomeAppEntity()
    {
        // Empty defaults keep the getters from returning null for keys the JSON omits.
        mName = "";
        mType = "";
        mValue = "";
        mPictureID = "";
        mBackgroundColor = "";
        mCode = "";
    }
    
    public String getAppCode()
    {
        return mCode;
    }
    
    public void setAppCode(String appCode)
    {
        mCode = appCode;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public void setName(String name)
    {
        mName = name;
    }
    
    public String getType()
    {
        return mType;
    }
    
    public void setType(String type)
    {
        mType = type;
    }
    
    public String getValue()
    {
        return mValue;
    }
    
    public void setValue(String value)
    {
        mValue = value;
    }
    
    public String getPictureID()
    {
        return mPictureID;
    }
    
    public void setPictureID(String pictureID)
    {
        mPictureID = pictureID;
    }
    
    public String getBackgroundColor()
    {
        return mBackgroundColor;
    }
    
    public void setBackgroundColor(String backgroundColor)
    {
        mBackgroundColor = backgroundColor;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Throws JSONException if msg is not a JSON object. Each field is overwritten only when
        // its key is present and not JSON null. For example, {"Name":"A","Code":null} sets mName
        // to "A" and leaves mCode at "", and the other four fields keep their empty defaults.
        JSONObject obj = new JSONObject(msg);
        if (!obj.isNull("Name"))
        {
            mName = obj.getString("Name");
        }
        if (!obj.isNull("Type"))
        {
            mType = obj.getString("Type");
        }
        if (!obj.isNull("Value"))
        {
            mValue = obj.getString("Value");
        }
        if (!obj.isNull("PictureID"))
        {
            mPictureID = obj.getString("PictureID");
        }
        if (!obj.isNull("BackgroundColor"))
        {
            mBackgroundColor = obj.getString("BackgroundColor");
        }
        if (!obj.isNull("Code"))
        {
            mCode = obj.getString("Code");
        }
    }
    
}
