/*
 * HttpResponse subclass holding a single int id that is set once in the constructor.
 */
package com.renrarix.scjy.http.response.wrongbook;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class DelWrongCategoryResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mId;
	
	public DelWrongCategoryResponse(int Id)
	{
		mId = Id;
	}
	
	/**
	 * Returns the id that was passed to the constructor.
	 */
	public int getCourseId()
	{
		return mId;
	}
}
