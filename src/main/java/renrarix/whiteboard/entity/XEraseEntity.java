/*
 * Holds one eraser step on a whiteboard image: the erased points, brush size, image id, bitmap
 * width and height, a cmd number, the touch phase (Action) and the erase shape (Type). parseEntity
 * lets the base class read the shared fields and then reads these keys from the same JSON text.
 * toJsonObject does the reverse and writes each point as a "{x, y}" string, which parseEntity cuts
 * apart again. Action also converts to and from Android MotionEvent action codes.
 */
package renrarix.whiteboard.entity;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * XEraseEntity
 * 擦除实体
 * </p>
 */
public class XEraseEntity extends XEntity
{
	private float brushSize				= 0;
	/**
	 * The constructors and setPoints replace this list, but parseEntity appends to whatever list
	 * is current.
	 */
	private List<PointF> points			= new ArrayList<PointF>();
	/**
	 * Stays none unless the nine-argument constructor, setAction or parsed JSON sets it.
	 */
	private Action action				= Action.none;
	private Type type					= Type.none;
	/**
	 * -1 until a constructor, setter or parsed JSON gives a real image id.
	 */
	private int imageId					= -1;
	private int bmWidth					= 0;
	private int bmHeight				= 0;
	/**
	 * No initializer, so it is 0 until set; the seven-argument constructor also leaves it 0.
	 */
	private int cmd;
	
	public int getCmd()
	{
		return cmd;
	}

	public void setCmd(int cmd)
	{
		this.cmd = cmd;
	}

	public XEraseEntity()
	{
	}
	
	/**
	 * Every constructor with arguments fixes the event to erase, so this object serializes as an
	 * erase event.
	 */
	public XEraseEntity(String dialogId, int imageId, int cmd,  Action action, Type type, List<PointF> points, float brushSize, int bmWidth, int bmHeight)
	{
		this.dialogId = dialogId;
		this.imageId = imageId;
		this.event = Event.erase;
		this.action = action;
		this.type = type;
		this.points = points;
		this.cmd = cmd;
		this.brushSize = brushSize;
		this.bmWidth = bmWidth;
		this.bmHeight = bmHeight;
	}
	
	/**
	 * Leaves action at none and cmd at 0.
	 */
	public XEraseEntity(String dialogId, int imageId, Type type, List<PointF> points, float brushSize, int bmWidth, int bmHeight)
	{
		this.dialogId = dialogId;
		this.imageId = imageId;
		this.event = Event.erase;
		this.type = type;
		this.points = points;
		this.brushSize = brushSize;
		this.bmWidth = bmWidth;
		this.bmHeight = bmHeight;
	}

	/**
	 * <p>
	 * getBrushSize
	 * 取得画笔尺寸
	 * 返回值:float
	 * </p>
	 */
	public float getBrushSize()
	{
		return brushSize;
	}

	/**
	 * <p>
	 * setBrushSize
	 * 设置画笔尺寸
	 * 参数:float brushSize
	 * 返回值:null
	 * </p>
	 */
	public void setBrushSize(float brushSize)
	{
		this.brushSize = brushSize;
	}

	/**
	 * <p>
	 * getpoints
	 * 取得擦除点坐标
	 * 返回值:List<PointF>
	 * </p>
	 */
	public List<PointF> getPoints()
	{
		return points;
	}

	/**
	 * <p>
	 * setpoints
	 * 设置擦除点坐标
	 * 参数:List<PointF> points
	 * 返回值:null
	 * </p>
	 */
	public void setPoints(List<PointF> points)
	{
		this.points = points;
	}
	
	/**
	 * <p>
	 * getAction
	 * 取得擦除动作
	 * 返回值:Action
	 * </p>
	 */
	public Action getAction()
	{
		return action;
	}

	/**
	 * <p>
	 * setAction
	 * 设置擦除动作
	 * 参数:Action action
	 * 返回值:null
	 * </p>
	 */
	public void setAction(Action action)
	{
		this.action = action;
	}

	/**
	 * <p>
	 * getType
	 * 取得类型
	 * 返回值:Type
	 * </p>
	 */
	public Type getType()
	{
		return type;
	}

	/**
	 * <p>
	 * setType
	 * 设置类型
	 * 参数:Type type
	 * 返回值:null
	 * </p>
	 */
	public void setType(Type type)
	{
		this.type = type;
	}

	/**
	 * <p>
	 * getImageId
	 * 取得画布id
	 * 返回值:int
	 * </p>
	 */
	public int getImageId()
	{
		return imageId;
	}

