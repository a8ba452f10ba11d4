/*
 * Holds one record of four strings read from the JSON keys ID, DevName, BrushTime and CardNumber,
 * filled either by parseEntity or by the setters; BrushCardListEntity builds one of these for each
 * element of a JSON array.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BrushCardEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * All four fields start as empty strings, so the getters return "" rather than null until a
     * setter passes null.
     */
    private String mID = "";
    private String mDevName = "";
    private String mBrushTime = "";
    private String mCardNumber = "";
    
    public BrushCardEntity()
    {
        
    }
    
    public String getID()
    {
        return mID;
    }
    
    public void setID(String id)
    {
        mID = id;
    }
    
    public String getDevName()
    {
        return mDevName;
    }
    
    public void setDevName(String devName)
    {
        mDevName = devName;
    }
    
    public String getBrushTime()
    {
        return mBrushTime;
    }
    
    public void setBrushTime(String brushTime)
    {
        mBrushTime = brushTime;
    }
    
    public String getCardNumber()
    {
        return mCardNumber;
    }
    
    public void setCardNumber(String cardNumber)
    {
        mCardNumber = cardNumber;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Throws JSONException if msg is not a JSON object. A key is copied only when it is
        // present and not JSON null; otherwise the field keeps its previous value. For example,
        // {"ID":"7","DevName":null} sets mID to "7" and leaves mDevName as "" on a fresh instance.
        JSONObject obj = new JSONObject(msg);
        if (!obj.isNull("ID"))
        {
            mID = obj.getString("ID");
        }
        if (!obj.isNull("DevName"))
        {
            mDevName = obj.getString("DevName");
        }
        if (!obj.isNull("BrushTime"))
        {
            mBrushTime = obj.getString("BrushTime");
        }
        if (!obj.isNull("CardNumber"))
        {
            mCardNumber = obj.getString("CardNumber");
        }
    }
    
}
