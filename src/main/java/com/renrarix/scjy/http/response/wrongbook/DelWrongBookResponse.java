/*
 * HttpResponse subclass that keeps the int wrong-book id passed to its constructor and returns it
 * unchanged from its getter.
 */
package com.renrarix.scjy.http.response.wrongbook;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class DelWrongBookResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mWrongBookId;
	
	public DelWrongBookResponse(int wrongBookId)
	{
		mWrongBookId = wrongBookId;
	}
	
	public int getWrongBookId()
	{
		return mWrongBookId;
	}
}
