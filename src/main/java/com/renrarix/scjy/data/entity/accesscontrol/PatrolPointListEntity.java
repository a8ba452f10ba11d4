/*
 * Turns a JSON array of patrol points into a list, with each element re-read as text and parsed by
 * its own PatrolPointEntity.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolPointListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<PatrolPointEntity> mPatrolPoints;

	public PatrolPointListEntity()
	{
		super();
		
		mPatrolPoints = new ArrayList<PatrolPointEntity>();
	}
	
	public List<PatrolPointEntity> getPatrolPoints()
	{
		// The returned list is the internal one, so changes made through it affect this entity.
		return (mPatrolPoints);
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		JSONArray json = new JSONArray(entityText);

		// An empty array leaves the list unchanged. A failing element throws after the earlier
		// points have been added, and repeated parses keep appending.
		for (int i = 0; i < json.length(); i++)
		{
			PatrolPointEntity patrolPoint = new PatrolPointEntity();

			String text = json.getString(i);

			patrolPoint.parseEntity(text);

			mPatrolPoints.add(patrolPoint);
		}
	}

}
