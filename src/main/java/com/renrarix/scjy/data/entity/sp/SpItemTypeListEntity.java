/*
 * Reads a JSON array of category items into SpItemTypeEntity objects and writes them back out as
 * JSON array text.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpItemTypeListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	private List<SpItemTypeEntity> mSpItemTypes = new ArrayList<SpItemTypeEntity>();
	
	public List<SpItemTypeEntity> getSpItemTypes()
	{
		return mSpItemTypes;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		for(int i = 0; i < jsonArray.length(); i++)
		{
			SpItemTypeEntity sp = new SpItemTypeEntity();
			String json1 = jsonArray.getString(i);
			sp.parseEntity(json1);
			mSpItemTypes.add(sp);
		}
	}
	
	public String getJsonString()
	{
		String str = "";
		try
		{
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < mSpItemTypes.size(); i++)
			{
				SpItemTypeEntity sp = mSpItemTypes.get(i);
				// Each element is stored as a JSON string holding the item's object text, not as a
				// nested object; parseEntity still reads such arrays, since getString(i) yields
				// that text for SpItemTypeEntity to parse.
				String json1 = sp.getJsonString();
				jsonArray.put(json1);
			}
			str = jsonArray.toString();
		}
		catch(Exception e)
		{
			// Failures are printed and swallowed, giving an empty string; an empty list gives
			// "[]".
			e.printStackTrace();
		}
		return str;
	}
}
