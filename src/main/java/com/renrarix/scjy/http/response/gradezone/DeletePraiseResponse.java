/*
 * Holds both the gzNewId and the praiseId given at construction. Together they let the result
 * handler tell which praise on which blog was removed.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 取消赞
 */
public class DeletePraiseResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mGZNewId;
	private int mPraiseId;

	public DeletePraiseResponse(int gzNewId, int praiseId)
	{
		mGZNewId = gzNewId;
		mPraiseId = praiseId;
	}

	public int getGZNewId()
	{
		return mGZNewId;
	}

	public int getPraiseId()
	{
		return mPraiseId;
	}
}
