/*
 * HttpResponse subclass that holds the one timing id passed to its constructor and hands it back
 * unchanged through a getter.
 */
package com.renrarix.scjy.http.response.timing;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class DeleteTimingMessageHistoryResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mTimingId;
	
	public DeleteTimingMessageHistoryResponse(int timingId)
	{
		mTimingId = timingId;
	}
	
	public int getTimingId()
	{
		return mTimingId;
	}
}
