/*
 * Parses an exam report object with two parts: the summary under SynthesisReport goes into an
 * OverAllReportEntity, and each element of the DetailedReport array becomes a QuestionEntity
 * appended to mQuestions.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The summary is created up front, so getOverAllReport returns a usable object even when the
	 * JSON has no SynthesisReport.
	 */
	private OverAllReportEntity mOverAllReport = new OverAllReportEntity();
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

	public OverAllReportEntity getOverAllReport()
	{
		return mOverAllReport;
	}

	public List<QuestionEntity> getQuestions()
	{
		return mQuestions;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException
	{
		JSONObject jsonObj = new JSONObject(jsonStr);

		if (!jsonObj.isNull("SynthesisReport"))
		{
			// org.json's getString returns the nested object's JSON text, which
			// OverAllReportEntity then parses itself.
			mOverAllReport.parseEntity(jsonObj.getString("SynthesisReport"));
		}

		if (!jsonObj.isNull("DetailedReport"))
		{
			JSONArray array = jsonObj.getJSONArray("DetailedReport");
			for (int i = 0; i < array.length(); i++)
			{
				QuestionEntity entity = new QuestionEntity();
				String str = array.getString(i);
				entity.parseEntity(str);

				mQuestions.add(entity);
			}
		}
	}
}
