/*
 * Builds a GetNoRead call on host type 11 for one homework. It sends the int id as a decimal
 * string alongside the token.
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 作业的未读学生，按班级
 */
public class GetNoReadRequest extends HttpRequest
{
	public GetNoReadRequest(Class<? extends BaseEntity> baseEntityClass, String token, int id)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "GetNoRead";
		mParams.put("Token", token);
		mParams.put("Id", "" + id);
	}
}
