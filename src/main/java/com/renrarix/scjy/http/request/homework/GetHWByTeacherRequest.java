/*
 * Builds a GetHWByTeacher page request on host type 11. Its only cursor is lastId, converted by
 * string concatenation, so -1 is sent as "-1".
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 老师布置的作业，lastId 为 -1 时从最新开始
 */
public class GetHWByTeacherRequest extends HttpRequest
{
	public GetHWByTeacherRequest(Class<? extends BaseEntity> baseEntityClass, String token, long lastId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "GetHWByTeacher";
		mParams.put("Token", token);
		mParams.put("LastId", "" + lastId);
	}
}
