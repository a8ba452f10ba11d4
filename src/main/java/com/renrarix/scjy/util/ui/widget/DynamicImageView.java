/*
 * An ImageView that gets its bitmap from ImageManager through an ImageTask built from options
 * stored in this view, and shows that bitmap or a fallback. The setters only store options, and
 * requestImage copies them into a new task at call time, so options must be set before the
 * request. The last task is kept in mImageTask. When onDraw finds the bitmap recycled, or a
 * broadcast with what 1 carries an equal task, getImage asks ImageManager again for a RAM copy of
 * that task and re-applies the bitmap.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;

/**
 * 动态图片显示
 * 
 */
public class DynamicImageView extends ImageView implements BroadcastListener
{
	/**
	 * Static, so one bitmap is shared by every instance; detaching any instance recycles it for
	 * all of them.
	 */
	private static Bitmap			mBitmapProgress;
	private Context					mContext;
	/**
	 * Pixel size read from a dimension resource in init; it only sets the paint's text size.
	 */
	private float					mProgressTextSize;
	private Paint					mPaint				= new Paint();
	private Bitmap					mSrcBitmap;										// 源资源
	private ScaleType				mScaleType;										// 缩放类型
	private boolean					mNeedToken			= true;
	
	// 默认值配置
	private FileTask.ShowType		mShowType			= FileTask.ShowType.NONE;
	/**
	 * Starts as INTERNET, but the two-argument requestImage sets it to FILE, and it stays FILE for
	 * later requests from this view.
	 */
	private ImageTask.GetType		mGetType			= ImageTask.GetType.INTERNET;
	private FileTask.FileType		mFileType			= FileTask.FileType.IMAGE;
	private ImageTask.ImageType		mImageType			= ImageTask.ImageType.NORMAL;
	/**
	 * The task of the last request; null stops onDraw and notifyBroadcast from fetching again.
	 */
	private ImageTask				mImageTask;
	private boolean					mReload				= false;
	/**
	 * Target width for FIXWIDTH images, e.g. 300 with a 600x400 bitmap gives scale 0.5 and view
	 * height 200; left at 0 it gives scale 0 and height 0.
	 */
	private int						mFixWidth;										// 宽度,调整下载原图时固定宽度
	/**
	 * mAngle 旋转角度
	 */
	private float					mAngle				= 4 * 0.01f;
	private float					mThumbnailWidth		= 150f;						// 缩略图的宽
	private float					mThumbnailHeight	= 150f;						// 缩略图的高
	/**
	 * -1 means no default; only values above zero are used as the fallback resource.
	 */
	private int						mDefaultSrcResId	= -1;
	
	/**
	 * @description  GETTER/SETTER
	 */
	public ScaleType getScaleTypes()
	{
		return mScaleType;
	}
	
	public void setScaleTypes(ScaleType scaleType)
	{
		mScaleType = scaleType;
	}
	
	public Bitmap getSrcBitmap()
	{
		return mSrcBitmap;
	}
	
	public boolean isNeedToken()
	{
		return mNeedToken;
	}
	
	public void setNeedToken(boolean needToken)
	{
		this.mNeedToken = needToken;
	}
	
	public int getFixWidth()
	{
		return mFixWidth;
	}
	
	public void setFixWidth(int fixWidth)
	{
		mFixWidth = fixWidth;
	}
	
	/**
	 * 读取图片显示方式
	 * @param showType    '读取图片的显示方式'
	 * @return void
	 */
	public void setShowType(FileTask.ShowType showType)
	{
		this.mShowType = showType;
	}
	
	/**
	 * 读取图片存储方式
	 * @param getType    '读取图片的方式'
	 * @return void
	 */
	public void setGetType(ImageTask.GetType getType)
	{
		mGetType = getType;
	}
	
	/**
	 * 读取类型，影响图片存储位置
	 * @param fileType    '类型,图片，特效'
	 * @return void
	 */
	public void setFileType(FileTask.FileType fileType)
	{
		this.mFileType = fileType;
	}
	
	/**
	 * 图片类型
	 * @param imageType    '图片类型'
	 * @return void
	 */
	public void setImageType(ImageTask.ImageType imageType)
	{
		this.mImageType = imageType;
	}
	
	public void setReload(boolean reload)
	{
		mReload = reload;
	}
	
	public void setAngle(float angle)
	{
		this.mAngle = angle;
	}
	
	public void setThumbnailWidth(float thumbnailWidth)
	{
		this.mThumbnailWidth = thumbnailWidth;
	}
	
	public void setThumbnailHeight(float thumbnailHeight)
	{
		this.mThumbnailHeight = thumbnailHeight;
	}
	
	/**
	 * 默认的显示图标
	 * @param defaultSrcResId    '资源ID'
	 * @return void
	 */
	public void setDefaultSrcResId(int defaultSrcResId)
	{
		this.mDefaultSrcResId = defaultSrcResId;
	}
	
	public DynamicImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public DynamicImageView(Context context)
	{
		this(context, null);
	}
	
