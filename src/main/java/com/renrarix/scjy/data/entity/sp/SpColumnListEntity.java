/*
 * Parses a JSON array of columns into SpColumnEntity objects and serialises them back into JSON
 * array text.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpColumnListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	private List<SpColumnEntity> mSpColumns = new ArrayList<SpColumnEntity>();
	
	public List<SpColumnEntity> getSpColumns()
	{
		return mSpColumns;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		// Elements are appended in array order, so a second parse adds to the existing list
		// instead of replacing it.
		for(int i = 0; i < jsonArray.length(); i++)
		{
			SpColumnEntity column = new SpColumnEntity();
			String json1 = jsonArray.getString(i);
			column.parseEntity(json1);
			mSpColumns.add(column);
		}
	}
	
	public String getJsonString()
	{
		String str = "";
		try
		{
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < mSpColumns.size(); i++)
			{
				SpColumnEntity column = mSpColumns.get(i);
				JSONObject json = column.getJsonString();
				jsonArray.put(json);
			}
			str = jsonArray.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
}
