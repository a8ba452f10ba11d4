/*
 * Parses a JSON array into CourseEntity items in array order, appending them to the held list.
 */
package com.renrarix.scjy.data.entity.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();

	public List<CourseEntity> getCourses() {
		return mCourses;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		// Each element is taken as JSON text and parsed again by a new CourseEntity; a repeated
		// parse adds duplicates rather than replacing the list.
		for (int i = 0; i < array.length(); i++) {
			CourseEntity item = new CourseEntity();
			item.parseEntity(array.getString(i));
			mCourses.add(item);
		}
	}
}
