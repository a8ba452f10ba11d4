/*
 * Declares only a serialVersionUID, so handlers recognise this result by its type.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 我的收藏
 */
public class GetFavoriteBlogsResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
