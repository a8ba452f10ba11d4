/*
 * Holds one permission value as a string read from the "Power" key. A missing or null key keeps
 * the constructor value or whatever was set before.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPowerEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mPower;

	public UserPowerEntity()
	{
		super();
		
		mPower = "";
	}
	
	public String getPower()
	{
		return (mPower);
	}

	public void setPower(String power)
	{
		mPower = power;
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		// Throws JSONException if the text is not a JSON object. Otherwise only "Power" is read,
		// and any other keys are ignored.
		JSONObject json = new JSONObject(entityText);

		if (!json.isNull("Power"))
		{
			mPower = json.getString("Power");
		}
	}

}
