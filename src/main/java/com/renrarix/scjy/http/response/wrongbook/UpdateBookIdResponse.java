/*
 * HttpResponse subclass that stores an int state and a String wrong-book id from its constructor,
 * with getters that return them unchanged and no setters.
 */
package com.renrarix.scjy.http.response.wrongbook;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class UpdateBookIdResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mState;
	private String mWrongBookId;
	
	public UpdateBookIdResponse(int state, String wrongBookId)
	{
		mState = state;
		mWrongBookId = wrongBookId;
	}
	
	public int getState()
	{
		return mState;
	}
	
	public String getWrongBookId()
	{
		return mWrongBookId;
	}
}
