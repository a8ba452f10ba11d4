/*
 * Builds a ScanUserQRCodeSignIn call on host type 16. It sends the token, SN and school code as
 * strings, passed through without any check or conversion.
 */
package com.renrarix.scjy.http.request.homepageinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 扫描用户二维码签到
 */
public class ScanUserQRCodeSignInRequest extends HttpRequest
{
	public ScanUserQRCodeSignInRequest(Class<? extends BaseEntity> baseEntityClass, String token, String sn, String schoolCode)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 16;
		mUrl = "ScanUserQRCodeSignIn";
		mParams.put("Token", token);
		mParams.put("SN", sn);
		mParams.put("SchoolCode", schoolCode);
	}
}
