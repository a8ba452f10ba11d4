/*
 * Turns a JSON array of reasons into a list, parsing each element with its own ReasonEntity.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReasonListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<ReasonEntity> mReasons;
	
	public ReasonListEntity()
	{
		super();
		
		mReasons = new ArrayList<ReasonEntity>();
	}
	
	public List<ReasonEntity> getReasons()
	{
		// Returns the internal list, not a copy.
		return (mReasons);
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		JSONArray json = new JSONArray(entityText);
		
		// Each parse appends to the list, and an exception from one element keeps the reasons
		// added before it.
		for (int i = 0; i < json.length(); i++)
		{
			ReasonEntity reason = new ReasonEntity();
			
			String text = json.getString(i);
			
			reason.parseEntity(text);
			
			mReasons.add(reason);
		}
	}

}
