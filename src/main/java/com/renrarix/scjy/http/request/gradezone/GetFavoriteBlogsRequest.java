/*
 * Builds a GetFavoriteBlogs page request on host type 6. It sends the token, the page size and the
 * maxId cursor, with both integers converted to decimal strings.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 我的收藏，maxId 为 -1 时从最新开始
 */
public class GetFavoriteBlogsRequest extends HttpRequest
{
	public GetFavoriteBlogsRequest(Class<? extends BaseEntity> baseEntityClass, String token, int pageSize, int maxId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "GetFavoriteBlogs";
		mParams.put("Token", token);
		mParams.put("PageSize", "" + pageSize);
		mParams.put("MaxId", "" + maxId);
	}
}
