/*
 * Carries what a message delete targeted, either all messages for one recipient object or one
 * message, and after a reply with code 0 mirrors that in the local stores. saveDataToDB clears or
 * deletes rows in MessageSet. Only when a last-message summary exists for the recipient does it
 * blank or refresh that summary in LastMessageSet and broadcast action 6 so listeners can reload.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;

import java.util.List;

public class DeleteMessageResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;
	
	private boolean mDeleteAll;
	
	private String mRecObject;
	
	private MessageEntity mMessageEntity;

	public DeleteMessageResponse(boolean deleteAll, String recObject) {
		mDeleteAll = deleteAll;
		mRecObject = recObject;
	}

	public boolean isDeleteAll() {
		return mDeleteAll;
	}

	public void setDeleteAll(boolean deleteAll) {
		this.mDeleteAll = deleteAll;
	}

	public String getRecObject() {
		return mRecObject;
	}

	public void setRecObject(String recObject) {
		this.mRecObject = recObject;
	}
	
	public MessageEntity getMessageEntity() {
		return mMessageEntity;
	}

	public void setMessageEntity(MessageEntity messageEntity) {
		this.mMessageEntity = messageEntity;
	}

	@Override
	public void saveDataToDB(Context context, Thread workThread) throws Exception {
		BaseEntity entity = getBaseEntity();
		if(entity.getCode() == 0) {
			// Checked before deleting so the summary is touched, and the broadcast sent, only when
			// a summary row already exists.
			boolean isExist = LastMessageSet.isMessageExist(context, getRecObject());
			if(isDeleteAll()) {
				MessageSet.clearMessages(context, getRecObject());
				if(isExist) {
					LastMessageSet.setMessageContentEmpty(context, getRecObject());
					Intent intent = new Intent(BroadcastManager.getFullAction(context, 6));
					context.sendBroadcast(intent);
				}
			} else {
				// In this branch mMessageEntity must have been set through setMessageEntity, since
				// it is read here and below. The summary check uses mRecObject, while the update
				// uses the entity's own recObject.
				MessageSet.deleteMessage(context, getMessageEntity());
				if(isExist) {
					// Queried with Long.MAX_VALUE and 1. An empty list blanks the summary;
					// otherwise the list's last entry becomes the new summary.
					List<MessageEntity> listMsgs = MessageSet.getMessageEntitys(context, getMessageEntity().getRecObject(), Long.MAX_VALUE, 1);
					if(listMsgs.size() <= 0) {
						LastMessageSet.setMessageContentEmpty(context, getMessageEntity().getRecObject());
					} else {
						MessageEntity entity2 = listMsgs.get(listMsgs.size() - 1);
						LastMessageSet.updateMessage(context, entity2);
					}
					Intent intent = new Intent(BroadcastManager.getFullAction(context, 6));
					context.sendBroadcast(intent);
				}
			}
		}
	}
}
