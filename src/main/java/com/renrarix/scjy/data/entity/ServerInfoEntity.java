/*
 * Holds a server URL plus a second URL and port, parsed from the "SvrUrl", "AllortUrl" and
 * "AllortPort" keys of one JSON object.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String mSvrUrl  = "";
    private String mAllortUrl = "";
    /**
     * Stays 0 when "AllortPort" is missing or null, so callers see port 0 rather than an error.
     */
    private int    mAllortPort;

    public ServerInfoEntity()
    {
    }

    public String getSvrUrl()
    {
        return mSvrUrl;
    }

    public void setSvrUrl(String svrUrl)
    {
        mSvrUrl = svrUrl;
    }

    public String getAllortUrl()
    {
        return mAllortUrl;
    }

    public void setAllortUrl(String allortUrl)
    {
        mAllortUrl = allortUrl;
    }

    public int getAllortPort()
    {
        return mAllortPort;
    }

    public void setAllortPort(int allortPort)
    {
        mAllortPort = allortPort;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("SvrUrl"))
        {
            mSvrUrl = jsonObject.getString("SvrUrl");
        }
        
        if (!jsonObject.isNull("AllortUrl"))
        {
            mAllortUrl = jsonObject.getString("AllortUrl");
        }        
        if (!jsonObject.isNull("AllortPort"))
        {
            // getInt accepts a number or a numeric string such as "8080"; anything else throws
            // JSONException after both URL fields are already assigned.
            mAllortPort = jsonObject.getInt("AllortPort");
        }
    }
}
