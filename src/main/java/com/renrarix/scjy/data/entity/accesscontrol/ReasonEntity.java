/*
 * Holds one reason as a numeric id and a text, parsed from the keys "Id" and "KeyText". A missing
 * or null key keeps the current value.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private long mID;

	private String mKeyText;
	
	public ReasonEntity()
	{
		super();
		
		mKeyText = "";
	}
	
	public long getReasonID()
	{
		return (mID);
	}
	
	public void setReasonID(long id)
	{
		mID = id;
	}
	
	public String getKeyText()
	{
		return (mKeyText);
	}
	
	public void setKeyText(String keyText)
	{
		mKeyText = keyText;
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		// Throws JSONException if the text is not an object or if "Id" cannot be read as a number.
		// The mixed-case key means "ID" would not match.
		JSONObject json = new JSONObject(entityText);
		
		if ( !json.isNull("Id") )
		{
			mID = json.getLong("Id");
		}
		
		if ( !json.isNull("KeyText") )
		{
			mKeyText = json.getString("KeyText");
		}
	}
}
