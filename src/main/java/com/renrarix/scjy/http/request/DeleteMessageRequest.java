/*
 * Builds a DeleteUserMessage request from the token, a batch number and an SN. The long batch
 * number is sent as decimal text, and a null sn becomes the text null.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class DeleteMessageRequest extends HttpRequest
{
	public DeleteMessageRequest(Class<? extends BaseEntity> entityClass, String token, long batchNumber, String sn)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "DeleteUserMessage";
		mParams.put("Token", token);
		mParams.put("BatchNumber", "" + batchNumber);
		mParams.put("SN", "" + sn);
	}
}
