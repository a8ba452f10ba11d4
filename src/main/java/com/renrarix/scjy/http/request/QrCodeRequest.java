/*
 * Sets no endpoint name. Instead it uses host type 17, sets mIsCleanUrl, and passes qrtoken as the
 * url parameter together with the token and Qrid.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class QrCodeRequest extends HttpRequest
{
	public QrCodeRequest(Class<? extends BaseEntity> entityClass, String qrtoken, String token, String qrId)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 17;
		mNeedHeadInfo = false;
		mIsCleanUrl = true;
		mParams.put("url", qrtoken);
		mParams.put("Token", token);
		mParams.put("Qrid", qrId);
	}
}
