/*
 * Loads bitmaps for ImageEntity requests along a path of memory cache, then local file decode,
 * then network download followed by decode. requestImage answers cache hits at once and otherwise
 * queues work, returning null. addDownloadFile groups entities by file tag so one finished
 * download serves every waiter, and fileCallback then routes each of them to addDecodeFile on the
 * download decode thread. addDecodeFile groups entities by decode tag, and bitmapDecodeCallback
 * hands the result back to each one. The single instance is built lazily, and destory stops both
 * decode threads, clears the caches and drops the instance so the next request rebuilds it.
 */
package util.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.base.BitmapCache;
import util.base.IOUtil;
import util.http.HttpClientException;
import util.http.HttpRequest;
import util.http.HttpRequestN;
import util.ud.FileCallback;
import util.ud.FileDownloadManager;
import util.ud.FileEntity;

public class ImageManager
{
	/**
	 * The static helpers reach the caches, maps and tasks through this field, so they depend on
	 * requestImage having called getInstance first.
	 */
	private static ImageManager imageManager;

	private Context context;

	/**
	 * Used when the entity's isSaveCache is true; bitmapCachesBig is used when it is false, in
	 * every lookup, save and clear below.
	 */
	private BitmapCache<String> bitmapCaches;//普通缓存

	private BitmapCache<String> bitmapCachesBig;//超大图缓存

	/**
	 * Keyed by the FileEntity tag; the whole entry is removed once that download reports SUCCESS
	 * or FAIL.
	 */
	private Map<String,List<ImageEntity>> downloadImageEntities = new HashMap<String,List<ImageEntity>>();//下载需要加入或是加载到内存中的实体列表，一个地址对应多个，相同地址只做一次下载

	private Map<String,List<ImageEntity>> decodeImageEntities = new HashMap<String,List<ImageEntity>>();//解析需要加入或是加载到内存中的实体列表，一个地址对应多个，相同地址只做一次解析

	private BitmapDecodeTask localDecodeTask;//解析任务，阻塞队列中只加从本地图片，不需要下载，或是从缓存内读取
	
	private BitmapDecodeTask downloadDecodeTask;//解析任务，阻塞队列中加的是需要网络下载的图片，下载为了等待，需要单独队列
	
	
	/********************回调实体************************/
	private BitmapDecodeCallback bitmapDecodeCallback = new BitmapDecodeCallback()
	{
		@Override
		public void onBitmapDecodeComplete(BitmapDecodeEntity bitmapDecodeEntity, Bitmap bitmap)
		{
			// Removing the group before walking it means a request arriving after this point
			// starts a fresh decode instead of joining a finished group.
			List<ImageEntity> tmpList = decodeImageEntities.remove(bitmapDecodeEntity.getTag());
			if(tmpList != null)
			{
				for(int i = 0;i < tmpList.size();i++)
				{
					ImageEntity tmpImageEntity = tmpList.get(i);
					// A null result for a non-local INTERNET entity sends that entity back to
					// download rather than calling back; every other entity is called back, with
					// null if decoding failed.
					if(bitmap == null && tmpImageEntity.getGetType() == ImageEntity.GetType.INTERNET && !tmpImageEntity.isLocal())
					{
						addDownloadFile(context, tmpImageEntity);
					}else
					{//只有第一个，回调回去的时候才保存缓存，其余不保存，否则当tmpList有多个时，最多会有tmpList.size()倍的相同图片数据被缓存
						Bitmap tmpBitmap = bitmap;
						if(i == 0)
						{
							// saveBitmapToCache may recycle the decoded bitmap and return the one
							// already cached, so bitmap is reassigned and later entities in the
							// list receive the same object the cache holds.
							tmpBitmap = bitmap = saveBitmapToCache(tmpImageEntity, bitmap);
						}
						tmpImageEntity.imageCallback(tmpBitmap);
					}
				}
			}
		}
		
	};
	
	private FileCallback fileCallback = new FileCallback()
	{
		@Override
		public void notifyFileStatus(FileEntity fileEntity)
		{
			// Any other status leaves the waiting list in place until a final status arrives.
			if(fileEntity.getFileLoadStatus() == FileEntity.FileStatus.SUCCESS || fileEntity.getFileLoadStatus() == FileEntity.FileStatus.FAIL)
			{
				List<ImageEntity> tmpList = downloadImageEntities.remove(fileEntity.getTag());
				if(tmpList != null)
				{
					for(int i = 0;i < tmpList.size();i++)
					{
						ImageEntity tmpImageEntity = tmpList.get(i);
						if(fileEntity.getFileLoadStatus() == FileEntity.FileStatus.SUCCESS)
						{
							// Marking the entity FILE records that its image is now on disk;
							// addDecodeFile then decodes downloadFilePath plus downloadFileName,
							// because the entity is not local.
							tmpImageEntity.setGetType(ImageEntity.GetType.FILE);
							addDecodeFile(tmpImageEntity, downloadDecodeTask);
						}else if(fileEntity.getFileLoadStatus() == FileEntity.FileStatus.FAIL)
						{
							tmpImageEntity.imageCallback(null);
						}
					}
				}
			}
		}
		
	};
	
	
	/********************静态方法************************/
	private ImageManager(Context context)
	{
		this.context = context.getApplicationContext();
		bitmapCaches = new BitmapCache<String>(context);
		bitmapCachesBig = new BitmapCache<String>(context, 3);
		localDecodeTask = new BitmapDecodeTask(context);
		// Local decodes and decodes of freshly downloaded files run on separate threads, so one
		// queue does not wait behind the other.
		localDecodeTask.start();
		downloadDecodeTask = new BitmapDecodeTask(context);
		downloadDecodeTask.start();
	}
	
