/*
 * Carries the sp id and state given at construction alongside the HTTP response, and exposes them
 * through getters with no setters.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 实现是否可以接收短提醒的响应数据
 */
public class UpdateReceiveMsgResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private int mSpId;

	private int mState;

	public UpdateReceiveMsgResponse(int spId, int state)
	{
		mSpId = spId;
		mState = state;
	}

	public int getSpId()
	{
		return mSpId;
	}
	
	public int getState()
	{
		return mState;
	}
}
