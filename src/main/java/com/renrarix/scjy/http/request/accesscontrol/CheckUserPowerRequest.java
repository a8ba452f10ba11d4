/*
 * Asks "CheckUserPower" whether the token's user holds the module permission named by PowerCode.
 * Both strings are sent exactly as given.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: CheckUserPowerRequest
 * @Description: 查看用户是否有该模块权限
 * 
 */
public class CheckUserPowerRequest extends HttpRequest
{
	public CheckUserPowerRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String PowerCode)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "CheckUserPower";

		mParams.put("Token", Token);
		mParams.put("PowerCode", PowerCode);
	}
}
