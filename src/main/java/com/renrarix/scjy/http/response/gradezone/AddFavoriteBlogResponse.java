/*
 * Adds only a serialVersionUID to HttpResponse, so handlers recognise this result by its type.
 */
package com.renrarix.scjy.http.response.gradezone;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 收藏新鲜事
 */
public class AddFavoriteBlogResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
