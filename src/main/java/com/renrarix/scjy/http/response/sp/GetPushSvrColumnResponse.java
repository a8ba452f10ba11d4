/*
 * After a successful reply with server code 0, caches the column list's JSON text in shared
 * settings, keyed by the sp id given at construction.
 */
package com.renrarix.scjy.http.response.sp;

import android.content.Context;

import com.renrarix.scjy.data.entity.sp.SpColumnListEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

/**
 * 获取推送与服务的栏目列表响应
 * 
 */
public class GetPushSvrColumnResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mSpId;

	public GetPushSvrColumnResponse(int spId) {
		mSpId = spId;
	}

	public int getSpId() {
		return mSpId;
	}

	@Override
	public void saveDataToDB(Context context, Thread caller) throws Exception {
		if (getTaskError() == AsyncTask.TaskError.NONE) {
			SpColumnListEntity spColumnListEntity = (SpColumnListEntity) getBaseEntity();
			// A task error or a nonzero code skips the write, so this method does not replace
			// columns already cached for this sp id.
			if (spColumnListEntity.getCode() == 0) {
				ShareManager.setSpItemColumn(context, mSpId, spColumnListEntity.getJsonString());
			} 
		}
	}
}
