/*
 * Holds one answer option of a question and fills itself from a JSON object through parseEntity,
 * which overrides the BaseEntity method; the getters and setters expose the same five fields.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题选项
 * 
 */
public class QOptionEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** 选项id */
	private long mOptionId;
	/** 问题id */
	private long mQuestionId;
	/** 正确答案 */
	private String mAnswer = "";
	/** 顺序id */
	private long mOrderId;
	/** 选项内容 */
	private String mOption = "";

	public long getOptionId()
	{
		return mOptionId;
	}

	public void setOptionId(long optionId)
	{
		this.mOptionId = optionId;
	}

	public long getQuestionId()
	{
		return mQuestionId;
	}

	public void setQuestionId(long questionId)
	{
		this.mQuestionId = questionId;
	}

	public String getAnswer()
	{
		return mAnswer;
	}

	public void setAnswer(String answer)
	{
		this.mAnswer = answer;
	}

	public long getOrderId()
	{
		return mOrderId;
	}

	public void setOrderId(long orderId)
	{
		this.mOrderId = orderId;
	}

	public String getOption()
	{
		return mOption;
	}

	public void setOption(String option)
	{
		this.mOption = option;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException
	{
		JSONObject jsonObj;
		// A string that is not a JSON object makes this constructor throw JSONException, which
		// leaves this method before any field is changed.
		jsonObj = new JSONObject(jsonStr);

		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the field at its default: 0 for the ids and order, and an empty string for the
		// text fields.
		if (!jsonObj.isNull("ID"))
		{
			mOptionId = jsonObj.getLong("ID");
		}

		if (!jsonObj.isNull("QuestionID"))
		{
			mQuestionId = jsonObj.getLong("QuestionID");
		}

		if (!jsonObj.isNull("Answer"))
		{
			mAnswer = jsonObj.getString("Answer");
		}

		if (!jsonObj.isNull("OrderID"))
		{
			mOrderId = jsonObj.getLong("OrderID");
		}

		if (!jsonObj.isNull("Option"))
		{
			mOption = jsonObj.getString("Option");
		}
	}
}
