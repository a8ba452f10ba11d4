/*
 * Carries the picture position given at construction, with no setter, so the result handler knows
 * which position the upload belongs to.
 */
package com.renrarix.scjy.http.response.familyinfo;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 上传家庭照片
 */
public class UpdateFamilyPicResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
	private int mPicPosition;

	public UpdateFamilyPicResponse(int picPosition)
	{
		mPicPosition = picPosition;
	}

	public int getPicPosition()
	{
		return mPicPosition;
	}
}
