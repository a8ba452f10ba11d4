/*
 * Represents one attendance record together with its location settings, parsed from a JSON object,
 * and the same class also models each nested location entry. parseEntity fills the scalar fields
 * from keys that are present and non-null. If AttendLocationSet holds a non-empty array, it then
 * builds a child AttendRecordEntity for each element by calling parseEntity recursively and
 * appends the child to mAttends. Longitude, latitude and range stay as the strings received.
 */
package com.renrarix.scjy.data.entity.register;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendRecordEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	private String mMonth="";
	private String mAttendDate="";
	private String mAttendTime="";
	private String mUserAddressName="";
	private String mUserAddress="";
	private String mLongitude="";
	private String mLatitude="";
	private String mRange="";
	
	/**
	 * Parsing never sets mCheck, and only setCheck changes it.
	 */
	private boolean mCheck;
	private boolean mOutsideSet;
	
	/**
	 * Each parse appends to this list rather than replacing it. setAttends swaps in the caller's
	 * own list object.
	 */
	private List<AttendRecordEntity> mAttends = new ArrayList<AttendRecordEntity>();
	
	public String getMonth() {
		return mMonth;
	}

	public void setMonth(String month) {
		this.mMonth = month;
	}
	
	public String getAttendDate() {
		return mAttendDate;
	}

	public void setAttendDate(String attendDate) {
		this.mAttendDate = attendDate;
	}

	public String getAttendTime() {
		return mAttendTime;
	}

	public void setAttendTime(String attendTime) {
		this.mAttendTime = attendTime;
	}
	
	public String getUserAddressName() {
		return mUserAddressName;
	}

	public void setUserAddressName(String userAddressName) {
		this.mUserAddressName = userAddressName;
	}

	public String getUserAddress() {
		return mUserAddress;
	}

	public void setUserAddress(String userAddress) {
		this.mUserAddress = userAddress;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}

	public String getRange() {
		return mRange;
	}

	public void setRange(String range) {
		this.mRange = range;
	}

	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean check) {
		this.mCheck = check;
	}
	
	public boolean isOutsideSet() {
		return mOutsideSet;
	}

	public void setOutsideSet(boolean outsideSet) {
		this.mOutsideSet = outsideSet;
	}

    public List<AttendRecordEntity> getAttends() {
		return mAttends;
	}

	public void setAttends(List<AttendRecordEntity> list) {
		this.mAttends = list;
	}

	/**
	 * Scalar keys that are absent or null leave their fields at the previous value, so re-parsing
	 * into a used instance mixes old and new data.
	 */
	@Override
	public void parseEntity(String jsonStr) throws JSONException {								
		JSONObject jsonObj = new JSONObject(jsonStr);	
		if(!jsonObj.isNull("Month")){
			mMonth = jsonObj.getString("Month");
		}	
		if(!jsonObj.isNull("AttendDate")){
			mAttendDate = jsonObj.getString("AttendDate");
		}
		if(!jsonObj.isNull("AttendTime")){
			mAttendTime = jsonObj.getString("AttendTime");
		}
		if(!jsonObj.isNull("UserAddressName")){
			mUserAddressName = jsonObj.getString("UserAddressName");
		}
		if(!jsonObj.isNull("UserAddress")){
			mUserAddress = jsonObj.getString("UserAddress");
		}	
		// getBoolean accepts true/false or the strings "true"/"false" and throws JSONException for
		// anything else, such as 1 or "yes".
		if(!jsonObj.isNull("OutsideAttendLocationSet")){
			mOutsideSet = jsonObj.getBoolean("OutsideAttendLocationSet");
		}	
		if(!jsonObj.isNull("Longitude")){
			mLongitude = jsonObj.getString("Longitude");
		}
		if(!jsonObj.isNull("Latitude")){
			mLatitude = jsonObj.getString("Latitude");
		}
		if(!jsonObj.isNull("Range")){
			mRange = jsonObj.getString("Range");
		}
		// getJSONArray throws JSONException when AttendLocationSet is present but not an array. An
		// empty array adds nothing. Because children may carry their own AttendLocationSet, the
		// nesting recurses to any depth.
		if(!jsonObj.isNull("AttendLocationSet")){	
			JSONArray datalist = jsonObj.getJSONArray("AttendLocationSet");
			if (datalist != null&&datalist.length()>0) {										
				for(int i=0;i<datalist.length();i++){
					String json = datalist.getString(i);
					AttendRecordEntity entity = new AttendRecordEntity();
					entity.parseEntity(json);
					mAttends.add(entity);
				}	
	         }	
		}
	 }
}
