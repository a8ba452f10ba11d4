/*
 * Adds only a serialVersionUID to HttpResponse, so handlers recognise this result by its type.
 */
package com.renrarix.scjy.http.response.chat;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 视频通话邀请
 */
public class StartVideoCallResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
