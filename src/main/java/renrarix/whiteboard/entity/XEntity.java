package renrarix.whiteboard.entity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * XEntity
 * 白板实体
 * </p>
 */
public class XEntity extends XBaseEntity
{
	protected String dialogId			= "";
	protected Event event				= Event.none;
	
	/**
	 * <p>
	 * getDialogId
	 * 取得会话id
	 * 返回值:String
	 * </p>
	 */
	public String getDialogId()
	{
		return dialogId;
	}
	
	/**
	 * <p>
	 * setDialogId
	 * 设置会话id
	 * 参数:String dialogId
	 * 返回值:null
	 * </p>
	 */
	public void setDialogId(String dialogId)
	{
		this.dialogId = dialogId;
	}
	
	/**
	 * <p>
	 * getEvent
	 * 取得白板事件
	 * 返回值:Event
	 * </p>
	 */
	public Event getEvent()
	{
		return event;
	}
	
	/**
	 * <p>
	 * setEvent
	 * 设置白板事件
	 * 参数:Event event
	 * 返回值:null
	 * </p>
	 */
	public void setEvent(Event evnet)
	{
		this.event = evnet;
	}
	
	/**
	 * <p>
	 * getDialogId
	 * 从json字符串中取得会话id
	 * 参数:String data
	 * 返回值:String
	 * @throws JSONException
	 * </p>
	 */
	public static String getDialogId(String data) throws JSONException
	{
		JSONObject json = new JSONObject(data);
		return !json.isNull("dialogId") ? json.getString("dialogId") : null;
	}
	
	/**
	 * <p>
	 * getEvent
	 * 从json字符串中取得白板事件
	 * 参数:String data
	 * 返回值:Event
	 * @throws JSONException
	 * </p>
	 */
	public static Event getEvent(String data) throws JSONException
	{
		JSONObject json = new JSONObject(data);
		return !json.isNull("event") ? Event.fromString(json.getString("event")) : null;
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
		JSONObject json = new JSONObject(data);
		if (!json.isNull("dialogId"))
			dialogId = json.getString("dialogId");
		
		if (!json.isNull("event"))
			event = Event.fromString(json.getString("event"));
	}
	
	/**
	 * <p>
	 * toJsonObject
	 * 取得XEntity的json对象
	 * 返回值:JSONObject
	 * </p>
	 */
	public JSONObject toJsonObject()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("dialogId", dialogId);
			json.put("event", event.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * <p>
	 * Event
	 * 白板事件类型
	 * </p>
	 */
	public static enum Event
	{
		draw,
		erase,
		scroll,
		dialog,
		clickimage,
		none;
		
		public static Event fromString(String string)
		{
			return Event.valueOf(string.toLowerCase(Locale.US));
		}
	}
}
