/*
 * Holds one entry or exit record for a person. parseEntity reads ID, PID, TYPE, STATE, CREATEDATE,
 * SN and NAME from one JSON object. A key that is absent or JSON null keeps the current value: 0
 * for numbers, and the non-null constructor default for strings.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonOutInEntity extends BaseEntity implements Serializable
{
	/**
	 * TYPE codes 1 to 3. mType stores any int read from the JSON without checking it against
	 * these.
	 */
	public static final int TYPE_PERSON_RESERVE = 1;
	
	public static final int TYPE_PERSON_VISITOR = 2;
	
	public static final int TYPE_PERSON_STUDENT = 3;

	private static final long serialVersionUID = 1L;

	private long mID;
	
	/**
	 * Read from "PID", separately from mID, which comes from "ID".
	 */
	private long mPID;
	
	private int mType;
	
	private int mState;
	
	private String mCreateDate;
	
	private String mSN;
	
	private String mName;
	
	public PersonOutInEntity()
	{
		super();
		
		mCreateDate = "";
		mSN = "";
		mName = "";
	}
	
	public long getPersonOutInID() 
	{
		return (mID);
	}

	public void setPersonOutInID(long newId)
	{
		this.mID = newId;
	}
	
	public long getPID() 
	{
		return (mPID);
	}

	public void setPID(long pid)
	{
		this.mPID = pid;
	}
	
	public int getPersonOutInType()
	{
		return (mType);
	}
	
	public void setPersonOutInType(int type)
	{
		this.mType = type;
	}
	
	public int getPersonOutInState()
	{
		return (mState);
	}
	
	public void setPersonOutInState(int state)
	{
		this.mState = state;
	}
	
	public String getPersonOutInCreateDate()
	{
		return (mCreateDate);
	}
	
	public void setPersonOutInCreateDate(String createDate)
	{
		this.mCreateDate = createDate;
	}
	
	public String getPersonSN()
	{
		return (mSN);
	}
	
	public void setPersonSN(String sn)
	{
		this.mSN = sn;
	}
	
	public String getPersonName()
	{
		return (mName);
	}
	
	public void setPersonName(String name)
	{
		this.mName = name;
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		// Throws JSONException if the text is not an object, or if ID, PID, TYPE or STATE holds a
		// value that cannot be read as a number. For example, {"ID":3,"TYPE":2,"NAME":null} sets
		// mID to 3 and mType to 2 and leaves mName unchanged.
		JSONObject json = new JSONObject(entityText);

		if (!json.isNull("ID"))
		{
			mID = json.getLong("ID");
		}
		if ( !json.isNull("PID") )
		{
			mPID = json.getLong("PID");
		}
		if ( !json.isNull("TYPE") )
		{
			mType = json.getInt("TYPE");
		}
		if ( !json.isNull("STATE") )
		{
			mState = json.getInt("STATE");
		}
		if ( !json.isNull("CREATEDATE") )
		{
			mCreateDate = json.getString("CREATEDATE");
		}
		if (!json.isNull("SN"))
		{
			mSN = json.getString("SN");
		}
		if (!json.isNull("NAME"))
		{
			mName = json.getString("NAME");
		}
	}
}
