/*
 * Builds a GetTeacherClass call on host type 6 carrying only the token. It has the same shape as
 * the student variant but calls a different endpoint.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 老师所在的班级
 */
public class GetTeacherClassRequest extends HttpRequest
{
	public GetTeacherClassRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "GetTeacherClass";
		mParams.put("Token", token);
	}
}
