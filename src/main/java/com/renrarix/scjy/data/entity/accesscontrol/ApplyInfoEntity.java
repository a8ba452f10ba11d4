/*
 * Models one access-control application record decoded from a JSON object with upper-case keys. It
 * covers applicant and teacher identities, requested and confirmed times, contact and ID-card
 * data, image URLs and student details. parseEntity fills each instance field from its own key,
 * and the getters and setters expose the fields, some under names that differ from the field
 * names. Three sets of int constants label state values, and the sets reuse the same numbers with
 * different meanings. Strings default to empty and ints to 0 when a key is missing or JSON null.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyInfoEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * STATE_APPLY_CANCEL is the only negative value; the other application states run from 0 to 4.
	 */
	public static final int STATE_APPLY_CANCEL = -1;		//申请取消
	
	public static final int STATE_APPLY_UNTREATED = 0;		//未处理
	public static final int STATE_APPLY_AGREE = 1;			//处理--同意
	public static final int STATE_APPLY_REFUSE = 2;			//处理--拒绝
	public static final int STATE_APPLY_ENTER = 3;			//出入校--入校
	public static final int STATE_APPLY_OUT = 4;			//出入校--出校
	
	/**
	 * These person states reuse 0 to 3 but differ from the application states: 3 here is
	 * STATE_PERSON_OUT, while 3 in the set above is STATE_APPLY_ENTER.
	 */
	public static final int STATE_PERSON_IN = 0;			//入
	public static final int STATE_PERSON_AGREE = 1;			//同意
	public static final int STATE_PERSON_REFUSE = 2;		//拒绝
	public static final int STATE_PERSON_OUT = 3;			//出
	
	/**
	 * The student values start at 1, so 1 means STATE_SRUDENT_IN here but STATE_PERSON_AGREE and
	 * STATE_APPLY_AGREE in the other sets. Compare a state only against the set it belongs to.
	 */
	public static final int STATE_SRUDENT_IN = 1;				//入
	public static final int STATE_SRUDENT_OUT = 2;			//出
	
	/**
	 * Read with getLong from the ID key and exposed as getApplyID and setApplyID.
	 */
	private long mID;
	/**
	 * Filled from the STATE key. When the key is absent it stays 0, which equals
	 * STATE_APPLY_UNTREATED.
	 */
	private int mApplyState;
	private int mTeacherState;
	/**
	 * Kept as the int sent under TEACHERISREAD; no range of values is checked.
	 */
	private int mTeacherIsRead;
	private String mTeacherSN = "";
	private String mTeacherName = "";
	private String mTitle = "";
	private String mCreateDate = "";
	/**
	 * mPersonSN and mPersonName come from the bare SN and NAME keys, separate from the keys with
	 * the TEACHER and STUDENT prefixes.
	 */
	private String mPersonSN = "";
	private String mPersonName = "";
	/**
	 * Filled from GRADENAME, so it holds a grade name string rather than a number.
	 */
	private String mGrade = "";
	private String mApplyDate = "";
	private String mReason = "";
	private String mOtherReason = "";
	private String mBeginTime = "";
	private String mEndTime = "";
	/**
	 * The confirmed times come from their own keys and do not replace mBeginTime or mEndTime, so
	 * both pairs can be held at once.
	 */
	private String mConfirmedBeginTime = "";
	private String mConfirmedEndTime = "";
	private String mAddress = "";
	private String mParentMobile = "";
	/**
	 * Filled from the MEMO key and exposed as getAppleMemo.
	 */
	private String mAppleMemo = "";
	private String mMobile = "";
	private String mIDCard = "";
	/**
	 * Filled from IDCARDIMGURL; mPersonImgUrl below comes from PERSONIMGURL.
	 */
	private String mIDCardUrl = "";
	private String mPersonImgUrl = "";
	/**
	 * Filled from WORKADDRESS.
	 */
	private String mWorkAdd  = "";
	private String mEnterTime  = "";
	private String mCarInfo  = "";
	/**
	 * Read as an int from TYPE and exposed as getPersonOutInType and setPersonOutInType.
	 */
	private int mType;
	
	/**
	 * The student fields come from STUDENTSN, STUDENTNAME, STUDENTIMAGEURL and LEAVETIME, and stay
	 * empty for records without those keys.
	 */
	private String mStudentSn = "";
	private String mStudentName = "";
	private String mStudentImgUrl = "";
	private String mLeaveTime = "";
	
	public ApplyInfoEntity()
	{
		
	}

	public long getApplyID()
	{
		return mID;
	}

	public void setApplyID(long mID)
	{
		this.mID = mID;
	}
	
	public int getApplyState()
	{
		return mApplyState;
	}

	public void setApplyState(int applyState)
	{
		this.mApplyState = applyState;
	}

	public int getTeacherIsRead()
	{
		return mTeacherIsRead;
	}
	
	public void setTeacherState(int teacherState)
	{
		this.mTeacherState = teacherState;
	}

	public int getTeacherState()
	{
		return mTeacherState;
	}

	public void setTeacherIsRead(int mTeacherIsRead)
	{
		this.mTeacherIsRead = mTeacherIsRead;
	}
	
	public String getTeacherSN()
	{
		return mTeacherSN;
	}

	public void setTeacherSN(String mTeacherSN)
	{
		this.mTeacherSN = mTeacherSN;
	}

	public String getTeacherName()
	{
		return mTeacherName;
	}

	public void setTeacherName(String mTeacherName)
	{
		this.mTeacherName = mTeacherName;
	}

	public String getApplyTitle()
	{
		return mTitle;
	}

	public void setApplyTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public String getCreateDate()
	{
		return mCreateDate;
	}

	public void setCreateDate(String mCreateDate)
	{
		this.mCreateDate = mCreateDate;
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

	public String getGrade()
	{
		return mGrade;
	}

	public void setGrade(String grade)
	{
		this.mGrade = grade;
	}

	public String getApplyDate()
	{
		return mApplyDate;
	}

	public void setApplyDate(String applyDate)
	{
		this.mApplyDate = applyDate;
	}

	public String getReason()
	{
		return mReason;
	}

	public void setReason(String reason)
	{
		this.mReason = reason;
	}

	public String getOtherReason()
	{
		return mOtherReason;
	}

	public void setOtherReason(String otherReason)
	{
		this.mOtherReason = otherReason;
	}

	public String getBeginTime()
	{
		return mBeginTime;
	}

	public void setBeginTime(String beginTime)
	{
		this.mBeginTime = beginTime;
	}

	public String getEndTime()
	{
		return mEndTime;
	}

	public void setEndTime(String endTime)
	{
		this.mEndTime = endTime;
	}

	public String getConfirmedBeginTime()
	{
		return mConfirmedBeginTime;
	}

	public void setConfirmedBeginTime(String confirmedBeginTime)
	{
		this.mConfirmedBeginTime = confirmedBeginTime;
	}

	public String getConfirmedEndTime()
	{
		return mConfirmedEndTime;
	}

	public void setConfirmedEndTime(String confirmedEndTime)
	{
		this.mConfirmedEndTime = confirmedEndTime;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress(String address)
	{
		this.mAddress = address;
	}

	public String getParentMobile()
	{
		return mParentMobile;
	}

	public void setParentMobile(String parentMobile)
	{
		this.mParentMobile = parentMobile;
	}
	
	public String getAppleMemo()
	{
		return mAppleMemo;
	}

	public void setAppleMemo(String appleMemo)
	{
		this.mAppleMemo = appleMemo;
	}

	public String getMobile()
	{
		return mMobile;
	}

	public void setMobile(String mobile)
	{
		this.mMobile = mobile;
	}

	public String getIDCard()
	{
		return mIDCard;
	}

	public void setIDCard(String idCard)
	{
		this.mIDCard = idCard;
	}

	public String getIDCardUrl()
	{
		return mIDCardUrl;
	}

	public void setIDCardUrl(String idCardUrl)
	{
		this.mIDCardUrl = idCardUrl;
	}

	public String getPersonImgUrl()
	{
		return mPersonImgUrl;
	}

	public void setPersonImgUrl(String personImgUrl)
	{
		this.mPersonImgUrl = personImgUrl;
	}
	
	public String getWorkAdd()
	{
		return mWorkAdd;
	}

	public void setWorkAdd(String workAdd)
	{
		this.mWorkAdd = workAdd;
	}

	public String getEnterTime()
	{
		return mEnterTime;
	}

	/**
	 * The setter for this value is seEnterTime, not setEnterTime, and the car info below uses
	 * seCarInfo in the same way.
	 */
	public void seEnterTime(String enterTime)
	{
		this.mEnterTime = enterTime;
	}

	public String getCarInfo()
	{
		return mCarInfo;
	}

	public void seCarInfo(String carInfo)
	{
		this.mCarInfo = carInfo;
	}
	
	public int getPersonOutInType()
	{
		return mType;
	}

	public void setPersonOutInType(int type)
	{
		this.mType = type;
	}

	public String getStudentSn()
	{
		return mStudentSn;
	}

	public void setStudentSn(String studentSn)
	{
		this.mStudentSn = studentSn;
	}

	public String getStudentName()
	{
		return mStudentName;
	}

	public void setStudentName(String studentName)
	{
		this.mStudentName = studentName;
	}

	public String getStudentImgUrl()
	{
		return mStudentImgUrl;
	}

	public void setStudentImgUrl(String studentImgUrl)
	{
		this.mStudentImgUrl = studentImgUrl;
	}
	
	public String getLeaveTime()
	{
		return mLeaveTime;
	}

	public void setLeaveTime(String leaveTime)
	{
		this.mLeaveTime = leaveTime;
	}

	/* （非 Javadoc）
	 * @see com.renrarix.scjy.util.network.http.BaseEntity#parseEntity(java.lang.String)
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		// Each key is guarded by isNull, which is true for an absent key or a JSON null, so
		// partial records parse and keys not listed here are ignored. A value that cannot be read
		// as the requested type throws JSONException after the earlier fields are already
		// assigned. Calling this again on the same object overwrites only the fields whose keys
		// are present in the new JSON.
		JSONObject object = new JSONObject(json);
		if(!object.isNull("ID"))
		{
			// Read as a long, so IDs above Integer.MAX_VALUE (2147483647) are kept whole.
			mID = object.getLong("ID");
		}
		
		if(!object.isNull("STATE"))
		{
			mApplyState = object.getInt("STATE");
		}
		
		if(!object.isNull("TEACHERSTATE"))
		{
			mTeacherState = object.getInt("TEACHERSTATE");
		}
		
		if(!object.isNull("TEACHERISREAD"))
		{
			mTeacherIsRead = object.getInt("TEACHERISREAD");
		}
		
		if(!object.isNull("TEACHERSN"))
		{
			mTeacherSN = object.getString("TEACHERSN");
		}
		
		if(!object.isNull("TEACHERNAME"))
		{
			mTeacherName = object.getString("TEACHERNAME");
		}
		
		if(!object.isNull("TITLE"))
		{
			mTitle = object.getString("TITLE");
		}
		
		if(!object.isNull("CREATEDATE"))
		{
			mCreateDate = object.getString("CREATEDATE");
		}
		
		// The bare SN and NAME keys go to the person fields, not the teacher ones.
		if(!object.isNull("SN"))
		{
			mPersonSN = object.getString("SN");
		}
		
		if(!object.isNull("NAME"))
		{
			mPersonName = object.getString("NAME");
		}
		
		if(!object.isNull("GRADENAME"))
		{
			mGrade = object.getString("GRADENAME");
		}
		
		if(!object.isNull("APPLYDATE"))
		{
			mApplyDate = object.getString("APPLYDATE");
		}
		
		if(!object.isNull("REASON"))
		{
			mReason = object.getString("REASON");
		}
		
		if(!object.isNull("OTHERREASON"))
		{
			mOtherReason = object.getString("OTHERREASON");
		}
		
		if(!object.isNull("BEGINTIME"))
		{
			mBeginTime = object.getString("BEGINTIME");
		}
		
		if(!object.isNull("ENDTIME"))
		{
			mEndTime = object.getString("ENDTIME");
		}
		
		if(!object.isNull("CONFIRMEDBEGINTIME"))
		{
			mConfirmedBeginTime = object.getString("CONFIRMEDBEGINTIME");
		}
		
		if(!object.isNull("CONFIRMEDENDTIME"))
		{
			mConfirmedEndTime = object.getString("CONFIRMEDENDTIME");
		}
		
		if(!object.isNull("ADDRESS"))
		{
			mAddress = object.getString("ADDRESS");
		}
		
		if(!object.isNull("PARENTMOBILE"))
		{
			mParentMobile = object.getString("PARENTMOBILE");
		}
		
		if(!object.isNull("MEMO"))
		{
			mAppleMemo = object.getString("MEMO");
		}
		
		if(!object.isNull("MOBILE"))
		{
			mMobile = object.getString("MOBILE");
		}
		
		if(!object.isNull("IDCARD"))
		{
			mIDCard = object.getString("IDCARD");
		}
		
		if(!object.isNull("IDCARDIMGURL"))
		{
			mIDCardUrl = object.getString("IDCARDIMGURL");
		}
		
		if(!object.isNull("PERSONIMGURL"))
		{
			mPersonImgUrl = object.getString("PERSONIMGURL");
		}
		
		if(!object.isNull("WORKADDRESS"))
		{
			mWorkAdd = object.getString("WORKADDRESS");
		}
		
		if(!object.isNull("ENTERTIME"))
		{
			mEnterTime = object.getString("ENTERTIME");
		}
		
		if(!object.isNull("CARINFO"))
		{
			mCarInfo = object.getString("CARINFO");
		}
		
		// TYPE is read as an int here, while ExpressEntity reads its TYPE key as a string.
		if(!object.isNull("TYPE"))
		{
			mType = object.getInt("TYPE");
		}
		
		if(!object.isNull("STUDENTSN"))
		{
			mStudentSn = object.getString("STUDENTSN");
		}
		
		if(!object.isNull("STUDENTNAME"))
		{
			mStudentName = object.getString("STUDENTNAME");
		}
		
		if(!object.isNull("STUDENTIMAGEURL"))
		{
			mStudentImgUrl = object.getString("STUDENTIMAGEURL");
		}
		
		if(!object.isNull("LEAVETIME"))
		{
			mLeaveTime = object.getString("LEAVETIME");
		}
	}
}
