/*
 * Looks up the messages of the given message's receiver with MessageSet and stores the last one in
 * LastMessageSet together with the response flag. It then broadcasts action 6 with "extra_arg1"
 * set to 1, even when no message was found.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.List;

public class UpdateLastMessageTask extends AsyncTask
{
	private Context			mContext;
	private MessageEntity	mMessageEntity;
	/**
	 * Passed to LastMessageSet; it stays false unless setResponse is called before the task runs.
	 */
	private boolean			mResponse;

	public UpdateLastMessageTask(Context context, MessageEntity messageEntity)
	{
		mContext = context;
		mMessageEntity = messageEntity;
	}

	@Override
	protected void taskExecute()
	{
		List<MessageEntity> mList = MessageSet.getMessageEntitys(mContext,
				mMessageEntity.getRecObject(),
				Long.MAX_VALUE,
				1);
		
		if (!mList.isEmpty())
		{
			// Takes the last item of the returned list, whatever order MessageSet gives.
			MessageEntity last = mList.get(mList.size() - 1);
			LastMessageSet.insertOrUpdateMessage(mContext, last, mResponse);
		}
		
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext, 6));
		intent.putExtra("extra_arg1", 1);
		mContext.sendBroadcast(intent);
	}
	
	public void setResponse(boolean response)
	{
		mResponse = response;
	}

}
