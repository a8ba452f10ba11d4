/*
 * Holds the gzNewId given at construction unchanged so the result handler can read it back.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 赞
 */
public class AddPraiseResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mGZNewId;

	public AddPraiseResponse(int gzNewId)
	{
		mGZNewId = gzNewId;
	}

	public int getGZNewId()
	{
		return mGZNewId;
	}
}