	public DynamicImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * 初始化相关数据
	 * 
	 * @param context
	 *            上下文
	 */
	private void init(Context context)
	{
		mContext = context;
		// The size is read here because the paint is configured once and reused.
		mProgressTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.size10);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mProgressTextSize);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Guarded so an already recycled shared bitmap is not recycled again.
		if (mBitmapProgress != null && !mBitmapProgress.isRecycled())
		{
			mBitmapProgress.recycle();
		}
	}
	
	/**
	 * 下载网络，或本地图片
	 * @param url    '图片地址,可以是绝对地址,也可以是相对地址'
	 * @return void
	 */
	public void requestImage(String url)
	{
		// An empty url is ignored and the current image stays shown.
		if (!StringUtil.isEmpty(url))
		{
			ImageTask task = new ImageTask(url);
			requestImage(task);
		}
	}
	
	/**
	 * 从本地下载图片，不主动从网络下载（已知文件名，不需要在下载界面显示）
	 * 
	 */
	
	public void requestImage(String path, String fileName)
	{
		if (!StringUtil.isEmpty(path))
		{
			ImageTask task = new ImageTask(path, fileName);
			// Overwrites the field itself, not just this task, so it affects later requests too.
			mGetType = ImageTask.GetType.FILE;
			requestImage(task);
		}
	}
	
	/**
	 * 清除图片，回收置空
	 * @param path
	 * @param fileName
	 */
	public void clearImage(String path, String fileName)
	{
		// The task only identifies the cached bitmap for ImageManager to clear; this view's own
		// image is not changed.
		ImageTask task = new ImageTask(path, fileName);
		ImageManager.clearBitmap(task);
	}
	
	private void requestImage(ImageTask task)
	{
		if (task != null)
		{
			// The view's current options are copied into the task here, so later setter calls do
			// not change this request.
			task.setFileType(mFileType);
			task.setGetType(mGetType);
			task.setReload(mReload);
			task.setAngle(mAngle);
			task.setThumbnailWidth(mThumbnailWidth);
			task.setThumbnailHeight(mThumbnailHeight);
			task.setImageType(mImageType);
			task.setShowType(mShowType);
			task.setNeedToken(mNeedToken);
			task.setFixWidth(mFixWidth);
			// Kept before the request so onDraw and broadcasts can re-fetch or match the same
			// task.
			mImageTask = task;
			mSrcBitmap = ImageManager.requestImage(mContext, task);
			setImageBitmapMatrix();
		}
	}
	
	/**
	 * 设置源图片为空
	 * 
	 */
	public void setImageBitmapNull()
	{
		mImageTask = null;
		if (mDefaultSrcResId > 0)
		{
			setImageResource(mDefaultSrcResId);
		}
		else
		{
			setImageBitmap(null);
		}
	}
	
	public void setImageBitmapMatrix()
	{
		// 调整VIEW 高度
		if ((mSrcBitmap != null) && (!mSrcBitmap.isRecycled()) && (mImageType == ImageTask.ImageType.FIXWIDTH))
		{
			int sWidth = mSrcBitmap.getWidth();
			float scaleWidth = mFixWidth / (float)sWidth;
			Matrix m = new Matrix();
			m.setScale(scaleWidth, scaleWidth);
			setImageMatrix(m);
			getLayoutParams().height = (int)(mSrcBitmap.getHeight() * scaleWidth);
		}
		// With no bitmap, the default resource is shown if one is set, otherwise the image is
		// cleared.
		if (mSrcBitmap == null)
		{
			if (mDefaultSrcResId > 0)
			{
				setImageResource(mDefaultSrcResId);
			}
			else
			{
				setImageBitmap(null);
			}
		}
		else
		{
			// The stored scale type is applied only when there is a bitmap to show.
			if (mScaleType != null)
			{
				setScaleType(mScaleType);
			}
			setImageBitmap(mSrcBitmap);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// 如果回收了，则看下执行程序是否有图片
		if (mSrcBitmap != null && mSrcBitmap.isRecycled())
		{
			if (mImageTask == null)
			{
				// Without a task there is nothing to re-fetch, so this frame is not drawn at all.
				return;
			}
			getImage();
		}
		super.onDraw(canvas);
	}
	
	private void getImage()
	{
		// A copy is used so the stored task keeps its own get type and reload flag.
		ImageTask task = mImageTask.copy();
		task.setGetType(ImageTask.GetType.RAM);
		task.setReload(false);
		mSrcBitmap = ImageManager.requestImage(mContext, task);
		setImageBitmapMatrix();
	}
	
	@Override
	public void notifyBroadcast(Message msg)
	{
		switch (msg.what)
		{
			// 通知下载图片
			case 1:
				// Only a task equal to this view's last request triggers a re-fetch; other views'
				// downloads are ignored.
				ImageTask task = (ImageTask)msg.obj;
				if (mImageTask != null)
				{
					if (mImageTask.equals(task))
					{
						getImage();
					}
				}
				break;
		}
	}
	
}
