/*
 * Checks the PatrolInfoSet store every 15 seconds and forwards a found PatrolInfoEntity to a
 * PublishPatrolInfoTask, which the constructor starts right away. Call start() to begin polling
 * and onDestory to end it; MSG_CHECK_PATROL_PUBLISH is the only message kind handled, and any
 * other is ignored by the switch.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.scjy.asynctask.PublishPatrolInfoTask;
import com.renrarix.scjy.data.database.patrol.PatrolInfoSet;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

public class PatrolInfoPublishManager implements HandlerCallback
{
	public static final int MSG_CHECK_PATROL_PUBLISH = 1;
	
	private Context mContext;
	
	private NormalHandler<HandlerCallback> mHandler;
	
	private PublishPatrolInfoTask mPublishPatrolInfoTask;
	
	public PatrolInfoPublishManager(Context context)
	{
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishPatrolInfoTask = new PublishPatrolInfoTask(context);
		mPublishPatrolInfoTask.start();
	}
	
	public void start()
	{
		mHandler.removeMessages(MSG_CHECK_PATROL_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_PATROL_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_CHECK_PATROL_PUBLISH:
				
				checkPublish();
				
				mHandler.removeMessages(MSG_CHECK_PATROL_PUBLISH);
				// 15 * 1000 = 15000 ms between checks; removing first prevents a duplicate queued
				// check if start() ran in the meantime.
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_PATROL_PUBLISH, 15 * 1000);
				
				break;
		}
	}
	
	private void checkPublish()
	{
		PatrolInfoEntity patrolInfoEntity = PatrolInfoSet.getPatrolInfoEntity(mContext);
		// When nothing is stored the check does nothing and waits for the next cycle.
		if(patrolInfoEntity != null)
		{			
			mPublishPatrolInfoTask.setPatrolInfoEntity(patrolInfoEntity);
		}
	}
	
	public void onDestory()
	{
		mHandler.removeMessages(MSG_CHECK_PATROL_PUBLISH);
		
		mPublishPatrolInfoTask.interrupt();
	}
}
