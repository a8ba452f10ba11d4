/*
 * Builds a ReadHomework call on host type 11 that sends the token and the homework id string
 * exactly as the caller passes them.
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 学生标记作业已读
 */
public class ReadHomeworkRequest extends HttpRequest
{
	public ReadHomeworkRequest(Class<? extends BaseEntity> baseEntityClass, String token, String id)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "ReadHomework";
		mParams.put("Token", token);
		mParams.put("Id", id);
	}
}
