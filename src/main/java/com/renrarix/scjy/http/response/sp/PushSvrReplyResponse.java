/*
 * Settles the local state of a message sent to an sp once the server replies. saveDataToDB first
 * records the entity's original batch number. On success it marks the message status 2, takes
 * content and batch number from the result, updates the stored row and inserts each auto-reply; on
 * a nonzero code it marks status 3. Either outcome then starts UpdateLastMessageTask through
 * updateLastMessage. On a task error, the message is marked failed only after more than two tries,
 * and the error is then reset.
 */
package com.renrarix.scjy.http.response.sp;

import android.content.Context;

import com.renrarix.scjy.asynctask.UpdateLastMessageTask;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

import org.json.JSONException;

public class PushSvrReplyResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private MessageEntity mMessageEntity;
	/**
	 * Filled by saveDataToDB with the batch number the message had before the server's reply
	 * replaced it.
	 */
	private long mBatchNumber;
	
	public PushSvrReplyResponse(MessageEntity messageEntity) {
		mMessageEntity = messageEntity;
	}
	
	public MessageEntity getMessageEntity() {
		return mMessageEntity;
	}
	
	public void setMessageEntity(MessageEntity messageEntity) {
		mMessageEntity = messageEntity;
	}
	
	public long getBatchNumber() {
		return mBatchNumber;
	}
	
	public void setBatchNumber(long batchNumber) {
		mBatchNumber = batchNumber;
	}
	
	@Override
	public void saveDataToDB(Context context, Thread caller)
			throws Exception {
		MessageEntity messageEntity = getMessageEntity();
		// Captured before the entity changes, because the success path overwrites the entity's
		// batch number but still passes the old one to MessageSet.updateMessage.
		long batchNumber = messageEntity.getBatchNumber();
		
		setBatchNumber(batchNumber);
		if(getTaskError() == AsyncTask.TaskError.NONE) {
			MessageResultEntity resultEntity = (MessageResultEntity)getBaseEntity();
			if(resultEntity.getCode() == 0) {
				/*
				 * 判断是否成功，如果成功则更新消息状态为已发送
				 */
				messageEntity.setMsgStatus(2);
				// The result's tag id becomes the message content, and the result's batch number
				// replaces the old one on the entity.
				messageEntity.setSmsContent(resultEntity.getTagID());
				messageEntity.setBatchNumber(resultEntity.getBatchNumber());
				MessageSet.updateMessage(context, messageEntity, batchNumber);
				
				//如果开启了自动回复
				for(int i=0;i<resultEntity.getReplyMessages().size();i++) {
					MessageEntity replyMessage = resultEntity.getReplyMessages().get(i);
					insertAutoReplyMessage(context, messageEntity, replyMessage);
				}
			} else {
				//失败,标记为发送失败
				messageEntity.setMsgStatus(3);
				// Failure updates pass 0 where the success path passes the old batch number.
				MessageSet.updateMessage(context, messageEntity, 0);
			}
			updateLastMessage(context, messageEntity);
		} else {
			//失败,判断消息尝试次数
			if(messageEntity.getTryCount() > 2) {
				messageEntity.setMsgStatus(3);
				MessageSet.updateMessage(context, messageEntity, 0);
				updateLastMessage(context, messageEntity);
				setTaskError(AsyncTask.TaskError.NONE);				
			}
		}
	}
	
	/**
	 * 更新最后一条消息
	 * @param context
	 * @param messageEntity
	 */
	private void updateLastMessage(Context context, MessageEntity messageEntity) {
		UpdateLastMessageTask updateLastMessageTask = 
				new UpdateLastMessageTask(context, messageEntity);
		updateLastMessageTask.setResponse(true);
		updateLastMessageTask.start();
	}
	

	/**
	 * 插入自动回复消息
	 * @param context
	 * @param messageEntity
	 * @param replyMessage
	 */
	private void insertAutoReplyMessage(Context context, 
			MessageEntity messageEntity,
			MessageEntity replyMessage) {
		// The auto-reply is attributed to the sp: its sender fields take the original message's
		// receiver values, and it keeps the original's account.
		MessageEntity autoReplyMessage = new MessageEntity();
		autoReplyMessage.setAccountSn(messageEntity.getAccountSn());
		autoReplyMessage.setRecObject(messageEntity.getRecObject());
		autoReplyMessage.setRecObjectName(messageEntity.getRecObjectName());
		autoReplyMessage.setMsgStatus(2);
		autoReplyMessage.setSend(false);
		autoReplyMessage.setID(0);
		autoReplyMessage.setSenderSN(messageEntity.getRecObject());
		autoReplyMessage.setSenderName(messageEntity.getRecObjectName());
		autoReplyMessage.setBatchNumber(replyMessage.getBatchNumber());
		autoReplyMessage.setMsgType(replyMessage.getMsgType());
		autoReplyMessage.setSmsContent(replyMessage.getSmsContent());
		//如果是推送与服务消息
		if(replyMessage.getMsgType() == 6) {
			SpMsgEntity spMsgEntity = new SpMsgEntity();
			try {
				spMsgEntity.parseEntity(replyMessage.getSmsContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			autoReplyMessage.setSmsContent(spMsgEntity.getTitle());			
			autoReplyMessage.setSpMsgId(spMsgEntity.getSvrMessageId());
			autoReplyMessage.setSpMsgContent(replyMessage.getSmsContent());			
		}
		MessageSet.insertMessage(context, autoReplyMessage);
	}

}
