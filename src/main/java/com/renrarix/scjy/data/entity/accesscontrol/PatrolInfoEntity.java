/*
 * Holds one patrol record as a serializable entity. parseEntity fills the identifier, point, task,
 * patrol name, time, memo, attachment and real-name fields from one JSON object. The publishing,
 * batch, state, photo and request-count fields are set only through their setters. Every string
 * field starts non-null, so a key that is absent or JSON null leaves the getter returning the
 * constructor value or the last value set.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolInfoEntity extends BaseEntity implements Serializable
{
	/**
	 * Codes 0 to 3. setPatrolState stores any int without checking it against them.
	 */
	public static final int	PATROL_TYPE_WAIT	= 0;
	public static final int	PATROL_TYPE_TIME_OUT	= 1;
	public static final int	PATROL_TYPE_FAIL	= 2;
	public static final int	PATROL_TYPE_PIC_ERR	= 3;

	private static final long serialVersionUID = 1L;

	/**
	 * Read from the lowercase key "id", where the other entities in this package use "ID". It
	 * stays 0 when that key is absent or null.
	 */
	private long mID;

	private long mPatrolPointID;

	private String mJobName;

	private String mPatrolName;

	private String mPatrolTime;

	private String mNote;

	/**
	 * parseEntity does not touch mPublishing, mPublishComplete, mBatchNumber, mPatrolState,
	 * mPhotoPaths, mPhotoTags or mRequestCount, so a freshly parsed record has false, 0 or the
	 * constructor strings there until the setters run.
	 */
	private boolean mPublishing;

	private boolean mPublishComplete;

	private long mBatchNumber;

	private int mPatrolState;

	private String mPhotoPaths;

	private String mPhotoTags;

	private String mAttachIDs;

	private int mRequestCount;

	public PatrolInfoEntity()
	{
		super();

		mJobName = "";
		mPatrolName = "";
		mPatrolTime = "";
		mNote = "";
		mPhotoPaths = "";
		mPhotoTags = "";
		mAttachIDs = "";
		// mRealName is declared further down, but it is an instance field, so this assignment is
		// legal before its declaration.
		mRealName = "";
	}

	public long getInfoID()
	{
		return (mID);
	}

	public void setInfoID(long mID)
	{
		this.mID = mID;
	}

	public long getPatrolPointID()
	{
		return (mPatrolPointID);
	}

	public void setPatrolPointID(long patrolPointID)
	{
		this.mPatrolPointID = patrolPointID;
	}

	public String getJobName()
	{
		return (mJobName);
	}

	public void setJobName(String jobName)
	{
		this.mJobName = jobName;
	}

	public String getPatrolName()
	{
		return (mPatrolName);
	}

	public void setPatrolName(String mPatrolName)
	{
		this.mPatrolName = mPatrolName;
	}

	public String getPatrolTime()
	{
		return (mPatrolTime);
	}

	public void setPatrolTime(String patrolTime)
	{
		this.mPatrolTime = patrolTime;
	}

	public String getNote()
	{
		return (mNote);
	}

	public void setNote(String mNote)
	{
		this.mNote = mNote;
	}

	public boolean isPublishing()
	{
		return (mPublishing);
	}

	public void setPublishing(boolean mPublishing)
	{
		this.mPublishing = mPublishing;
	}

	public boolean isPublishComplete()
	{
		return (mPublishComplete);
	}

	public void setPublishComplete(boolean mPublishComplete)
	{
		this.mPublishComplete = mPublishComplete;
	}

	public long getBatchNumber()
	{
		return (mBatchNumber);
	}

	public void setBatchNumber(long mBatchNumber)
	{
		this.mBatchNumber = mBatchNumber;
	}

	public int getPatrolState()
	{
		return (mPatrolState);
	}

	public void setPatrolState(int mPatrolState)
	{
		this.mPatrolState = mPatrolState;
	}

	public String getPhotoPaths()
	{
		return (mPhotoPaths);
	}

	public void setPhotoPaths(String mPhotoPaths)
	{
		this.mPhotoPaths = mPhotoPaths;
	}

	public String getPhotoTags()
	{
		return (mPhotoTags);
	}

	public void setPhotoTags(String mPhotoTags)
	{
		this.mPhotoTags = mPhotoTags;
	}

	public String getAttachIDs()
	{
		return (mAttachIDs);
	}

	public void setAttachIDs(String mAttachIDs)
	{
		this.mAttachIDs = mAttachIDs;
	}

	public int getRequestCount()
	{
		return (mRequestCount);
	}

	public void setRequestCount(int requestCount)
	{
		this.mRequestCount = requestCount;
	}

	private String mRealName;

	public String getRealName()
	{
		return (mRealName);
	}

	public void setRealName(String realName)
	{
		mRealName = realName;
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		// Throws JSONException if entityText is not a JSON object. Each field is assigned only
		// when its key exists and is not JSON null. For example,
		// {"id":7,"Memo":null,"Name":"Gate"} sets mID to 7 and mPatrolName to "Gate" and leaves
		// mNote unchanged.
		JSONObject json = new JSONObject(entityText);

		if (!json.isNull("id"))
		{
			// getLong throws JSONException when the value cannot be read as a number. The parse
			// then stops, and any fields already assigned keep their new values.
			mID = json.getLong("id");
		}
		
		if ( !json.isNull("PatrolPointID") )
		{
			mPatrolPointID = json.getLong("PatrolPointID");
		}
		
		if ( !json.isNull("TaskName") )
		{
			mJobName = json.getString("TaskName");
		}
		
		if ( !json.isNull("Name") )
		{
			mPatrolName = json.getString("Name");
		}
		
		if ( !json.isNull("CreateTime") )
		{
			mPatrolTime = json.getString("CreateTime");
		}
		
		if ( !json.isNull("Memo") )
		{
			mNote = json.getString("Memo");
		}
		
		if ( !json.isNull("attachid") )
		{
			mAttachIDs = json.getString("attachid");
		}
		
		if ( !json.isNull("RealName") )
		{
			mRealName = json.getString("RealName");
		}
	}

}
