/*
 * Parses a JSON array into WrongCourseEntity objects and appends each one, in order, to the list
 * that getCourses returns. Each element's JSON text is handed to WrongCourseEntity.parseEntity,
 * and any JSONException propagates to the caller while earlier elements stay in the list.
 */
package com.renrarix.scjy.data.entity.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WrongCourseListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<WrongCourseEntity> mCourses = new ArrayList<WrongCourseEntity>();

	public List<WrongCourseEntity> getCourses()
	{
		return mCourses;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException
	{
		JSONArray array = new JSONArray(jsonStr);
		
		for (int i = 0; i < array.length(); i++)
		{
			WrongCourseEntity entity = new WrongCourseEntity();
			String str = array.getString(i);
			entity.parseEntity(str);

			mCourses.add(entity);
		}
	}
}