	public synchronized static void destory()
	{
		if(imageManager != null)
		{
			if(imageManager.localDecodeTask != null)
			{
				imageManager.localDecodeTask.interrupt();
				imageManager.localDecodeTask = null;
			}
			if(imageManager.downloadDecodeTask != null)
			{
				imageManager.downloadDecodeTask.interrupt();
				imageManager.downloadDecodeTask = null;
			}
			if(imageManager.bitmapCaches != null)
			{
				imageManager.bitmapCaches.clear();
			}
			if(imageManager.bitmapCachesBig != null)
			{
				imageManager.bitmapCachesBig.clear();
			}
			imageManager = null;
		}
	}

	private synchronized static ImageManager getInstance(Context context)
	{
		if(imageManager == null)
		{
			imageManager = new ImageManager(context);
		}
		return imageManager;
	}
	
	//该方法可以返回图片，也可以直接进行异步加载
	public synchronized static Bitmap requestImage(Context context,ImageEntity imageEntity)
	{
		Bitmap bitmap = null;
		if(context != null && imageEntity != null)
		{
			getInstance(context);
			// Reload skips both the memory cache and the disk check and always downloads again.
			if(imageEntity.isReload())
			{//重新加载
				addDownloadFile(context, imageEntity);
			}else
			{
				bitmap = imageManager.getRamExsitBitmap(imageEntity);
				if(bitmap == null)
				{//缓存里没有取到图片数据
					if(imageEntity.getGetType() == ImageEntity.GetType.RAM)
					{
						// RAM means cache-only: a miss queues nothing and no callback follows.
						bitmap = null;
					}else if(imageEntity.getGetType() == ImageEntity.GetType.FILE)
					{//当前是要获取本地图片，缓存中没有，就去解析本地文件
						addDecodeFile(imageEntity, imageManager.localDecodeTask);
					}else if(imageEntity.getGetType() == ImageEntity.GetType.INTERNET)
					{//当前要从网络读取数据，需要先判断是否有本地硬盘上的缓存文件
						// The directory and file name are joined without a separator, the same way
						// addDecodeFile builds the path it decodes.
						if(IOUtil.isEmptyFile(imageEntity.getDownloadFilePath() + imageEntity.getDownloadFileName()))
						{//本地文件不存在，那么就从网络去下载
							addDownloadFile(context, imageEntity);
						}else
						{//本地文件存在，那么就去解析文件
							addDecodeFile(imageEntity, imageManager.localDecodeTask);
						}
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Builds a GET request for getUrlOrPath. If the FileEntity cannot be created, the entity is
	 * called back with null at once and nothing is grouped or requested.
	 */
	private synchronized static void addDownloadFile(Context context,ImageEntity tmpImageEntity)
	{//相同地址获取的只下载一次
		HttpRequestN httpRequestN = new HttpRequestN();
		httpRequestN.setHttpMethod(HttpRequest.HttpMethod.GET);
		httpRequestN.setHostAddress(tmpImageEntity.getUrlOrPath());
		FileEntity fileEntity = null;
		try
		{
			fileEntity = new FileEntity(httpRequestN, tmpImageEntity.getDownloadFilePath(), tmpImageEntity.getDownloadFileName());
		} catch (HttpClientException e)
		{
			e.printStackTrace();
			tmpImageEntity.imageCallback(null);
			return;
		}
		fileEntity.addFileCallback(imageManager.fileCallback);
		
		// The entity joins the list for this file tag; FileDownloadManager is still asked for the
		// file on every call, including when the list already exists.
		List<ImageEntity> tmpList = imageManager.downloadImageEntities.get(fileEntity.getTag());
		if(tmpList == null)
		{
			tmpList = new ArrayList<ImageEntity>();
			tmpList.add(tmpImageEntity);
			imageManager.downloadImageEntities.put(fileEntity.getTag(), tmpList);
		}else
		{
			tmpList.add(tmpImageEntity);
		}
		
		FileDownloadManager.requestDownloadFile(context, fileEntity);
	}

	private synchronized static void addDecodeFile(final ImageEntity tmpImageEntity,BitmapDecodeTask bitmapDecodeTask)
	{//相同地址获取的只解析一次
		// A local entity decodes its own path, and any other entity decodes its downloaded file.
		String url = tmpImageEntity.isLocal() ? tmpImageEntity.getUrlOrPath() : tmpImageEntity.getDownloadFilePath() + tmpImageEntity.getDownloadFileName();
		BitmapDecodeEntity bitmapDecodeEntity = new BitmapDecodeEntity(url);
		// Thumbnail size and image type travel with the decode request, so the decode tag may also
		// depend on them.
		bitmapDecodeEntity.setThumbnailHeight(tmpImageEntity.getThumbnailHeight());
		bitmapDecodeEntity.setThumbnailWidth(tmpImageEntity.getThumbnailWidth());
		bitmapDecodeEntity.setImageType(tmpImageEntity.getImageType());
		bitmapDecodeEntity.setImageTypeParam1(tmpImageEntity.getImageTypeParam1());
		bitmapDecodeEntity.addBitmapDecodeCallback(imageManager.bitmapDecodeCallback);
		
		// Entities that share a decode tag wait on one list, and bitmapDecodeCallback answers all
		// of them.
		List<ImageEntity> tmpList = imageManager.decodeImageEntities.get(bitmapDecodeEntity.getTag());
		if(tmpList == null)
		{
			tmpList = new ArrayList<ImageEntity>();
			imageManager.decodeImageEntities.put(bitmapDecodeEntity.getTag(), tmpList);
		}
		tmpList.add(tmpImageEntity);
		
		bitmapDecodeTask.addEntity(bitmapDecodeEntity);
	}

	/**获得内存缓存中存在的图片，不存在或已被回收时返回null*/
	public synchronized Bitmap getRamExsitBitmap(ImageEntity imageEntity)
	{
		if(imageEntity == null)
		{
			return null;
		}
		String tag = imageEntity.getTag();
		Bitmap bitmap;
		if(imageEntity.isSaveCache())
		{
			if(imageManager.bitmapCaches.containKey(tag))
			{
				bitmap = imageManager.bitmapCaches.getValue(tag);
				if(bitmap == null || bitmap.isRecycled())
				{//已经被回收的图片
					imageManager.bitmapCaches.remove(tag);
				}else
				{
					return bitmap;
				}
			}
		}else
		{
			if(imageManager.bitmapCachesBig.containKey(tag))
			{
				bitmap = imageManager.bitmapCachesBig.getValue(tag);
				if(bitmap == null || bitmap.isRecycled())
				{//已经被回收的图片
					imageManager.bitmapCachesBig.remove(tag);
				}else
				{
					return bitmap;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only removes the tag's entry from the cache chosen by isSaveCache; it always returns null.
	 */
	public synchronized static Bitmap clearBitmap(ImageEntity imageEntity)
	{
		if(imageEntity != null)
		{
			String tag = imageEntity.getTag();
			if(imageEntity.isSaveCache())
			{
				if(imageManager.bitmapCaches.containKey(tag))
				{
					imageManager.bitmapCaches.remove(tag);
				}
			}else
			{
				if(imageManager.bitmapCachesBig.containKey(tag))
				{
					imageManager.bitmapCachesBig.remove(tag);
				}
			}
		}
		return null;
	}
	
	/*************内部方法****************/
	public synchronized Bitmap saveBitmapToCache(final ImageEntity imageEntity,Bitmap bitmap)
	{
		if(imageEntity == null || bitmap == null || bitmap.isRecycled())
		{
			return null;
		}
		String tag = imageEntity.getTag();
		if(imageEntity.isSaveCache())
		{
			if(bitmapCaches.containKey(tag))
			{//缓存中已经存在该图片
				Bitmap tmpBitmap = bitmapCaches.getValue(tag);
				if(tmpBitmap == null || tmpBitmap.isRecycled())
				{//缓存中的该图片已经回收了，就把刚下载回来的图片放入缓存
					bitmapCaches.remove(tag);
					bitmapCaches.put(tag, bitmap);
				}else
				{//缓存中存在该图片，取缓存中的，带回回调，并回收刚下载回来的图片
					bitmap.recycle();
					bitmap = tmpBitmap;
				}
			}else
			{
				bitmapCaches.put(tag, bitmap);
			}
		}else
		{
			if(bitmapCachesBig.containKey(tag))
			{//缓存中已经存在该图片
				Bitmap tmpBitmap = bitmapCachesBig.getValue(tag);
				if(tmpBitmap == null || tmpBitmap.isRecycled())
				{//缓存中的该图片已经回收了，就把刚下载回来的图片放入缓存
					bitmapCachesBig.remove(tag);
					bitmapCachesBig.put(tag, bitmap);
				}else
				{//缓存中存在该图片，取缓存中的，带回回调，并回收刚下载回来的图片
					bitmap.recycle();
					bitmap = tmpBitmap;
				}
			}else
			{
				bitmapCachesBig.put(tag, bitmap);
			}
		}
		
		return bitmap;
	}

}
