/*
 * Builds a SetFeedback request on host type 2 with the message, title and token. Here the token
 * goes under the lower-case key token, not the Token key that most requests use.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class FeedbackRequest extends HttpRequest
{
	public FeedbackRequest(Class<? extends BaseEntity> entityClass, String token, String message, String title)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 2;
		mUrl = "SetFeedback";
		mParams.put("message", message);
		mParams.put("Title", title);
		mParams.put("token", token);
	}
}
