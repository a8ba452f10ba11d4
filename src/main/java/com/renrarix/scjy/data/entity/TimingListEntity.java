/*
 * Decodes a JSON array into TimingEntity items, one per element and in array order, by handing
 * each element's string form to TimingEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TimingListEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private List<TimingEntity> mTimings = new ArrayList<TimingEntity>();
	
	public TimingListEntity()
	{
		
	}

	public List<TimingEntity> getTimings()
	{
		// Returns the list object itself, so changes a caller makes to it show up here.
		return mTimings;
	}

	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONArray array = new JSONArray(json);
		// The list is never cleared, so a second call to parseEntity appends to the earlier
		// results; if an element fails to parse, the items added before it stay in the list.
		for(int i = 0; i < array.length(); i ++)
		{
			TimingEntity entity = new TimingEntity();
			String itemJson = array.getString(i);
			entity.parseEntity(itemJson);
			mTimings.add(entity);
		}
		
	}

}
