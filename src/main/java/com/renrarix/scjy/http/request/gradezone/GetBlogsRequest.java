/*
 * Builds a GetBlogs call on host type 6 carrying the token, SN, paging cursor and class id. The
 * long cursor is sent as text, so -1 becomes "-1".
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 班级或个人的新鲜事，lastId 为 -1 时从最新开始
 */
public class GetBlogsRequest extends HttpRequest
{
	public GetBlogsRequest(Class<? extends BaseEntity> baseEntityClass, String token, String sn, long lastId, int classId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "GetBlogs";
		mParams.put("Token", token);
		mParams.put("SN", sn);
		mParams.put("LastId", "" + lastId);
		mParams.put("ClassId", "" + classId);
	}
}
