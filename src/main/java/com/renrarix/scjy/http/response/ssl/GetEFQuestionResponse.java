/*
 * Builds the group list of the paper given at construction from a successful paper-detail
 * response. saveDataToDB walks the returned questions in order. A question with group id 0 or
 * below is appended to the list directly. A grouped question is put into the group object looked
 * up by its id. Consecutive questions of one group therefore share a single list entry. Type and
 * offset travel with the response for its handler.
 */
package com.renrarix.scjy.http.response.ssl;

import android.content.Context;

import com.renrarix.scjy.data.entity.ssl.PaperDetailEntity;
import com.renrarix.scjy.data.entity.ssl.QGroupEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.List;

/**
 * 获取错误和收藏题目的响应数据
 */
public class GetEFQuestionResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private PaperDetailEntity mPaper;

	private int mType;

	private int mIndexOffset;

	public GetEFQuestionResponse(int type, PaperDetailEntity paper, int offset)
	{
		mType = type;
		mPaper = paper;
		mIndexOffset = offset;
	}

	public int getType()
	{
		return mType;
	}

	public void setType(int type)
	{
		mType = type;
	}

	public int getIndexOffset()
	{
		return mIndexOffset;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{
		if (getTaskError() != AsyncTask.TaskError.NONE)
		{
			return;
		}

		PaperDetailEntity entity = (PaperDetailEntity)getBaseEntity();
		if (entity.getCode() != 0)
		{
			return;
		}

		List<QuestionEntity> data = entity.getQuestions();
		for (QuestionEntity q : data)
		{
			if (thread.isInterrupted())
			{
				break;
			}
			List<QGroupEntity> tempGroups = mPaper.getGroupQs();

			//未分组试题
			if (q.getGroupId() <= 0)
			{
				// An ungrouped question can go straight into the group list because QuestionEntity
				// is a QGroupEntity.
				tempGroups.add(q);
				continue;
			}

			//分组试题

			//获取groupEntity
			q.setGroup(entity.getGroups().get("" + q.getGroupId()));

			//尝试第一次添加groupQ
			if (tempGroups.size() <= 0)
			{
				QGroupEntity group = entity.getGroups().get("" + q.getGroupId());
				group.getQuestions().add(q);
				tempGroups.add(group);
				continue;
			}

			//获取集合中最后一个groupQ
			QGroupEntity group = tempGroups.get(tempGroups.size() - 1);
			// Only the last entry is compared. For example, group ids 0,3,3,0 give three entries:
			// the first question, group 3 holding two questions, and the last question.
			if (group.getGroupId() == q.getGroupId())
			{
				//前后groupQ是同一对象
				group.getQuestions().add(q);
			}
			else
			{
				//前后groupQ不为同一对象
				group = entity.getGroups().get("" + q.getGroupId());
				group.getQuestions().add(q);
				tempGroups.add(group);
			}
		}
	}
}
