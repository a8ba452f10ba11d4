/*
 * Builds a GetClassAndCourse call on host type 11, which every homework request here uses, with
 * the token as its single parameter.
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 老师布置作业可选的班级和科目
 */
public class GetClassAndCourseRequest extends HttpRequest
{
	public GetClassAndCourseRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "GetClassAndCourse";
		mParams.put("Token", token);
	}
}
