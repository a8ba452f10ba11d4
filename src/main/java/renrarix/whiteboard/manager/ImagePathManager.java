/*
 * Keeps the strokes and the drawing size for each image of each dialog in one process-wide
 * instance, stored under the key dialogId + "&" + imgId. touchEvent takes touch coordinates given
 * as fractions of the drawing. It multiplies them by the stored width and height, which are sized
 * on first use from the bitmap by setWidthAndHeight. It then opens a new WBPath on ACTION_DOWN or
 * appends points to the path with the same id, and asks the registered WBImageViewOperation to
 * redraw. clearScreen scales a rectangle the same way and hands it to that callback. destory drops
 * the instance, so the next getInstance starts with no paths, zero limits and no callback.
 */
package renrarix.whiteboard.manager;

import android.content.Context;
import android.view.MotionEvent;

import renrarix.whiteboard.entity.ImagePathEntity;
import renrarix.whiteboard.ui.widget.WBPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePathManager 
{
	/**
	 * Entries are created on first lookup by getImagePathEntity, so every key that has been asked
	 * for stays here until destory.
	 */
	private Map<String, ImagePathEntity> imagePaths = new HashMap<String, ImagePathEntity>();
	private static ImagePathManager imagePathManager;
	
	// 最大宽度
	private int maxWidth;
	// 最大高度
	private int maxHeight;
	
	private WBImageViewOperation wbImageViewOperation;
	
	public static void setMaxHeight(int maxHeight) 
	{
		ImagePathManager imagePathManager = getInstance();
		imagePathManager.maxHeight = maxHeight;
	}

	public static void setMaxWidth(int maxWidth) 
	{
		ImagePathManager imagePathManager = getInstance();
		imagePathManager.maxWidth = maxWidth;
	}

	public static void setWbImageViewOperation(WBImageViewOperation wbImageViewOperation) 
	{
		ImagePathManager imagePathManager = getInstance();
		imagePathManager.wbImageViewOperation = wbImageViewOperation;
	}

	private ImagePathManager()
	{
	}
	
	public static synchronized ImagePathManager getInstance()
	{
		if (imagePathManager == null)
		{
			imagePathManager = new ImagePathManager();
		}
		return imagePathManager;
	}
	
	/**
	 * 获取webPathEntity
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static ImagePathEntity getImagePathEntity(Context context, int imgId)
	{
		ImagePathManager imagePathManager = getInstance();
		String key = WhiteBoardManager.getDialogId(context);
		
		// Returns the stored entity when the key maps to a non-null value; a missing key or a null
		// value gets a fresh entity stored under the key, so callers never receive null.
		if (imagePathManager.imagePaths.containsKey(key + "&" + imgId))
		{
			if (imagePathManager.imagePaths.get(key + "&" + imgId) != null)
			{
				return imagePathManager.imagePaths.get(key + "&" + imgId);
			}
		}
		ImagePathEntity imagePathEntity = new ImagePathEntity();
		imagePathManager.imagePaths.put(key + "&" + imgId, imagePathEntity);
		return imagePathManager.imagePaths.get(key + "&" + imgId);
	}
	
	/**
	 * 获取brushPaths
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static List<WBPath> getWBPaths(Context context, int imgId)
	{
		ImagePathEntity imagePathEntity = getImagePathEntity(context, imgId);
		List<WBPath> wbPaths = imagePathEntity.getImagePaths();
		return wbPaths;
	}
	
	/**
	 * 增加路径
	 * 
	 * @param context
	 * @param wbPath
	 */
	public static void addWBPath(Context context, int imgId, WBPath wbPath)
	{
		List<WBPath> wbPaths = getWBPaths(context, imgId);
		wbPaths.add(wbPath);
	}
	
	/**
	 * Clears only the static reference; a later call to any static method builds a new empty
	 * instance, losing all paths, the limits and the callback.
	 */
	public static void destory()
	{
		imagePathManager = null;
	}
	
	public static void setWidth(Context context, int imgId, int width)
	{
		ImagePathEntity imagePathEntity = getImagePathEntity(context, imgId);
		imagePathEntity.setWidth(width);
	}
	
	public static void setHeight(Context context, int imgId, int height)
	{
		ImagePathEntity imagePathEntity = getImagePathEntity(context, imgId);
		imagePathEntity.setHeight(height);
	}
	
	public static void clearScreen(Context context, int imgId, float startX, float startY,
			float endX, float endY, int bmWidth, int bnHeight)
	{
		ImagePathEntity imagePathEntity = getImagePathEntity(context, imgId);
		// Width and height are computed lazily from the bitmap size the first time either is not
		// positive, and are recomputed on later calls while they stay non-positive.
		if (imagePathEntity.getWidth() <= 0 || imagePathEntity.getHeight() <= 0)
		{
			setWidthAndHeight(context, imgId, bmWidth, bnHeight);
		}
		ImagePathManager imagePathManager = getInstance();
		if (imagePathManager.wbImageViewOperation != null)
		{
			// The start and end values are fractions of the drawing size. For example, a width of
			// 800 with startX 0.25 gives a pixel x of 200.
			imagePathManager.wbImageViewOperation.clearScreen(imagePathEntity.getWidth() * startX, 
					imagePathEntity.getHeight() * startY, 
					imagePathEntity.getWidth() * endX, 
					imagePathEntity.getHeight() * endY);
		}
	}
	
	/**
	 * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio. With limits
	 * 1000x800, a 2000x1000 bitmap becomes 1000x500. A 500x1600 bitmap stays narrow enough, then
	 * has its height capped to 800 and its width set to 800*500/1600 = 250.
	 */
	public static void setWidthAndHeight(Context context, int imgId, int bmWidth, int bmHeight)
	{
		int width;				// 宽
		int height;				// 高
		
		ImagePathManager imagePathManager = getInstance();

		if (bmWidth > imagePathManager.maxWidth)
		{
			width = imagePathManager.maxWidth;
			// The int product width * bmHeight is formed before the float factor applies, and the
			// cast truncates the result toward zero.
			height = (int) (width * bmHeight * (1.0f) / bmWidth);
			if (height > imagePathManager.maxHeight)
			{
				height = imagePathManager.maxHeight;
				width = (int) (height * bmWidth * (1.0f) / bmHeight);
			}
		}
		else
		{
			height = bmHeight;
			width = bmWidth;
			if (height > imagePathManager.maxHeight)
			{
				height = imagePathManager.maxHeight;
				width = (int) (height * bmWidth * (1.0f) / bmHeight);
			}
		}
		setWidth(context, imgId, width);
		setHeight(context, imgId, height);
	}
	
	public static void touchEvent(Context context, int imgId, int id, int action,
			float screenX, float screenY, 
			int brushColor, float brushSize, boolean eraserEnable,
			int bmWidth, int bmHeight)
	{
		ImagePathEntity imagePathEntity = getImagePathEntity(context, imgId);
		if (imagePathEntity.getWidth() <= 0 || imagePathEntity.getHeight() <= 0)
		{
			setWidthAndHeight(context, imgId, bmWidth, bmHeight);
		}
		// screenX and screenY are fractions of the drawing. For example, a width of 1000 and
		// screenX 0.5 give x = 500.
		float x = imagePathEntity.getWidth() * screenX;
		float y = imagePathEntity.getHeight() * screenY;
		
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// Each DOWN adds a new path whose string id is the given id. Later events for that id
			// are routed by getWBPath, which takes the first matching path in the list, so a
			// reused id keeps extending the earliest path with that id.
			WBPath wbPath = new WBPath(brushColor, brushSize, eraserEnable);
			wbPath.setId(id + "");
			List<WBPath> wbPaths = getWBPaths(context, imgId);
			wbPaths.add(wbPath);
			addEvent(context, imgId, id + "", MotionEvent.ACTION_DOWN, x, y, false);
			break;
			
		case MotionEvent.ACTION_MOVE:
			// A MOVE or UP needs an earlier DOWN with the same id. Otherwise getWBPath returns
			// null and addPoint throws NullPointerException.
			addEvent(context, imgId, id + "", MotionEvent.ACTION_MOVE, x, y, false);
			break;
			
		case MotionEvent.ACTION_UP:
		// CANCEL and OUTSIDE are recorded as UP, so the stroke is closed in every one of these
		// cases.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			addEvent(context, imgId, id + "", MotionEvent.ACTION_UP, x, y, false);
			break;
		}
		// The static field is non-null here because getImagePathEntity above went through
		// getInstance.
		if (imagePathManager.wbImageViewOperation != null)
		{
			imagePathManager.wbImageViewOperation.refreshView();
		}
	}
	
	private static void addEvent(Context context, int imgId, String id, int action, 
			float x, float y, boolean send)
	{
		WBPath wbPath = getWBPath(context, imgId, id);
		wbPath.addPoint(action, x, y);
	}
	
	/**
	 * Searches the list for this image linearly and returns the first path whose id equals the
	 * given id, or null if none matches.
	 */
	private static WBPath getWBPath(Context context, int imgId, String id)
	{
		List<WBPath> wbPaths = getWBPaths(context, imgId);
		WBPath wbPath = null;
		for (int i = 0; i < wbPaths.size(); i++)
		{
			if (id.equals(wbPaths.get(i).getId()))
			{
				wbPath = wbPaths.get(i);
				break;
			}
		}
		return wbPath;
	}

	/**
	 * Callback supplied by the drawing view: refreshView runs after each touch event, and
	 * clearScreen receives the rectangle already scaled to pixels.
	 */
	public interface WBImageViewOperation
	{
		public void refreshView();
		
		public void clearScreen(float startX, float startY, float endX, float endY);
	}
}
