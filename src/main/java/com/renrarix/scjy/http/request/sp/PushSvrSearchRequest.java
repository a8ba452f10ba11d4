/*
 * Builds a PushSvrSearch page request on host type 10 with keyword, type, category and area
 * filters plus index paging. The keyword and areaCode are put as given, and the four ints are sent
 * as decimal text.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 搜索服务号
 */
public class PushSvrSearchRequest extends HttpRequest
{
	public PushSvrSearchRequest(Class<? extends BaseEntity> baseEntityClass, String token, String keyword, int spType, int category, String areaCode, int pageIndex, int pageSize)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "PushSvrSearch";
		mParams.put("Token", token);
		mParams.put("Keyword", keyword);
		mParams.put("Type", "" + spType);
		mParams.put("Category", "" + category);
		mParams.put("AreaCode", areaCode);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("PageSize", "" + pageSize);
	}
}
