/*
 * Adds only a serialVersionUID to HttpResponse, so handlers recognise this result by its type.
 */
package com.renrarix.scjy.http.response.familyinfo;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 家庭成员照片
 */
public class GetFamilyPhotosResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
