/*
 * Turns a JSON array of patrol records into a list, handing each element to a fresh
 * PatrolInfoEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolInfoListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<PatrolInfoEntity> mPatrolInfos;

	public PatrolInfoListEntity()
	{
		super();
		
		mPatrolInfos = new ArrayList<PatrolInfoEntity>();
	}
	
	public List<PatrolInfoEntity> getPatrolInfos()
	{
		// Returns the live list, not a copy, so the caller's changes show up here.
		return (mPatrolInfos);
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		JSONArray json = new JSONArray(entityText);

		// Results are appended, so a second parse adds to the first. An exception from one element
		// stops the loop, and the earlier records stay in the list.
		for (int i = 0; i < json.length(); i++)
		{
			PatrolInfoEntity patrolInfo = new PatrolInfoEntity();

			String text = json.getString(i);

			patrolInfo.parseEntity(text);

			mPatrolInfos.add(patrolInfo);
		}
	}

}
