/*
 * Keeps a ProgressBar hidden from construction and shows it only while a matching image download
 * is waiting or downloading. Updates arrive through notifyBroadcast. Only messages with what equal
 * to 2 that carry an ImageTask whose tag equals this view's tag are acted on.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;

/**
 * 动态进度条
 *
 */
public class DynamicProgressBar extends ProgressBar implements BroadcastListener
{
	/**
	 * Compared against each task's tag, so setImageTag must be called before the bar can react to
	 * a download.
	 */
	private String	mTag	= "";
	
	public DynamicProgressBar(Context context)
	{
		super(context);
		setVisibility(View.GONE);
	}
	
	public DynamicProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(View.GONE);
	}
	
	public DynamicProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}
	
	/**
	 * 识别该图标
	 * @param tag
	 */
	public void setImageTag(String tag)
	{
		mTag = tag;
	}
	
	@Override
	public void notifyBroadcast(Message msg)
	{
		switch (msg.what)
		{
			case 2:
				// 通知下载图片
				if (msg.obj instanceof ImageTask)
				{
					ImageTask task = (ImageTask)msg.obj;
					if (mTag.equals(task.getTag()))
					{
						// Any other status hides the bar again, so it disappears once the task
						// leaves these two states.
						if ((task.getFileTaskStatus() == FileTask.FileTaskStatus.WAITING) || (task.getFileTaskStatus() == FileTask.FileTaskStatus.DOWNLOADING))
						{
							// 等待和下载时，显示
							setVisibility(View.VISIBLE);
						}
						else
						{
							setVisibility(View.GONE);
						}
					}
				}
				break;
		}
	}
	
}
