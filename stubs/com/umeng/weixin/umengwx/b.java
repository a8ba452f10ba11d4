// Stand-in for the Umeng WeChat bridge's obfuscated response type com.umeng.weixin.umengwx.b
// (WeChat's answer to a share or sign-in; not served by any registry).
package com.umeng.weixin.umengwx;

import android.os.Bundle;

public class b
{
	public int errCode;
	public String errStr;
	public String transaction;

	public void fromBundle(Bundle bundle)
	{
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}
