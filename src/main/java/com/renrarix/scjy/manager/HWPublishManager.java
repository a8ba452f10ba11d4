/*
 * Polls for a stored HomeworkEntity on a 15 second cycle and gives each one found to a
 * PublishHWTask started in the constructor. start() clears and queues an immediate check,
 * handleMessage runs the check and queues the next, and onDestory removes the queued check and
 * interrupts the task.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.scjy.asynctask.PublishHWTask;
import com.renrarix.scjy.data.database.homework.PublishNewHWSet;
import com.renrarix.scjy.data.entity.homework.HomeworkEntity;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

public class HWPublishManager implements HandlerCallback
{
	public static final int MSG_CHECK_HW_PUBLISH = 1;
	
	private Context mContext;
	
	private NormalHandler<HandlerCallback> mHandler;
	
	private PublishHWTask mPublishHWTask;
	
	public HWPublishManager(Context context)
	{
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishHWTask = new PublishHWTask(context);
		mPublishHWTask.start();
	}
	
	public void start()
	{
		mHandler.removeMessages(MSG_CHECK_HW_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_HW_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_CHECK_HW_PUBLISH:
				
				checkPublish();
				
				// Rescheduling happens after every check, whether or not an entity was found, so
				// polling continues until onDestory removes the queued message.
				mHandler.removeMessages(MSG_CHECK_HW_PUBLISH);
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_HW_PUBLISH, 15 * 1000);
				
				break;
		}
	}
	
	private void checkPublish()
	{
		HomeworkEntity homeworkEntity = PublishNewHWSet.getHomeworkEntity(mContext);
		// Only a non-null entity is passed on to the task.
		if(homeworkEntity != null)
		{			
			mPublishHWTask.setHomeworkEntity(homeworkEntity);
		}
	}
	
	public void onDestory()
	{
		mHandler.removeMessages(MSG_CHECK_HW_PUBLISH);
		
		mPublishHWTask.interrupt();
	}
}