	/**
	 * <p>
	 * setImageId
	 * 设置画布id
	 * 参数:int imageId
	 * 返回值:null
	 * </p>
	 */
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}

	/**
	 * <p>
	 * getbmWidth
	 * 取得背景图宽度
	 * 返回值:int
	 * </p>
	 */
	public int getBmWidth()
	{
		return bmWidth;
	}

	/**
	 * <p>
	 * setbmWidth
	 * 设置背景图宽度
	 * 参数:int bmWidth
	 * 返回值:null
	 * </p>
	 */
	public void setBmWidth(int bmWidth)
	{
		this.bmWidth = bmWidth;
	}

	/**
	 * <p>
	 * getbmHeight
	 * 取得背景图高度
	 * 返回值:int
	 * </p>
	 */
	public int getBmHeight()
	{
		return bmHeight;
	}

	/**
	 * <p>
	 * setbmHeight
	 * 设置背景图高度
	 * 参数:int bmHeight
	 * 返回值:null
	 * </p>
	 */
	public void setBmHeight(int bmHeight)
	{
		this.bmHeight = bmHeight;
	}

	/**
	 * <p>
	 * parseEntity
	 * 解析json字符串，得到xentity对象
	 * 参数:String data
	 * 返回值:null
	 * @throws JSONException
	 * </p>
	 */
	public void parseEntity(String data) throws JSONException
	{
		// The base class reads the shared fields first, then the same text is parsed again for the
		// erase fields.
		super.parseEntity(data);
		JSONObject json = new JSONObject(data);
		
		// isNull is true both for a missing key and for a JSON null, so an absent key keeps the
		// current value.
		if (!json.isNull("action"))
		{
			// Lower-cases the text before valueOf, so "DOWN" gives down; a name with no matching
			// constant throws IllegalArgumentException.
			action = Action.fromString(json.getString("action"));
		}
		
		if (!json.isNull("type"))
		{
			type = Type.fromString(json.getString("type"));
		}
		
		if (!json.isNull("cmd"))
		{
			cmd = json.getInt("cmd");
		}
		
		if (!json.isNull("brushSize"))
		{
			// JSON numbers come back as double and are narrowed to float.
			brushSize = (float) json.getDouble("brushSize");
		}
		
		if (!json.isNull("imageId"))
		{
			imageId = json.getInt("imageId");
		}
		
		if (!json.isNull("bmWidth"))
		{
			bmWidth = json.getInt("bmWidth");
		}
		
		if (!json.isNull("bmHeight"))
		{
			bmHeight = json.getInt("bmHeight");
		}
		
		if (!json.isNull("points"))
		{
			// Parsed points are added to the current list, so they follow any points already in
			// it.
			JSONArray pointsArray = json.getJSONArray("points");
			for (int i = 0; i < pointsArray.length(); i++)
			{
				String pointstr = pointsArray.getString(i);
				// Drops the first and last characters and splits on ", ", e.g. "{1.5, 2.0}"
				// becomes "1.5, 2.0", then ["1.5","2.0"], then PointF(1.5, 2.0); text without ", "
				// leaves one part, and ps[1] throws.
				pointstr = pointstr.substring(1, pointstr.length() - 1);
				String[] ps = pointstr.split(", ");
				PointF p = new PointF(Float.parseFloat(ps[0]), Float.parseFloat(ps[1]));
				points.add(p);
			}
		}
	}
	
	/**
	 * <p>
	 * toJsonObject
	 * 解析xentity对象，得到json字符串
	 * 返回值:JSONObject
	 * </p>
	 */
	public JSONObject toJsonObject()
	{
		JSONObject json = super.toJsonObject();
		try
		{
			// Enum names are written, which is the form fromString reads back.
			json.put("action", action.toString());
			json.put("type", type.toString());
			json.put("cmd", cmd);
			json.put("brushSize", brushSize);
			json.put("imageId", imageId);
			json.put("bmWidth", bmWidth);
			json.put("bmHeight", bmHeight);
			JSONArray pointsArray = new JSONArray();
			for (PointF p : points)
			{
				// Same "{x, y}" layout that parseEntity strips and splits.
				String point = '{' + String.valueOf(p.x) + ", " + p.y + '}';
				pointsArray.put(point);
			}
			json.put("points", pointsArray);
		}
		catch (JSONException e)
		{
			// On a JSONException the object is still returned, holding whatever was put before the
			// failure.
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * <p>
	 * Type
	 * 白板擦除事件类型
	 * </p>
	 */
	public static enum Type
	{
		path,
		rect,
		none;
		
		public static Type fromString(String string)
		{
			// Locale.US keeps lower-casing independent of the device locale, where some languages
			// map "I" to a different lower-case letter.
			return Type.valueOf(string.toLowerCase(Locale.US));
		}
	}
	
	/**
	 * <p>
	 * Action
	 * 擦除事件类型
	 * </p>
	 */
	public static enum Action
	{
		down,
		move,
		up,
		none;
		
		public static Action fromString(String string)
		{
			return Action.valueOf(string.toLowerCase(Locale.US));
		}
		
		/**
		 * CANCEL and OUTSIDE map to up, so an interrupted gesture still ends the stroke; any other
		 * code returns null.
		 */
		public static Action fromEventAction(int eventAction)
		{
			Action action = null;
			switch (eventAction)
			{
			case MotionEvent.ACTION_DOWN:
				action = Action.down;
				break;
			case MotionEvent.ACTION_MOVE:
				action = Action.move;
				break;
			case MotionEvent.ACTION_UP:
				action = Action.up;
				break;
			case MotionEvent.ACTION_CANCEL:
				action = Action.up;
				break;
			case MotionEvent.ACTION_OUTSIDE:
				action = Action.up;
				break;
			}
			return action;
		}
		
		public static int toEventAction(Action action)
		{
			// none has no case, so it returns -1.
			int eventAction = -1;
			switch (action)
			{
			case down:
				eventAction = MotionEvent.ACTION_DOWN;
				break;
			case move:
				eventAction = MotionEvent.ACTION_MOVE;
				break;
			case up:
				eventAction = MotionEvent.ACTION_UP;
				break;
			}
			return eventAction;
		}
	}
}
