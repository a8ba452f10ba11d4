/*
 * After a reply that ended without a task error, takes the first message from the parsed list and
 * saves it as a local message record for the sp entity given at construction. It then starts a
 * task to refresh the last-message entry. saveDataToDB decides whether to act, and
 * insertColumnMessage builds the record, inserts it through MessageSet and launches
 * UpdateLastMessageTask on the same entity.
 */
package com.renrarix.scjy.http.response.sp;

import android.content.Context;

import com.renrarix.scjy.asynctask.UpdateLastMessageTask;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgListEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

import org.json.JSONException;

public class GetColumnMsgResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private SpEntity mSpEntity;
	
	public GetColumnMsgResponse(SpEntity spEntity) {
		mSpEntity = spEntity;
	}
	
	public SpEntity getSpEntity() {
		return mSpEntity;
	}
	
	@Override
	public void saveDataToDB(Context context, Thread caller)
			throws Exception {
		// Only the task error gates this path; the server code is not checked here, unlike
		// GetPushSvrColumnResponse.
		if(getTaskError() == AsyncTask.TaskError.NONE) {
			SpMsgListEntity spMsgListEntity = (SpMsgListEntity)getBaseEntity();
			// Only index 0 is stored, so a reply with three messages still writes one; an empty
			// list writes nothing.
			if(spMsgListEntity.getSpMsgCells().size() > 0) {
				SpMsgEntity spMsgEntity = spMsgListEntity.getSpMsgCells().get(0);
				insertColumnMessage(context, spMsgEntity);
			}
		}
	}

	/**
	 * 插入消息
	 * @param context
	 * @param spMsgEntity
	 */
	private void insertColumnMessage(Context context, SpMsgEntity spMsgEntity) {
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(context));
		messageEntity.setBatchNumber(spMsgEntity.getBatchNumber());
		// The sp code, turned into a string, serves as both receiver and sender id, and the sp
		// name serves as both display names.
		messageEntity.setRecObject(mSpEntity.getSpCode() + "");
		messageEntity.setRecObjectName(mSpEntity.getName());
		messageEntity.setSmsContent(spMsgEntity.getTitle());
		// 推送与服务消息
		messageEntity.setMsgType(6);
		// 已接收
		messageEntity.setMsgStatus(2);
		messageEntity.setSend(false);
		messageEntity.setID(0);
		messageEntity.setSenderSN(mSpEntity.getSpCode() + "");
		messageEntity.setSenderName(mSpEntity.getName());		
		messageEntity.setSpMsgId(spMsgEntity.getSvrMessageId());
		// If the JSON text can't be built, the stack trace is printed, the sp content setter is
		// skipped, and the message is still inserted.
		try {
			messageEntity.setSpMsgContent(spMsgEntity.getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MessageSet.insertMessage(context, messageEntity);
		
		// The task gets the very entity just inserted, has setResponse(true) set and is started,
		// so the last-message refresh runs after the insert has returned.
		UpdateLastMessageTask updateLastMessageTask = 
				new UpdateLastMessageTask(context, messageEntity);
		updateLastMessageTask.setResponse(true);
		updateLastMessageTask.start();
	}
	
}
