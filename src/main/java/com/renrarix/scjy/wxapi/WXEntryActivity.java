/*
 * Activity extending Umeng's WXCallbackActivity, in which onCreate, onNewIntent and each a(...)
 * override only call the superclass version, so behavior matches the parent class.
 */
package com.renrarix.scjy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.weixin.callback.WXCallbackActivity;
import com.umeng.weixin.umengwx.a;
import com.umeng.weixin.umengwx.b;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void a(Intent intent) {
		super.a(intent);
	}

	@Override
	public void a(b resp) {
		super.a(resp);
	}

	@Override
	public void a(a req) {
		super.a(req);
	}
}
