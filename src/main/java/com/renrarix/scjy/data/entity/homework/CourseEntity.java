/*
 * One homework course parsed from JSON, with the Id kept as a string.
 */
package com.renrarix.scjy.data.entity.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生的作业科目
 */
public class CourseEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mId = "";
	private String mName = "";

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		// getString turns a numeric Id into its text form; absent keys leave "".
		if (!json.isNull("Id")) {
			mId = json.getString("Id");
		}

		if (!json.isNull("Name")) {
			mName = json.getString("Name");
		}
	}
}
