/*
 * Carries a vertical scroll position for a dialog: the base event set to scroll plus scrollY, read
 * from and written to the same JSON form the base class uses.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * XScrollEntity
 * 翻页实体
 * </p>
 */
public class XScrollEntity extends XEntity
{
	private float scrollY;

	public float getScrollY()
	{
		return scrollY;
	}

	public void setScrollY(float scrollY)
	{
		this.scrollY = scrollY;
	}
	
	public XScrollEntity(String dialogId, float scrollY)
	{
		this.dialogId = dialogId;
		this.event = Event.scroll;
		this.scrollY = scrollY;
	}
	
	public XScrollEntity()
	{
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
		super.parseEntity(data);
		JSONObject json = new JSONObject(data);
		if (!json.isNull("scrollY"))
		{
			// JSON numbers come back as double and are narrowed to float; a missing or null key
			// keeps the current value.
			scrollY = (float) json.getDouble("scrollY");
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
			json.put("scrollY", scrollY);
		}
		catch (JSONException e)
		{
			// On a JSONException the base object is returned without scrollY.
			e.printStackTrace();
		}
		
		return json;
	}
}
