/*
 * Holds one area's name, code and a checked flag, filling name and code from JSON object text;
 * AreaListEntity builds one of these per array element.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	/**
	 * 名称
	 */
	private String mName		= "";
	
	/**
	 * 区域编码
	 */
	private String mAreaCode	= "";
	
	/**
	 * 是否选中
	 */
	private boolean mChecked;

	public String getName()
	{
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public String getAreaCode()
	{
		return mAreaCode;
	}

	public void setAreaCode(String areaCode)
	{
		mAreaCode = areaCode;
	}

	public boolean isChecked()
	{
		return mChecked;
	}

	public void setChecked(boolean checked)
	{
		mChecked = checked;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject json = new JSONObject(jsonString);
		// Name and Code are copied only when present and not JSON null, so a missing key keeps the
		// prior value, an empty string at first; mChecked is never read from JSON.
		if(!json.isNull("Name"))
		{
			mName = json.getString("Name");
		}
		if(!json.isNull("Code"))
		{
			mAreaCode = json.getString("Code");
		}
	}
}
