/*
 * Holds one patrol point. parseEntity reads ID, IMG, NAME, CODE, SN, MEMO and CREATETIME from a
 * JSON object with uppercase keys, and the accessors expose these under patrol-prefixed names.
 * Strings start non-null, so a missing or null key leaves the constructor value or a previously
 * set value in place.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolPointEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long mID;

	private String mImg;

	private String mName;

	private String mCode;

	/**
	 * Filled from the key "SN" and exposed through getPersonSN and setPersonSN.
	 */
	private String mSN;

	private String mMemo;

	private String mCreateTime;

	public PatrolPointEntity()
	{
		super();

		mImg = "";
		mName = "";
		mCode = "";
		mSN = "";
		mMemo = "";
		mCreateTime = "";
	}

	public long getPatrolID()
	{
		return (mID);
	}

	public void setPatrolID(long NewId)
	{
		this.mID = NewId;
	}

	public String getImg()
	{
		return (mImg);
	}

	public void setImg(String img)
	{
		this.mImg = img;
	}

	public String getPatrolName()
	{
		return (mName);
	}

	public void setPatrolName(String PatrolName)
	{
		this.mName = PatrolName;
	}

	public String getPatrolCode()
	{
		return (mCode);
	}

	public void setPatrolCode(String code)
	{
		this.mCode = code;
	}

	public String getPersonSN()
	{
		return (mSN);
	}

	public void setPersonSN(String So)
	{
		this.mSN = So;
	}

	public String getPatrolMemo()
	{
		return (mMemo);
	}

	public void setPatrolMemo(String memo)
	{
		this.mMemo = memo;
	}

	public String getPatrolCreateTime()
	{
		return (mCreateTime);
	}

	public void setPatrolCreateTime(String createTime)
	{
		this.mCreateTime = createTime;
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		// Key lookup is case sensitive: a payload carrying "id" instead of "ID" leaves mID at 0.
		// Throws JSONException if the text is not an object or if ID holds a value that cannot be
		// read as a number.
		JSONObject json = new JSONObject(entityText);

		if (!json.isNull("ID"))
		{
			mID = json.getLong("ID");
		}
		if (!json.isNull("IMG"))
		{
			mImg = json.getString("IMG");
		}
		if (!json.isNull("NAME"))
		{
			mName = json.getString("NAME");
		}
		if (!json.isNull("CODE"))
		{
			mCode = json.getString("CODE");
		}
		if (!json.isNull("SN"))
		{
			mSN = json.getString("SN");
		}
		if (!json.isNull("MEMO"))
		{
			mMemo = json.getString("MEMO");
		}
		if (!json.isNull("CREATETIME"))
		{
			mCreateTime = json.getString("CREATETIME");
		}
	}
}
