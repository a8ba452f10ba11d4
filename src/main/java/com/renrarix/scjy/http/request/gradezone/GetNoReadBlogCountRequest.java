/*
 * Builds a GetNoReadBlogCount call on host type 6. The unreads argument is put unchanged, so the
 * caller must hand it over already written as text.
 */
package com.renrarix.scjy.http.request.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 各班级未读新鲜事、评论数；unreads 为 [{ClassId,BlogId,CommentId}]
 */
public class GetNoReadBlogCountRequest extends HttpRequest
{
	public GetNoReadBlogCountRequest(Class<? extends BaseEntity> baseEntityClass, String token, String unreads)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 6;
		mUrl = "GetNoReadBlogCount";
		mParams.put("Token", token);
		mParams.put("Unreads", unreads);
	}
}
