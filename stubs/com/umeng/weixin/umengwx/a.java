// Stand-in for the Umeng WeChat bridge's obfuscated request type com.umeng.weixin.umengwx.a
// (a request from WeChat; not served by any registry).
package com.umeng.weixin.umengwx;

import android.os.Bundle;

public class a
{
	public String transaction;

	public void fromBundle(Bundle bundle)
	{
		transaction = bundle.getString("_wxapi_basereq_transaction");
	}
}
