/*
 * Holds a message and a URL read from the "Msg" and "Url" keys of a JSON object; missing or null
 * keys leave the fields as empty strings.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String mMsg = "";
    private String mUrl = "";
    
    public QrCodeEntity()
    {
    }

    public String getQrMsg()
    {
        return mMsg;
    }

    public void setQrMsg(String msg)
    {
        this.mMsg = msg;
    }

    public String getQrUrl()
    {
        return mUrl;
    }

    public void setQrUrl(String url)
    {
        this.mUrl = url;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        // Text that is not a JSON object makes the constructor throw JSONException before either
        // field changes.
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("Msg"))
        {
            mMsg = jsonObject.getString("Msg");    
        }
        if (!jsonObject.isNull("Url"))
        {
            mUrl = jsonObject.getString("Url");    
        }
    }

}
