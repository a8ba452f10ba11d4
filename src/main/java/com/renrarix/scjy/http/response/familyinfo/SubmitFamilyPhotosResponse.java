/*
 * Adds only a serialVersionUID to HttpResponse, so handlers recognise this result by its type.
 */
package com.renrarix.scjy.http.response.familyinfo;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 保存家庭成员照片信息
 */
public class SubmitFamilyPhotosResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
