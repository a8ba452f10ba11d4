/*
 * Holds one int read from the JSON key "OnlineSms", which defaults to 1.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSmsEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int mOnlineSms;
    
    public OnlineSmsEntity()
    {
        // The default of 1 survives a parse when the key is missing or null. For example, {} gives
        // 1, while {"OnlineSms":0} gives 0.
        mOnlineSms = 1;
    }
    
    public int getOnlineSms()
    {
        return mOnlineSms;
    }
    
    public void setOnlineSms(int onlineSms)
    {
        mOnlineSms = onlineSms;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        JSONObject obj = new JSONObject(msg);
        
        if (!obj.isNull("OnlineSms"))
        {
            // getInt throws JSONException if the value cannot be read as an int, and mOnlineSms
            // then keeps its previous value.
            mOnlineSms = obj.getInt("OnlineSms");
        }
    }
    
}
