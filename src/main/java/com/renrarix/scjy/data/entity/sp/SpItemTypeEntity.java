/*
 * Holds a category's name and id plus a selection flag, reading and writing a JSON object with
 * SvrCategoryId and Name keys; the selection flag is left out of the JSON in both directions.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SpItemTypeEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	/**
	 * 名称
	 */
	private String mName	= "";
	
	/**
	 * 代号ID
	 */
	private int mID;
	
	/**
	 * 是否选中
	 */
	private boolean mSelected;

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public int getID()
	{
		return mID;
	}

	public void setID(int id)
	{
		mID = id;
	}

	public boolean isSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean selected)
	{
		mSelected = selected;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject json = new JSONObject(jsonString);
		if(!json.isNull("Name"))
		{
			mName = json.getString("Name");
		}
		if(!json.isNull("SvrCategoryId"))
		{
			mID = json.getInt("SvrCategoryId");
		}
	}
	
	/**
	 * Returns the object already rendered as text; SpItemTypeListEntity places that text into its
	 * array as a string element.
	 */
	public String getJsonString() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("SvrCategoryId", mID);
		json.put("Name", mName);

		return json.toString();
	}
}
