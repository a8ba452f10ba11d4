/*
 * Every 15 seconds reads the stored GZNewEntity and hands it to a PublishNewTask whose start() is
 * called in the constructor. start() queues an immediate first check, each check queues the next,
 * and onDestory stops the cycle and interrupts the task.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.scjy.asynctask.PublishNewTask;
import com.renrarix.scjy.data.database.gradezone.PublishNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

public class GZPublishManager implements HandlerCallback
{
	public static final int MSG_CHECK_GZ_PUBLISH = 1;
	
	private Context mContext;
	
	private NormalHandler<HandlerCallback> mHandler;
	
	private PublishNewTask mPublishNewTask;
	
	public GZPublishManager(Context context)
	{
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishNewTask = new PublishNewTask(context);
		mPublishNewTask.start();
	}
	
	public void start()
	{
		// Removing any queued check first means calling start() again restarts the cycle instead
		// of queuing a second one.
		mHandler.removeMessages(MSG_CHECK_GZ_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_GZ_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_CHECK_GZ_PUBLISH:
				
				checkPublish();
				
				mHandler.removeMessages(MSG_CHECK_GZ_PUBLISH);
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_GZ_PUBLISH, 15 * 1000);
				
				break;
		}
	}
	
	private void checkPublish()
	{
		GZNewEntity gzNewEntity = PublishNewSet.getGZNewEntity(mContext);
		// Null means nothing is stored; the task is only given non-null entities.
		if(gzNewEntity != null)
		{			
			mPublishNewTask.setGZNewEntity(gzNewEntity);
		}
	}
	
	public void onDestory()
	{
		mHandler.removeMessages(MSG_CHECK_GZ_PUBLISH);
		
		mPublishNewTask.interrupt();
	}
}
