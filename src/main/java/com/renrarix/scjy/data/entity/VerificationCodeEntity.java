/*
 * Extracts one string, the CheckCode value of a JSON object, and holds it for the getter and
 * setter.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:验证码实体
 */
public class VerificationCodeEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty and stays empty if CheckCode is missing or JSON null, so callers get an empty
	 * string rather than null in that case.
	 */
	private String mVerificationCode = "";
	
	public VerificationCodeEntity()
	{

	}
	
	public String getVerificationCode()
	{
		return mVerificationCode;
	}

	public void setVerificationCode(String verificationCode)
	{
		this.mVerificationCode = verificationCode;
	}

	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject object = new JSONObject(json);
				
		if (!object.isNull("CheckCode"))
		{
			mVerificationCode = object.getString("CheckCode");
		}
	}
}
