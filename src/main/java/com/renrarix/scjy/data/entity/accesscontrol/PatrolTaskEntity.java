/*
 * Holds one patrol task, including its schedule. parseEntity reads state, type, two identifiers,
 * the point id, names, two pairs of begin and end times, image, code, creation time, week and date
 * strings, and the real name from one JSON object. Each field changes only when its key is present
 * and non-null. Strings start non-null, and numeric fields default to 0.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolTaskEntity extends BaseEntity implements Serializable
{
	/**
	 * TYPE codes 1 to 3. mTaskType takes whatever int the JSON holds, with no check against these.
	 */
	public static final int TASK_TYPE_WEEK = 1;
	
	public static final int TASK_TYPE_DATE = 2;
	
	public static final int TASK_TYPE_DAY = 3;
	
	private static final long serialVersionUID = 1L;

	private int mState;

	private int mTaskType;

	/**
	 * The numeric identifier comes from "ID". The string identifier from "TASKID" lives in
	 * mNewTaskID, so the two are read independently and either one may be missing.
	 */
	private long mTaskID;
	
	private String mNewTaskID;

	private long mPatrolID;

	private String mTaskName;

	private String mPatrolName;

	/**
	 * mTaskBeginTime and mTaskEndTime come from TASKBEGINTIME and TASKENDTIME. mBeginTime and
	 * mEndTime below come from BEGINTIME and ENDTIME. The two pairs are stored separately as raw
	 * strings.
	 */
	private String mTaskBeginTime;

	private String mTaskEndTime;

	private String mImg;

	private String mCode;

	private String mCreateTime;

	private String mBeginTime;

	private String mEndTime;

	/**
	 * mWeek and mDate hold the WEEKS and DATES values exactly as received, with no splitting or
	 * validation.
	 */
	private String mWeek;
	
	private String mDate;

	public PatrolTaskEntity()
	{
		super();
		
		mNewTaskID = "";
		mTaskName = "";
		mPatrolName = "";
		mTaskBeginTime = "";
		mTaskEndTime = "";
		mImg = "";
		mCode = "";
		mCreateTime = "";
		mBeginTime = "";
		mEndTime = "";
		mWeek = "";
		mDate = "";
		// Assigned before its declaration further down, which is legal for an instance field.
		mRealName = "";
	}

	public int getTaskState()
	{
		return (mState);
	}

	public void setTaskState(int state)
	{
		this.mState = state;
	}

	public int getTaskType()
	{
		return (mTaskType);
	}

	public void setTaskType(int type)
	{
		this.mTaskType = type;
	}
	
	public long getTaskID()
	{
		return (mTaskID);
	}

	public void setTaskID(long taskID)
	{
		this.mTaskID = taskID;
	}
	
	public String getNewTaskID()
	{
		return (mNewTaskID);
	}

	public void setNewTaskID(String newTaskID)
	{
		this.mNewTaskID = newTaskID;
	}

	public long getPatrolID()
	{
		return (mPatrolID);
	}

	public void setPatrolID(long patrolID)
	{
		this.mPatrolID = patrolID;
	}

	public String getTaskName()
	{
		return (mTaskName);
	}

	public void setTaskName(String taskName)
	{
		this.mTaskName = taskName;
	}

	public String getPatrolName()
	{
		return (mPatrolName);
	}

	public void setPatrolName(String name)
	{
		this.mPatrolName = name;
	}

	public String getTaskBeginTime()
	{
		return (mTaskBeginTime);
	}

	public void setTaskBeginTime(String taskBeginTime)
	{
		this.mTaskBeginTime = taskBeginTime;
	}

	public String getTaskEndTime()
	{
		return (mTaskEndTime);
	}

	public void setTaskEndTime(String taskEndTime)
	{
		this.mTaskEndTime = taskEndTime;
	}

	public String getImg()
	{
		return (mImg);
	}

	public void setImg(String img)
	{
		this.mImg = img;
	}

	public String getTaskCode()
	{
		return (mCode);
	}

	public void setTaskCode(String code)
	{
		this.mCode = code;
	}

	public String getCreateTime()
	{
		return (mCreateTime);
	}

	public void setCreateTime(String createTime)
	{
		this.mCreateTime = createTime;
	}

	public String getBeginTime()
	{
		return (mBeginTime);
	}

	public void setBeginTime(String beginTime)
	{
		this.mBeginTime = beginTime;
	}

	public String getEndTime()
	{
		return (mEndTime);
	}

	public void setEndTime(String endTime)
	{
		this.mEndTime = endTime;
	}

	public String getWeek()
	{
		return (mWeek);
	}

	public void setWeek(String week)
	{
		this.mWeek = week;
	}
	
	public String getTaskDate()
	{
		return (mDate);
	}

	public void setTaskDate(String date)
	{
		this.mDate = date;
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
		// Throws JSONException if the text is not an object. For example,
		// {"TYPE":1,"ID":5,"TASKID":null} sets mTaskType to 1 and mTaskID to 5 and leaves
		// mNewTaskID unchanged.
		JSONObject json = new JSONObject(entityText);

		if (!json.isNull("STATE"))
		{
			// getInt throws JSONException for a value that cannot be read as a number, ending the
			// parse with the earlier fields already set.
			mState = json.getInt("STATE");
		}
		if (!json.isNull("TYPE"))
		{
			mTaskType = json.getInt("TYPE");
		}
		if (!json.isNull("ID"))
		{
			mTaskID = json.getLong("ID");
		}
		if (!json.isNull("TASKID"))
		{
			mNewTaskID = json.getString("TASKID");
		}
		if (!json.isNull("PATROLPOINTID"))
		{
			mPatrolID = json.getLong("PATROLPOINTID");
		}
		if (!json.isNull("TASKNAME"))
		{
			mTaskName = json.getString("TASKNAME");
		}
		if (!json.isNull("NAME"))
		{
			mPatrolName = json.getString("NAME");
		}
		if (!json.isNull("TASKBEGINTIME"))
		{
			mTaskBeginTime = json.getString("TASKBEGINTIME");
		}
		if (!json.isNull("TASKENDTIME"))
		{
			mTaskEndTime = json.getString("TASKENDTIME");
		}
		if (!json.isNull("IMG"))
		{
			mImg = json.getString("IMG");
		}
		if (!json.isNull("CODE"))
		{
			mCode = json.getString("CODE");
		}
		if (!json.isNull("CREATETIME"))
		{
			mCreateTime = json.getString("CREATETIME");
		}
		if (!json.isNull("BEGINTIME"))
		{
			mBeginTime = json.getString("BEGINTIME");
		}
		if (!json.isNull("ENDTIME"))
		{
			mEndTime = json.getString("ENDTIME");
		}
		if (!json.isNull("ENDTIME"))
		{
			mEndTime = json.getString("ENDTIME");
		}
		if (!json.isNull("WEEKS"))
		{
			mWeek = json.getString("WEEKS");
		}
		if (!json.isNull("DATES"))
		{
			mDate = json.getString("DATES");
		}
		// "RealName" is the only mixed-case key in this otherwise uppercase payload.
		if (!json.isNull("RealName"))
		{
			mRealName = json.getString("RealName");
		}
	}
}
