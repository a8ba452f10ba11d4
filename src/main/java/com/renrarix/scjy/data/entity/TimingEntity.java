/*
 * Holds one timed message record read from a JSON object: an integer ID and message type, plus
 * send time, content, recipient name and recipient object as strings. parseEntity fills the fields
 * from upper-camel keys, and the getters and setters read or replace them afterwards. Strings
 * start empty and ints start at 0, so a key that is missing or JSON null leaves that default in
 * place.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int mID;
	private String mSendTime = "";
	private String mContent = "";
	private String mRecName = "";
	private int mMsgType;
	private String mRecObject = "";
	
	public TimingEntity()
	{
		
	}
	
	public int getID()
	{
		return mID;
	}
	
	public void setID(int mID)
	{
		this.mID = mID;
	}

	public String getSendTime()
	{
		return mSendTime;
	}

	public void setSendTime(String mSendTime)
	{
		this.mSendTime = mSendTime;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String mContent)
	{
		this.mContent = mContent;
	}

	public String getRecName()
	{
		return mRecName;
	}

	public void setRecName(String mRecName)
	{
		this.mRecName = mRecName;
	}

	public int getMsgType()
	{
		return mMsgType;
	}

	public void setMsgType(int mMsgType)
	{
		this.mMsgType = mMsgType;
	}

	public String getRecObject()
	{
		return mRecObject;
	}

	public void setRecObject(String mRecObject)
	{
		this.mRecObject = mRecObject;
	}

	@Override
	public void parseEntity(String json) throws JSONException
	{
		// Each key is read only when it is present and not JSON null, so a partial object still
		// parses. A value that cannot be read as the requested type makes the getter throw
		// JSONException, and any fields assigned before that point keep their new values.
		JSONObject object = new JSONObject(json);
		if(!object.isNull("ID"))
		{
			mID = object.getInt("ID");
		}
		
		if(!object.isNull("SendTime"))
		{
			mSendTime = object.getString("SendTime");
		}
		
		if(!object.isNull("Content"))
		{
			mContent = object.getString("Content");
		}
		
		if(!object.isNull("RecName"))
		{
			mRecName = object.getString("RecName");
		}
		
		if(!object.isNull("MsgType"))
		{
			mMsgType = object.getInt("MsgType");
		}
		
		if(!object.isNull("RecObject"))
		{
			mRecObject = object.getString("RecObject");
		}
	}

}
