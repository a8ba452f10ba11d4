/*
 * Holds three values fixed at construction: the person flag, the SN and a newId. The result
 * handler reads them back alongside the fetched page.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 新鲜事
 */
public class GetBlogsResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private boolean mPerson;
	private String mSN;
	private long mNewId;

	public GetBlogsResponse(boolean person, String sn, long newId)
	{
		mPerson = person;
		mSN = sn;
		mNewId = newId;
	}

	public boolean isPerson()
	{
		return mPerson;
	}

	public String getSN()
	{
		return mSN;
	}

	public long getNewId()
	{
		return mNewId;
	}
}
