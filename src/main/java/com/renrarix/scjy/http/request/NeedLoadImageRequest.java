/*
 * Builds a NeedLoadImage request on host type 1 from a type and a long date, both sent as decimal
 * text. Unlike most requests, it carries no token.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 是否重新下载图片请求
 * 
 */
public class NeedLoadImageRequest extends HttpRequest
{

	public NeedLoadImageRequest(Class<? extends BaseEntity> cls, int type, long date)
	{
		super();

		mBaseEntityClass = cls;
		mHostAddressType = 1;
		mUrl = "NeedLoadImage";
		mParams.put("Type", "" + type);
		mParams.put("Date", "" + date);
	}

}
