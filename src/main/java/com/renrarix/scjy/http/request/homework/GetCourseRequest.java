/*
 * Builds a GetCourse call on host type 11 with only the token, like GetClassAndCourseRequest but
 * to a different endpoint.
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 学生的作业科目
 */
public class GetCourseRequest extends HttpRequest
{
	public GetCourseRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "GetCourse";
		mParams.put("Token", token);
	}
}
