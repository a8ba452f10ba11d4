/*
 * Builds a GetStudentClass call on host type 6 whose only parameter is the session token; no other
 * argument selects the student.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 学生（家长）所在的班级
 */
public class GetStudentClassRequest extends HttpRequest
{
	public GetStudentClassRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "GetStudentClass";
		mParams.put("Token", token);
	}
}
