/*
 * Deletes the last-message record of each given message by its receiver object, then sends a
 * single broadcast once all deletions are done.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 负责删除消息
 * </p>
 */
public class DeleteMessagesTask extends AsyncTask
{
	
	private Context mContext;
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();
	
	public DeleteMessagesTask(Context context,List<MessageEntity> msgs)
	{
		super();
		mContext = context;
		// The list is copied here, so later changes to the caller's list do not change which
		// messages are deleted; a null list throws at this point.
		mMessages.addAll(msgs);
	}
	
	@Override
	protected void taskExecute()
	{
		for(MessageEntity message : mMessages)
		{
			LastMessageSet.deleteMessage(mContext,message.getRecObject());
		}
		
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext,6));
		mContext.sendBroadcast(intent);
	}

}
