/*
 * Builds a paged QuerySchool request that searches by name text, with mNeedHeadInfo cleared. It
 * uses the caller's page size and index and the same fixed OS and ClientVer values as ExistMobile.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class SchoolCodeRequest extends HttpRequest
{
	public SchoolCodeRequest(Class<? extends BaseEntity> cls, String content, int pageSize, int pageIndex)
	{
		super();
		
		mNeedHeadInfo = false;
		mBaseEntityClass = cls;
		mUrl = "QuerySchool";
		mParams.put("Name", content);
		mParams.put("PageSize", "" + pageSize);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("OS", "2");
		mParams.put("ClientVer", "5.1.0.scjy.1.0.0");
	}
}
