/*
 * Builds a DelHomework call on host type 11. Unlike GetNoReadRequest, the homework id arrives as a
 * String and is put exactly as given.
 */
package com.renrarix.scjy.http.request.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 删除作业
 */
public class DelHomeworkRequest extends HttpRequest
{
	public DelHomeworkRequest(Class<? extends BaseEntity> baseEntityClass, String token, String id)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 11;
		mUrl = "DelHomework";
		mParams.put("Token", token);
		mParams.put("Id", id);
	}
}
