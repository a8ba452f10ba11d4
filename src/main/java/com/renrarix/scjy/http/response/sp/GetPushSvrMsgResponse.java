/*
 * Stores pushed messages from a successful reply. For each sp in the parsed list, it inserts every
 * message through insertMessage, then reads stored messages for that sp and passes the last one
 * returned to LastMessageSet. Unless the sp has a no-remind entry, it also updates the unread
 * count with the number of messages just inserted. After all sps are handled, one broadcast asks
 * listeners to reload the message list.
 */
package com.renrarix.scjy.http.response.sp;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageNoRemindSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.data.entity.sp.SpListEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.List;

import org.json.JSONException;

public class GetPushSvrMsgResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	
	@Override
	public void saveDataToDB(Context context, Thread caller) throws Exception {
		if(getTaskError() == AsyncTask.TaskError.NONE) {
			SpListEntity spListEntity = (SpListEntity)getBaseEntity();
			if(spListEntity.getCode() == 0) {
				// The broadcast is sent only when at least one sp came back; a task error, a
				// nonzero code or an empty list changes nothing.
				if(spListEntity.getSps().size() > 0) {
					for(int j=0;j<spListEntity.getSps().size();j++) {
						SpEntity sp = spListEntity.getSps().get(j);
						List<SpMsgEntity> spMsgs = sp.getSpMsgCells();
						for(int i=0;i<spMsgs.size();i++) {
							insertMessage(context, spMsgs.get(i), sp);
						}
						
						// Runs even when this sp brought no new messages, so the last-message
						// entry is refreshed from whatever is already stored for the sp.
						List<MessageEntity> messageEntitys = 
								MessageSet.getMessageEntitys(context, sp.getSpCode(), Long.MAX_VALUE, 1);
						MessageEntity messageEntity = messageEntitys.get(messageEntitys.size() - 1);
						
						LastMessageSet.insertOrUpdateMessage(context, messageEntity, true);
						//未设置免打扰时更新未读数
						if (!MessageNoRemindSet.isExist(context, sp.getSpCode())) {
							// The count passed is this reply's message count for the sp; for
							// example, an sp with 3 new messages passes 3.
							LastMessageSet.updateUnreadCount(context, spMsgs.size(), sp.getSpCode());
						}
					}
					
					// 通知重新加载消息列表
					Intent intent = new Intent(BroadcastManager.getFullAction(context, 6));
					intent.putExtra("extra_arg1", 1);
					context.sendBroadcast(intent);
					
					
				}
			}
		}
	}

	
	/**
	 * 插入消息
	 * @param context
	 * @param spMsgEntity
	 */
	private void insertMessage(Context context, SpMsgEntity spMsgEntity, SpEntity spEntity) {
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(context));
		messageEntity.setBatchNumber(spMsgEntity.getBatchNumber());
		// The sp code as a string is both receiver and sender id, matching the records
		// GetColumnMsgResponse builds.
		messageEntity.setRecObject(spEntity.getSpCode() + "");
		messageEntity.setRecObjectName(spEntity.getName());
		messageEntity.setSmsContent(spMsgEntity.getTitle());
		// 推送与服务消息
		messageEntity.setMsgType(6);
		// 已接收
		messageEntity.setMsgStatus(2);
		messageEntity.setSend(false);
		messageEntity.setID(0);
		messageEntity.setSenderSN(spEntity.getSpCode() + "");
		messageEntity.setSenderName(spEntity.getName());		
		messageEntity.setSpMsgId(spMsgEntity.getSvrMessageId());
		// On a JSON error, the stack trace is printed and the message is inserted without sp
		// content set.
		try {
			messageEntity.setSpMsgContent(spMsgEntity.getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// No last-message task is started here; saveDataToDB refreshes that entry once per sp
		// after all of that sp's inserts.
		MessageSet.insertMessage(context, messageEntity);	
	}
}
