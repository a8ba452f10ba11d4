/*
 * Holds the Tel, SQQ and TQQ strings read from one JSON object.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服信息实体
 */
public class AboutInfoEntity extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * All three start empty, so the getters return a non-null string unless a setter was given
	 * null.
	 */
	private String mTel = "";
	private String mSQQ = "";
	private String mTQQ = "";

	public String getTel() {
		return mTel;
	}

	public void setTel(String tel) {
		this.mTel = tel;
	}

	public String getSQQ() {
		return mSQQ;
	}

	public void setSQQ(String sQQ) {
		this.mSQQ = sQQ;
	}

	public String getTQQ() {
		return mTQQ;
	}

	public void setTQQ(String tQQ) {
		this.mTQQ = tQQ;
	}

	/**
	 * Overwrites a field only when its key exists and is not JSON null, so absent keys leave the
	 * earlier value in place.
	 */
	@Override
	public void parseEntity(String string) throws JSONException {
		
		JSONObject object = new JSONObject(string);

		if (!object.isNull("Tel")) {
			
			mTel = object.getString("Tel");
		}
		
		if (!object.isNull("SQQ")) {
			
			mSQQ = object.getString("SQQ");
		}
		
		if (!object.isNull("TQQ")) {
			
			mTQQ = object.getString("TQQ");
		}
	}
}
