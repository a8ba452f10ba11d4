/*
 * Parses a JSON array whose elements are question objects into QuestionEntity instances and keeps
 * them in order in the list returned by getQuestions. Elements are appended, so a second
 * parseEntity call adds to the earlier questions. A malformed element throws JSONException out of
 * parseEntity.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionPaperListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

	public List<QuestionEntity> getQuestions()
	{
		return mQuestions;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException
	{
		JSONArray array = new JSONArray(jsonStr);

		for (int i = 0; i < array.length(); i++)
		{
			QuestionEntity entity = new QuestionEntity();
			String str = array.getString(i);
			entity.parseEntity(str);

			mQuestions.add(entity);
		}
	}
}
