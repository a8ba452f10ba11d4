/*
 * Holds one version record parsed from a JSON object: ID, name, version code, type, value and memo
 * as strings, plus an integer update type. parseEntity copies each key it finds into its field,
 * and the getters and setters read and replace the fields. The three TYPE_ constants name the
 * integer values 0, 1 and 2.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mID = "";
	private String mName = "";
	/**
	 * Kept as the string from the Code key, so any numeric comparison of versions is left to the
	 * caller.
	 */
	private String mVersionCode = "";
	private String mType = "";
	private String mValue = "";
	private String mMemo = "";
	/**
	 * Defaults to 0, which equals TYPE_NO_NEW_VERSION, so a response without UpdateType reads as
	 * that case.
	 */
	private int mUpdateType = 0;
	
	public static final int TYPE_NO_NEW_VERSION = 0;	//无新版
	public static final int TYPE_FORCE_NEW_VERSION = 1;	//强制升级
	public static final int TYPE_NEW_VERSION = 2;		//非强制升级
	
	public VersionEntity()
	{
	
	}

	public String getID()
	{
		return mID;
	}
	
	public void setID(String id)
	{
		this.mID = id;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public void setName(String name)
	{
		this.mName = name;
	}

	public String getVersionCode()
	{
		return mVersionCode;
	}
	
	public void setVersionCode(String versionCode)
	{
		this.mVersionCode = versionCode;
	}

	public String getType()
	{
		return mType;
	}
	
	public void setType(String type)
	{
		this.mType = type;
	}

	public String getValue()
	{
		return mValue;
	}
	
	public void setValue(String value)
	{
		this.mValue = value;
	}
	
	public String getMemo()
	{
		return mMemo;
	}
	
	public void setMemo(String memo)
	{
		this.mMemo = memo;
	}

	public int getUpdateType()
	{
		return mUpdateType;
	}

	public void setUpdateType(int updateType)
	{
		this.mUpdateType = updateType;
	}
	
	@Override
	public void parseEntity(String json) throws JSONException
	{
		// Keys are checked one by one. A missing or JSON-null key keeps the field's default, and a
		// failing read throws partway through, leaving the fields before it already set.
		JSONObject object = new JSONObject(json);
		if(!object.isNull("Name"))
		{
			mName = object.getString("Name");
		}
		
		if(!object.isNull("ID"))
		{
			mID = object.getString("ID");
		}
		
		if(!object.isNull("Code"))
		{
			mVersionCode = object.getString("Code");
		}
		
		if(!object.isNull("Type"))
		{
			mType = object.getString("Type");
		}
		
		if(!object.isNull("Value"))
		{
			mValue = object.getString("Value");
		}
		
		if(!object.isNull("Memo"))
		{
			mMemo = object.getString("Memo");
		}
		
		if(!object.isNull("UpdateType"))
		{
			mUpdateType = object.getInt("UpdateType");
		}
	}
	
}
