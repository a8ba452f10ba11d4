/*
 * Keeps the type, id and offset of the request alongside its HTTP response. Type and id can be
 * replaced through setters; the offset is fixed.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 试卷相关的错误统计响应
 */
public class DelEFQuestionResponse extends HttpResponse
{
	private int mType;

	private long mID;

	private static final long serialVersionUID = 1L;

	private int mIndex;
	
	public DelEFQuestionResponse(int type, long id, int offset)
	{
		mType = type;
		mID = id;
		// The offset argument is stored as the index that getIndex returns.
		mIndex = offset;
	}

	public int getType()
	{
		return mType;
	}

	public void setType(int type)
	{
		mType = type;
	}

	public long getID()
	{
		return mID;
	}

	public void setID(long id)
	{
		mID = id;
	}

	public int getIndex()
	{
		return mIndex;
	}
}
