/*
 * Polls for a stored express entity every 15 seconds and passes any it finds to a
 * PublishExpressTask that the constructor starts. start() triggers an immediate check, each check
 * schedules the next one, and onDestory cancels the pending check and interrupts the task.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.scjy.asynctask.PublishExpressTask;
import com.renrarix.scjy.data.database.acexpress.PublishExpressSet;
import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

public class ExpressPublishManager implements HandlerCallback
{
	public static final int MSG_CHECK_EXPRESS_PUBLISH = 1;
	
	private Context mContext;
	
	private NormalHandler<HandlerCallback> mHandler;
	
	private PublishExpressTask mPublishExpressTask;
	
	public ExpressPublishManager(Context context)
	{
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishExpressTask = new PublishExpressTask(context);
		mPublishExpressTask.start();
	}
	
	public void start()
	{
		mHandler.removeMessages(MSG_CHECK_EXPRESS_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_EXPRESS_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_CHECK_EXPRESS_PUBLISH:
				
				checkPublish();
				
				// Clearing first keeps at most one check queued; 15 * 1000 ms gives a 15 second
				// delay between checks.
				mHandler.removeMessages(MSG_CHECK_EXPRESS_PUBLISH);
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_EXPRESS_PUBLISH, 15 * 1000);
				
				break;
		}
	}
	
	private void checkPublish()
	{
		ExpressEntity expressEntity = PublishExpressSet.getExpressEntity(mContext);
		// A null result means nothing is stored, so the task is left unchanged until the next
		// poll.
		if(expressEntity != null)
		{			
			mPublishExpressTask.setExpressEntity(expressEntity);
		}
	}
	
	public void onDestory()
	{
		mHandler.removeMessages(MSG_CHECK_EXPRESS_PUBLISH);
		
		mPublishExpressTask.interrupt();
	}
}
