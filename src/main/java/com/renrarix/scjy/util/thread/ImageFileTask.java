/*
 * Builds thumbnail bitmaps for queued image tasks on a background loop and hands each result to a
 * BitmapCallback. addTask stores an ImageTask in an OrderSet keyed by its tag and wakes the loop.
 * taskExecute polls one task at a time and waits for its file to hold data. It then decodes a
 * video frame or a scaled image, rotates it, and may crop it round or circular. The queue is
 * guarded by this object's monitor, but the loop reads the callback and the download flag without
 * locking.
 */
package com.renrarix.scjy.util.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.renrarix.scjy.util.collection.OrderSet;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;

@SuppressLint("NewApi")
public class ImageFileTask extends AsyncTask
{
    private Context mContext;
    private BitmapCallback mBitmapCallback;
    /**
     * Passed unchanged to the callback; defaults to true and is not otherwise read here.
     */
    private boolean mDownload;
    private OrderSet<String, ImageTask> mOrderSet;

    public ImageFileTask(Context context)
    {
        mOrderSet = new OrderSet<String, ImageTask>();
        mDownload = true;

        mContext = context;
    }

    public void setDownload(boolean download)
    {
        mDownload = download;
    }

    public void setBitmapCallback(BitmapCallback bitmapCallback)
    {
        mBitmapCallback = bitmapCallback;
    }

    @Override
    protected void taskExecute()
    {
        while (!isInterrupted())
        {
            ImageTask imageTask = poll();

            if (imageTask != null)
            {
                // Stays null if the file is still empty after all five tries, about ten seconds of
                // sleeping, and the callback then receives null.
                Bitmap bitmap = null;

                // wait for the file to be written, up to 5 tries
                for (int i = 0; i < 5; i++)
                {
                    if (FileUtil.isEmptyFile(imageTask.getFullPath(mContext)))
                    {
                        try
                        {
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        if (imageTask.getImageType() == ImageTask.ImageType.VIDEO)
                        {
                            // Video files yield a MINI_KIND frame from ThumbnailUtils; every other
                            // type is scaled to the task's thumbnail width and height.
                            bitmap = ThumbnailUtils.createVideoThumbnail(imageTask.getFullPath(mContext), MediaStore.Images.Thumbnails.MINI_KIND);
                        }
                        else
                        {
                            bitmap = BitmapUtil.getEqualRatioThumbnailBitmap(imageTask.getFullPath(mContext), imageTask.getThumbnailWidth(), imageTask.getThumbnailHeight());
                        }

                        // Rotation is read from the file and applied before any shaping, so the
                        // round or circle crop is cut from the upright image.
                        int rotate = BitmapUtil.getBitmapRotate(imageTask.getFullPath(mContext));

                        if (rotate != 0)
                        {
                            bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
                        }

                        if (imageTask.getImageType() == ImageTask.ImageType.ROUND)
                        {
                            if (bitmap != null && !bitmap.isRecycled())
                            {
                                // The source is recycled only after the shaped copy exists; the
                                // null and recycled check keeps a failed decode away from
                                // getRoundBitmap.
                                Bitmap roundBitmap = BitmapUtil.getRoundBitmap(bitmap, imageTask.getAngle());
                            	bitmap.recycle();
                                bitmap = roundBitmap;
                            }
                        }
                        
                        // Same pattern as ROUND; a task has one ImageType, so at most one of the
                        // two crops runs.
                        if (imageTask.getImageType() == ImageTask.ImageType.CIRCLE)
                        {
                            if (bitmap != null && !bitmap.isRecycled())
                            {
                                Bitmap circleBitmap = BitmapUtil.getCircleBitmap(bitmap);
                            	bitmap.recycle();
                                bitmap = circleBitmap;
                            }
                        }

                        // Leaves the retry loop after the first non-empty check, so the file is
                        // decoded only once.
                        break;
                    }
                }

                // Results are dropped once the task is interrupted; the callback runs on the
                // thread running this loop, not on the caller of addTask.
                if(mBitmapCallback != null && !isInterrupted())
                {
                	mBitmapCallback.onBitmapComplete(mDownload, imageTask, bitmap);
                }
            }
        }
    }

    private synchronized void offer(ImageTask imageTask)
    {
        mOrderSet.offer(imageTask.getTag(), imageTask);
    }

    private synchronized ImageTask poll()
    {
        // An empty queue blocks until addTask's notifyAll, then returns null so the loop polls
        // again.
        ImageTask imageTask = mOrderSet.poll();

        if (imageTask == null)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        return imageTask;
    }

    private synchronized boolean isEmpty()
    {
        return mOrderSet.size() <= 0;
    }

    public synchronized void addTask(ImageTask imageTask)
    {
        // Unlike FileNetworkTask, the offer result is ignored here, so no status is reported for a
        // task the set does not take.
        offer(imageTask);

        if (!isEmpty())
        {
            notifyAll();
        }
    }

    /**
     * Receives the download flag, the task and its bitmap, which may be null when decoding failed
     * or the file never filled.
     */
    public interface BitmapCallback
    {
        public void onBitmapComplete(boolean download, ImageTask imageTask, Bitmap bitmap);
    }
}
