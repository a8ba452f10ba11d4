/*
 * Shows a bitmap fetched through ImageManager for a URL or a local path, or falls back to a
 * default resource or an empty image. Each request builds an ImageEntity from the view's settings,
 * registers the view as its callback, clears the previous entity's callbacks and shows at once
 * whatever bitmap ImageManager returns. A later onImageComplete whose tag matches the current
 * entity stores the bitmap and posts MSG_IMAGE_UI, so handleMessage runs setImageBitmapMatrix. If
 * the shown bitmap has been recycled, onDraw asks the memory cache for it again instead of
 * drawing.
 */
package util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import util.base.HandlerCallback;
import util.base.NormalHandler;
import util.base.StringUtil;
import util.image.BitmapDecodeEntity;
import util.image.ImageCallback;
import util.image.ImageEntity;
import util.image.ImageManager;

public class DynamicImageView extends ImageView implements ImageCallback, HandlerCallback
{
	private final static int MSG_IMAGE_UI		= 1;

	private Context context;
	/**
	 * Receives the MSG_IMAGE_UI messages posted by onImageComplete and hands them back to
	 * handleMessage.
	 */
	protected NormalHandler<HandlerCallback> handler;
	/**
	 * Entity of the current request. Its tag decides which completions are accepted, and null
	 * means no request is active.
	 */
	protected ImageEntity imageEntity;
	protected Bitmap srcBitmap;

	private ImageEntity.GetType getType;
	private BitmapDecodeEntity.ImageType imageType;
	private boolean saveCache;
	private boolean reload;
	private float imageTypeParam1;
	private float thumbnailWidth;
	private float thumbnailHeight;
	private ScaleType scaleType;
	/**
	 * Zero or below, including the default -1, means no placeholder resource, and the image is
	 * then cleared to null.
	 */
	private int defaultSrcResId;

	public void setGetType(ImageEntity.GetType getType)
	{
		this.getType = getType;
	}

	public void setImageType(BitmapDecodeEntity.ImageType imageType)
	{
		this.imageType = imageType;
	}

	public void setSaveCache(boolean saveCache)
	{
		this.saveCache = saveCache;
	}

	public void setReload(boolean reload)
	{
		this.reload = reload;
	}

	public void setImageTypeParam1(float imageTypeParam1)
	{
		this.imageTypeParam1 = imageTypeParam1;
	}

	public void setThumbnailWidth(float thumbnailWidth)
	{
		this.thumbnailWidth = thumbnailWidth;
	}

	public void setThumbnailHeight(float thumbnailHeight)
	{
		this.thumbnailHeight = thumbnailHeight;
	}

	public ScaleType getScaleTypes()
	{
		return scaleType;
	}

	public void setScaleTypes(ScaleType scaleType)
	{
		this.scaleType = scaleType;
	}

	public Bitmap getSrcBitmap()
	{
		return srcBitmap;
	}

	public void setDefaultSrcResId(int defaultSrcResId)
	{
		this.defaultSrcResId = defaultSrcResId;
	}

	public DynamicImageView(Context context)
	{
		this(context, null);
	}

	public DynamicImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DynamicImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		getType = ImageEntity.GetType.INTERNET;
		imageType = BitmapDecodeEntity.ImageType.NORMAL;
		saveCache = true;
		reload = false;
		imageTypeParam1 = 0.04f;
		thumbnailWidth = 300;
		thumbnailHeight = 300;
		defaultSrcResId = -1;

		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		handler = new NormalHandler<HandlerCallback>(this);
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
	}

	public void requestImage(String url, String downloadFilePath)
	{
		// The file name is the URL's hash code plus .jpg, so the same URL always maps to the same
		// name; a hash of -42, for example, gives -42.jpg.
		requestImage(url, downloadFilePath, url.hashCode() + ".jpg");
	}

	public void requestImage(String url, String downloadFilePath, String downloadFileName)
	{
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(downloadFilePath))
			setImageBitmapNull();
		else
		{
			ImageEntity entity = new ImageEntity(url , false);
			entity.setDownloadFilePath(downloadFilePath);
			entity.setDownloadFileName(downloadFileName);
			requestImage(entity);
		}
	}

	public void requestLocalImage(String path)
	{
		if (StringUtil.isEmpty(path))
			setImageBitmapNull();
		else
		{
			ImageEntity entity = new ImageEntity(path , true);
			// This changes the view's fetch-mode field, so later requestImage calls keep using
			// FILE until setGetType is called again.
			getType = ImageEntity.GetType.FILE;
			requestImage(entity);
		}
	}

	private void requestImage(ImageEntity entity)
	{
		if (entity == null)
			return;
		entity.setGetType(getType);
		entity.setReload(reload);
		entity.setSaveCache(saveCache);
		entity.addImageCallback(this);
		entity.setImageType(imageType);
		entity.setImageTypeParam1(imageTypeParam1);
		entity.setThumbnailWidth(thumbnailWidth);
		entity.setThumbnailHeight(thumbnailHeight);
		// Clearing the old entity's callbacks stops an earlier request from reporting back to this
		// view, and the tag check in onImageComplete drops any result that still arrives.
		if(imageEntity != null)
			imageEntity.getImageCallbacks().clear();
		imageEntity = entity;
		// When the returned bitmap is null, setImageBitmapMatrix shows the placeholder, and a
		// bitmap delivered later through onImageComplete replaces it.
		srcBitmap = ImageManager.requestImage(context, imageEntity);
		setImageBitmapMatrix();
	}

	public void setImageBitmapNull()
	{
		// Dropping the entity makes onImageComplete ignore any result still on its way, because
		// that method needs a non-null current entity.
		imageEntity = null;
		if(defaultSrcResId > 0)
			setImageResource(defaultSrcResId);
		else
			setImageBitmap(null);
	}

	public void setImageBitmapMatrix()
	{
		if(srcBitmap == null)
		{
			if(defaultSrcResId > 0)
				setImageResource(defaultSrcResId);
			else
				setImageBitmap(null);
		}
		else
		{
			// A null scaleType keeps whatever scale type the ImageView already has.
			if(scaleType != null)
				setScaleType(scaleType);
			setImageBitmap(srcBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// a recycled bitmap cannot be drawn, fetch it again from memory instead
		if (srcBitmap != null && srcBitmap.isRecycled())
		{
			// Without an entity there is nothing to fetch again, so nothing is drawn on this pass.
			if (imageEntity != null)
				getImage();
		}
		else
			super.onDraw(canvas);
	}

	protected void getImage()
	{
		// Works on a copy so the current entity keeps its own fetch mode and reload flag; the copy
		// asks only the memory cache and never forces a reload. Callers must make sure imageEntity
		// is non-null.
		ImageEntity entity = imageEntity.copy();
		entity.setGetType(ImageEntity.GetType.RAM);
		entity.setReload(false);
		srcBitmap = ImageManager.requestImage(context, entity);
		setImageBitmapMatrix();
	}

	@Override
	public void onImageComplete(ImageEntity imageEntity, Bitmap bitmap)
	{
		// Only completions whose tag equals the current entity's tag are shown; results for an
		// earlier or cleared request are dropped.
		if(imageEntity != null && imageEntity.getTag() != null)
			if(this.imageEntity != null && imageEntity.getTag().equals(this.imageEntity.getTag()))
			{
				srcBitmap = bitmap;
				handler.sendEmptyMessage(MSG_IMAGE_UI);
			}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_IMAGE_UI:
			setImageBitmapMatrix();
			break;
		}
	}
}
