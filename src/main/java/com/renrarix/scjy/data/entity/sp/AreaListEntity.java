/*
 * Turns a JSON array text into a list of AreaEntity objects, one per element, in array order.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	private List<AreaEntity> mAreas = new ArrayList<AreaEntity>();
	
	public List<AreaEntity> getAreas()
	{
		return mAreas;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		// Each element's text goes to AreaEntity.parseEntity and is appended to mAreas, so a
		// second parse adds to the list, and an exception midway leaves the earlier areas in it.
		for(int i = 0; i < jsonArray.length(); i++)
		{
			AreaEntity area = new AreaEntity();
			String json1 = jsonArray.getString(i);
			area.parseEntity(json1);
			mAreas.add(area);
		}
	}
}
