/*
 * Parses a JSON array text into SpEntity objects, one per element, kept in mSps in array order.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	private List<SpEntity> mSps = new ArrayList<SpEntity>();
	
	public List<SpEntity> getSps()
	{
		return mSps;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		// Elements are appended, so a second parse on the same instance adds to the list, and
		// getSps returns that same live list.
		for(int i = 0; i < jsonArray.length(); i++)
		{
			SpEntity sp = new SpEntity();
			String json1 = jsonArray.getString(i);
			sp.parseEntity(json1);
			mSps.add(sp);
		}
	}
}
