/*
 * Models a column as a tree, where each node carries an id, name, developer type and content plus
 * child columns of the same type. parseEntity reads one JSON object and recurses into SubColumn.
 * getJsonString walks the tree the other way, building one JSONObject per node. SpColumnListEntity
 * uses both to read and write whole column lists.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpColumnEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	/**
	 * 栏目ID
	 */
	private int mColumnID;
	
	/**
	 * 栏目名称
	 */
	private String mName = "";
	
	/**
	 * 开发者类型
	 */
	private int mDeveloperType;
	
	/**
	 * 开发者内容
	 */
	private String mDeveloperContent = "";
	
	/**
	 * 子栏目列表
	 */
	private List<SpColumnEntity> mSpSubColumns = new ArrayList<SpColumnEntity>();

	public int getColumnID()
	{
		return mColumnID;
	}

	public void setColumnID(int columnID)
	{
		mColumnID = columnID;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public int getDeveloperType()
	{
		return mDeveloperType;
	}
	
	public void setDeveloperType(int developerType)
	{
		mDeveloperType = developerType;
	}
	
	public String getDeveloperContent()
	{
		return mDeveloperContent;
	}
	
	public void setDeveloperContent(String developerContent)
	{
		mDeveloperContent = developerContent;
	}

	public List<SpColumnEntity> getSpSubColumns()
	{
		return mSpSubColumns;
	}
	
	/**
	 * Replaces the held list reference, so later parses append to the caller's list; a null list
	 * makes getJsonString fail at its size check.
	 */
	public void setSpSubColumns(List<SpColumnEntity> spSubColumns)
	{
		mSpSubColumns = spSubColumns;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject json = new JSONObject(jsonString);
		// Each key is copied only when present and not JSON null; otherwise the field keeps its
		// prior value, which is an empty string or 0 at construction.
		if(!json.isNull("Name"))
		{
			mName = json.getString("Name");
		}
		if(!json.isNull("ColumnID"))
		{
			mColumnID = json.getInt("ColumnID");
		}
		if(!json.isNull("DeveloperType"))
		{
			mDeveloperType = json.getInt("DeveloperType");
		}
		if(!json.isNull("DeveloperContent"))
		{
			mDeveloperContent = json.getString("DeveloperContent");
		}
		if(!json.isNull("SubColumn"))
		{
			// Each child is parsed recursively from its element text and appended after any
			// children already held.
			JSONArray jsonArray = json.getJSONArray("SubColumn");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				SpColumnEntity column = new SpColumnEntity();
				String json1 = jsonArray.getString(i);
				column.parseEntity(json1);
				mSpSubColumns.add(column);
			}
		}
	}
	
	public JSONObject getJsonString() throws JSONException
	{
		JSONObject json0 = new JSONObject();
		
		json0.put("ColumnID", mColumnID);
		json0.put("Name", mName);
		json0.put("DeveloperType", mDeveloperType);
		json0.put("DeveloperContent", mDeveloperContent);
		
		// SubColumn is written only when children exist, so a leaf yields four keys; parseEntity
		// then finds no SubColumn and leaves the list empty, so a round trip keeps the tree's
		// shape.
		if(mSpSubColumns.size() > 0)
		{
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < mSpSubColumns.size(); i++)
			{
				SpColumnEntity column = mSpSubColumns.get(i);
				JSONObject json1 = column.getJsonString();
				jsonArray.put(json1);
			}
			json0.put("SubColumn", jsonArray);
		}
		
		return json0;
	}
}
