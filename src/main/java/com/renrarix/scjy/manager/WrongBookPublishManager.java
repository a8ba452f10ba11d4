/*
 * Polls every 15 seconds for a wrong-book entity to publish and hands each one found to a publish
 * task that is started at construction; start() begins the polling loop and onDestory() ends it.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.scjy.asynctask.PublishWrongBookTask;
import com.renrarix.scjy.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

public class WrongBookPublishManager implements HandlerCallback {

	public static final int MSG_CHECK_WRONG_BOOK_PUBLISH = 1;

	private Context mContext;
	private NormalHandler<HandlerCallback> mHandler;
	private PublishWrongBookTask mPublishWrongBookTask;

	public WrongBookPublishManager(Context context) {
		this.mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishWrongBookTask = new PublishWrongBookTask(mContext);
		mPublishWrongBookTask.start();
	}

	public void start() {
		// Clearing any pending check first means repeated start() calls do not run more than one
		// polling loop at once.
		mHandler.removeMessages(MSG_CHECK_WRONG_BOOK_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_WRONG_BOOK_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_CHECK_WRONG_BOOK_PUBLISH:
				checkPublish();
				mHandler.removeMessages(MSG_CHECK_WRONG_BOOK_PUBLISH);
				// Rescheduling after each check keeps the loop going, with one check about every
				// 15000 ms.
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_WRONG_BOOK_PUBLISH, 15000);
				break;
		}
	}

	private void checkPublish() {
		WrongBookEntity wrongBookEntity = PublishNewWrongSet.getWrongBookEntity(mContext);
		// A null result means nothing is waiting, so the task keeps its current entity.
		if (wrongBookEntity != null) {
			mPublishWrongBookTask.setWrongBookEntity(wrongBookEntity);
		}
	}

	public void onDestory() {
		// Removing the queued check stops the rescheduling loop before the task is interrupted.
		mHandler.removeMessages(MSG_CHECK_WRONG_BOOK_PUBLISH);
		mPublishWrongBookTask.interrupt();
	}
}
