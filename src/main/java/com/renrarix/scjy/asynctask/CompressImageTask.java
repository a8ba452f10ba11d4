/*
 * Compresses each image path in turn through BitmapUtil and reports every compressed file to an
 * optional listener. Each report also passes a caller-supplied object and a flag that marks the
 * final path. The listener must be set before the task runs, or no results are reported. An empty
 * path array produces no callbacks.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;

import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

/**
 * <p>
 * 负责图片的压缩
 * </p>
 */
public class CompressImageTask extends AsyncTask
{
	public interface OnCompressCompleteListener
	{
		public void onCompressComplete(Object object,String filePath,boolean last);
	}

	private Context mContext;
	private String[] mPaths;
	private Object mObject;
	private OnCompressCompleteListener mOnCompressCompleteListener;

	public void setOnCompressCompleteListener(OnCompressCompleteListener onCompressCompleteListener)
	{
		mOnCompressCompleteListener = onCompressCompleteListener;
	}

	public CompressImageTask(Context context,String[] paths)
	{
		super();
		mContext = context;
		mPaths = paths;
	}

	public Object getObject()
	{
		return mObject;
	}

	public void setObject(Object object)
	{
		mObject = object;
	}

	@Override
	protected void taskExecute()
	{
		for (int i = 0; i < mPaths.length; i++)
		{
			String path = mPaths[i];
			String compressFilePath = BitmapUtil.compressBitmap(mContext,path);
			if (mOnCompressCompleteListener != null)
			{
				// last is true only for the final index; with three paths the calls pass false,
				// false, true.
				mOnCompressCompleteListener.onCompressComplete(mObject,compressFilePath,i >= mPaths.length - 1 ? true : false);
			}
		}
	}

	@Override
	protected void onTaskCompleted()
	{

	}
}
