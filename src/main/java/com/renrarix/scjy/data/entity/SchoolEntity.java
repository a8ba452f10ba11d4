/*
 * Holds a school's name and org code parsed from the "Name" and "OrgCode" keys, plus a checked
 * flag that parsing never touches and only setChecked changes.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String mName    = "";
    private String mOrgCode = "";
    private boolean mChecked;

    public SchoolEntity()
    {
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getOrgCode()
    {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode)
    {
        mOrgCode = orgCode;
    }
    
    public boolean isChecked()
    {
        return mChecked;
    }

    public void setChecked(boolean checked)
    {
        this.mChecked = checked;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        // Fields stay "" when their key is missing or null; invalid JSON throws JSONException
        // before either field changes.
        JSONObject jsonObject = new JSONObject(json);
        
        if (!jsonObject.isNull("Name"))
        {
            mName = jsonObject.getString("Name");    
        }
        if (!jsonObject.isNull("OrgCode"))
        {
            mOrgCode = jsonObject.getString("OrgCode");    
        }
        
    }
}
