/*
 * One wrong-question-book category parsed from JSON, with the id and name kept as strings.
 */
package com.renrarix.scjy.data.entity.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题本分类（科目）
 */
public class WrongCourseEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mId = "";
	private String mName = "";

	public String getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException
	{
		JSONObject jsonObj = new JSONObject(jsonStr);

		// Absent or JSON-null keys leave the empty-string default; a numeric Id becomes its text
		// form.
		if (!jsonObj.isNull("Id"))
		{
			mId = jsonObj.getString("Id");
		}

		if (!jsonObj.isNull("Name"))
		{
			mName = jsonObj.getString("Name");
		}
	}
}
