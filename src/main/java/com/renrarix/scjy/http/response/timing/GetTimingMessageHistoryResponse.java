/*
 * HttpResponse subclass that adds no state of its own beyond a serialization version id.
 */
package com.renrarix.scjy.http.response.timing;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetTimingMessageHistoryResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
