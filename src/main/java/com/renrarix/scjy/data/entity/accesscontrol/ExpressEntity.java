/*
 * Holds one express item record parsed from a JSON object with upper-case keys, with int constants
 * 0 to 3 labelling collection types. parseEntity copies the keys it knows into fields, and the
 * getters and setters expose them under names such as getExpressID and getExpressState. The photo
 * tags, request count and batch number are not touched by parseEntity and change only through
 * their setters.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These constants are ints, whereas parseEntity keeps TYPE as the string mExpreeType and STATE
	 * as the int mState.
	 */
	public static final int EXPRESS_TYPE_UN_GET = 0;	//未领取
	public static final int EXPRESS_TYPE_GET_TEACHER = 1;	//老师领取
	public static final int EXPRESS_TYPE_GET_GUARD = 2;	//保安代领取
	public static final int EXPRESS_TYPE_GET_OTHER = 3;	//其他领取
	
	private int mID;
	private String mExpreeType = "";
	/**
	 * mStaffSN and mStaffName are filled from the bare SN and NAME keys, while mPersonSN and
	 * mPersonName come from TEACHERSN and TEACHERNAME.
	 */
	private String mStaffSN = "";
	private String mStaffName = "";
	private String mPersonSN = "";
	private String mPersonName = "";
	/**
	 * Holds the IMGURL string as sent; nothing in this class splits it into separate paths.
	 */
	private String mPhotoPaths = "";
	/**
	 * mPhotoTags, mRequestCount and mBatchNumber have no key in parseEntity, so they keep their
	 * empty or 0 values unless a setter changes them.
	 */
	private String mPhotoTags = "";
	private int mRequestCount;
	private long mBatchNumber;
	/**
	 * Filled from STATE and exposed as getExpressState; it stays 0 when the key is missing.
	 */
	private int mState;
	private String mCreateDate = "";
	private String mMemo = "";
	private int mTeacherIsRead;
	private String mConfirmedTime = "";
	
	public ExpressEntity()
	{
		
	}
	
	public int getExpressID()
	{
		return mID;
	}

	public void setExpressID(int mID)
	{
		this.mID = mID;
	}

	public String getStaffSN()
	{
		return mStaffSN;
	}

	public void setStaffSN(String staffSN)
	{
		this.mStaffSN = staffSN;
	}

	public String getStaffName()
	{
		return mStaffName;
	}

	public void setStaffName(String staffName)
	{
		this.mStaffName = staffName;
	}

	public String getPersonSN()
	{
		return mPersonSN;
	}

	public void setPersonSN(String personSN)
	{
		this.mPersonSN = personSN;
	}

	public String getPersonName()
	{
		return mPersonName;
	}

	public void setPersonName(String personName)
	{
		this.mPersonName = personName;
	}

	public String getPhotoPaths()
	{
		return mPhotoPaths;
	}

	public void setPhotoPaths(String photoPaths)
	{
		this.mPhotoPaths = photoPaths;
	}

	public String getPhotoTags()
	{
		return mPhotoTags;
	}

	public void setPhotoTags(String photoTags)
	{
		this.mPhotoTags = photoTags;
	}
	
	public int getRequestCount()
	{
		return mRequestCount;
	}

	public void setRequestCount(int requestCount)
	{
		this.mRequestCount = requestCount;
	}
	
	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		this.mBatchNumber = batchNumber;
	}

	public int getExpressState()
	{
		return mState;
	}

	public void setExpressState(int state)
	{
		this.mState = state;
	}

	public String getCreateDate()
	{
		return mCreateDate;
	}

	public void setCreateDate(String createDate)
	{
		this.mCreateDate = createDate;
	}
	
	public String getMemo()
	{
		return mMemo;
	}

	public void setMemo(String memo)
	{
		this.mMemo = memo;
	}

	public int getTeacherIsRead()
	{
		return mTeacherIsRead;
	}

	public void setTeacherIsRead(int mTeacherIsRead)
	{
		this.mTeacherIsRead = mTeacherIsRead;
	}

	public String getExpressType()
	{
		return mExpreeType;
	}
	
	public void setExpressType(String expreeType)
	{
		this.mExpreeType = expreeType;
	}
	
	public String getConfirmedTime()
	{
		return mConfirmedTime;
	}

	public void setConfirmedTime(String confirmedTime)
	{
		this.mConfirmedTime = confirmedTime;
	}

	/* （非 Javadoc）
	 * @see com.renrarix.scjy.util.network.http.BaseEntity#parseEntity(java.lang.String)
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		// Each read is guarded by isNull, so a missing or JSON-null key keeps its default. A read
		// that cannot produce the requested type throws JSONException, and the fields set before
		// it keep their new values.
		JSONObject object = new JSONObject(json);
		if(!object.isNull("ID"))
		{
			mID = object.getInt("ID");
		}
		
		if(!object.isNull("TEACHERSN"))
		{
			mPersonSN = object.getString("TEACHERSN");
		}
		
		if(!object.isNull("TEACHERNAME"))
		{
			mPersonName = object.getString("TEACHERNAME");
		}
		
		if(!object.isNull("TEACHERNAME"))
		{
			mPersonName = object.getString("TEACHERNAME");
		}
		
		// SN and NAME map to the staff fields here, the reverse of ApplyInfoEntity, where they
		// fill the person fields.
		if(!object.isNull("SN"))
		{
			mStaffSN = object.getString("SN");
		}
		
		if(!object.isNull("NAME"))
		{
			mStaffName = object.getString("NAME");
		}
		
		if(!object.isNull("IMGURL"))
		{
			mPhotoPaths = object.getString("IMGURL");
		}
		
		if(!object.isNull("STATE"))
		{
			mState = object.getInt("STATE");
		}
		
		if(!object.isNull("CREATEDATE"))
		{
			mCreateDate = object.getString("CREATEDATE");
		}
		
		if(!object.isNull("MEMO"))
		{
			mMemo = object.getString("MEMO");
		}
		
		if(!object.isNull("TEACHERISREAD"))
		{
			mTeacherIsRead = object.getInt("TEACHERISREAD");
		}
		
		// TYPE is read with getString into mExpreeType, not with getInt.
		if(!object.isNull("TYPE"))
		{
			mExpreeType = object.getString("TYPE");
		}
		
		if(!object.isNull("CONFIRMEDTIME"))
		{
			mConfirmedTime = object.getString("CONFIRMEDTIME");
		}
	}
}
