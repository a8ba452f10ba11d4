/*
 * HttpResponse subclass holding a long wrong-book id, a String image id and an int type, all set
 * once in the constructor and read back through getters.
 */
package com.renrarix.scjy.http.response.wrongbook;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetWrongBookResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private long mWrongBookId;
	private String mImageId;
	private int mType;
	
	public GetWrongBookResponse(long wrongBookId, String imageId, int type)
	{
		mWrongBookId = wrongBookId;
		mImageId = imageId;
		mType = type;
	}
	
	public long getWrongBookId()
	{
		return mWrongBookId;
	}
	
	public String getImageId()
	{
		return mImageId;
	}
	
	public int getType()
	{
		return mType;
	}
}
