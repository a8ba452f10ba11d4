/*
 * Holds a mobile number and a header string for one entry of a user's "PersonList" array, read
 * from the "Mobile" and "Header" keys.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String    mMobile             = "";
    private String    mHeader             = "";
    
    public RelationEntity()
    {
    }

    public String getMobile()
    {
        return mMobile;
    }

    public void setMobile(String mobile)
    {
        mMobile = mobile;
    }

    public String getHeader()
    {
        return mHeader;
    }

    public void setHeader(String header)
    {
        mHeader = header;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        // Absent or null keys keep the current values, which are "" on a fresh instance; malformed
        // JSON throws JSONException before any field is touched.
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("Mobile"))
        {
            mMobile = jsonObject.getString("Mobile");    
        }
        if (!jsonObject.isNull("Header"))
        {
            mHeader = jsonObject.getString("Header");    
        }
    }
}
