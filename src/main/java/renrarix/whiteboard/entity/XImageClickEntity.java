/*
 * Carries a click on an image: the base event set to clickimage plus one imageId, read from and
 * written to the same JSON form the base class uses.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * XImageClickEntity
 * 单点点击事件实体
 * </p>
 */
public class XImageClickEntity extends XEntity
{
	/**
	 * Defaults to 0 when built with the no-argument constructor.
	 */
	private int imageId;
	
	public int getImageId()
	{
		return imageId;
	}
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}
	
	public XImageClickEntity(String dialogId, int imageId)
	{
		this.dialogId = dialogId;
		this.imageId = imageId;
		this.event = Event.clickimage;
	}
	
	public XImageClickEntity()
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
		// A missing or null key keeps the current id.
		if (!json.isNull("imageId"))
		{
			imageId = json.getInt("imageId");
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
			json.put("imageId", imageId);
		}
		catch (JSONException e)
		{
			// On a JSONException the base object is returned without imageId.
			e.printStackTrace();
		}
		
		return json;
	}
}
