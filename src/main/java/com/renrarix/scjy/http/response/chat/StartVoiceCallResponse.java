/*
 * Adds only a serialVersionUID to HttpResponse, so handlers recognise this result by its type.
 */
package com.renrarix.scjy.http.response.chat;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 语音通话邀请
 */
public class StartVoiceCallResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
