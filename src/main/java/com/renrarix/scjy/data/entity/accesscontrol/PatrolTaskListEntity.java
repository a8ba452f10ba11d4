/*
 * Turns a JSON array of patrol tasks into a list, parsing each element with a new
 * PatrolTaskEntity.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolTaskListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<PatrolTaskEntity> mPatrolTasks;

	public PatrolTaskListEntity()
	{
		super();

		mPatrolTasks = new ArrayList<PatrolTaskEntity>();
	}

	public List<PatrolTaskEntity> getPatrolTasks()
	{
		// Hands out the internal list itself, so callers share its contents.
		return (mPatrolTasks);
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		JSONArray json = new JSONArray(entityText);

		// Parsed tasks are appended after any that are already present. An exception from one
		// element leaves the earlier tasks in the list.
		for (int i = 0; i < json.length(); i++)
		{
			PatrolTaskEntity patrolTask = new PatrolTaskEntity();

			String text = json.getString(i);

			patrolTask.parseEntity(text);

			mPatrolTasks.add(patrolTask);
		}
	}

}
