/*
 * When the reply succeeds with server code 0, removes all local messages and the last-message
 * entry for the sp entity given at construction.
 */
package com.renrarix.scjy.http.response.sp;

import android.content.Context;

import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

public class NoFollowResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private SpEntity mSpEntity;
	
	public NoFollowResponse(SpEntity spEntity) {
		mSpEntity = spEntity;
	}
	
	public SpEntity getSpEntity() {
		return mSpEntity;
	}
	
	@Override
	public void saveDataToDB(Context context, Thread caller)
			throws Exception {
		if(getTaskError() == AsyncTask.TaskError.NONE) {
			BaseEntity baseEntity = getBaseEntity();
			// Both deletions run together or not at all; a task error or nonzero code keeps the
			// local history.
			if(baseEntity.getCode() == 0) {
				// MessageSet is addressed by the sp code as a string here, while LastMessageSet
				// takes the raw code.
				MessageSet.clearMessages(context, mSpEntity.getSpCode() + "");
				LastMessageSet.deleteMessage(context, mSpEntity.getSpCode());
			}
		}
	}

}
