/*
 * On a successful reply, stores the unpaid count from the parsed entity in shared settings, keyed
 * by the sn passed at construction.
 */
package com.renrarix.scjy.http.response.onlinepay;

import android.content.Context;

import com.renrarix.scjy.data.entity.onlinepay.UnpayCountEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

/**
 * 获取待支付数量响应
 *
 */
public class GetUnpayCountResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as empty, but the constructor always overwrites it, so a null argument leaves it
	 * null.
	 */
	private String mSn = "";
	
	public GetUnpayCountResponse(String sn) {
		setSn(sn);
	}

	@Override
	public void saveDataToDB(Context context, Thread caller) throws Exception {
		// Writes only when the task ended without error and the server code is 0; in any other
		// case this method leaves the stored count unchanged.
		if(getTaskError() == AsyncTask.TaskError.NONE) {
			UnpayCountEntity entity = (UnpayCountEntity)getBaseEntity();
			if(entity.getCode() == 0) {
				ShareManager.setUnpayCount(context, mSn, entity.getUnpayCount());
			}
		}
	}
	
	public String getSn() {
		return mSn;
	}

	public void setSn(String sn) {
		mSn = sn;
	}
	
}
