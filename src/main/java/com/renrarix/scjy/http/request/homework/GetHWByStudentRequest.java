/*
 * Builds a GetHWByStudent page request on host type 11. The course id is put exactly as given, and
 * the long lastId cursor is converted to decimal text.
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 学生的作业，courseId 为空时取全部科目
 */
public class GetHWByStudentRequest extends HttpRequest
{
	public GetHWByStudentRequest(Class<? extends BaseEntity> baseEntityClass, String token, String courseId, long lastId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "GetHWByStudent";
		mParams.put("Token", token);
		mParams.put("CourseId", courseId);
		mParams.put("LastId", "" + lastId);
	}
}
