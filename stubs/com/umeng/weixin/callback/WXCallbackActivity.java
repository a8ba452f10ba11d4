// Stand-in for the Umeng WeChat bridge's com.umeng.weixin.callback.WXCallbackActivity (not served by any
// registry). WeChat starts it with its answer in the intent extras; no WeChat client runs here, so it
// reads the answer (a request a or a response b) from the extras and closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.weixin.umengwx.a;
import com.umeng.weixin.umengwx.b;

public class WXCallbackActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		a(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		a(intent);
	}

	protected void a(Intent intent)
	{
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null && extras.containsKey("_wxapi_baseresp_errcode"))
		{
			b resp = new b();
			resp.fromBundle(extras);
			a(resp);
		}
		else if (extras != null && extras.containsKey("_wxapi_basereq_transaction"))
		{
			a req = new a();
			req.fromBundle(extras);
			a(req);
		}
		finish();
	}

	public void a(b resp)
	{
	}

	public void a(a req)
	{
	}
}
