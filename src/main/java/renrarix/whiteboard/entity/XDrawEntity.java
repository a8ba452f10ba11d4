/*
 * Carries one drawing message on top of XEntity, either a path stroke or an image message. A path
 * stroke has a touch action, command, brush colour and size, points, image id and bitmap size. An
 * image message has a list of XUrlEntity and a response flag. The Action enum converts to and from
 * MotionEvent action codes, so touch input can be sent and replayed. toJsonObject writes only the
 * fields of the branch chosen by type. parseEntity reads back whichever keys are present, and
 * points travel as "{x, y}" strings.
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

public class XDrawEntity extends XEntity {
	public static enum Action {
		down, move, up, none;

		/**
		 * Lower-cases with Locale.US before valueOf. An unknown word throws
		 * IllegalArgumentException.
		 */
		public static Action fromString(String str) {
			return Action.valueOf(str.toLowerCase(Locale.US));
		}

		/**
		 * ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE all become up. Any other code, such as a
		 * second-pointer down, returns null, so callers must handle null.
		 */
		public static Action fromEventAction(int modeEvent) {
			Action action = null;
			switch (modeEvent) {
			case MotionEvent.ACTION_DOWN:
				action = Action.down;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				action = Action.up;
				break;
			case MotionEvent.ACTION_MOVE:
				action = Action.move;
				break;
			}

			return action;
		}

		/**
		 * The reverse mapping. up always gives ACTION_UP, so a cancelled stroke replays as a
		 * normal lift, and none gives -1. A null action throws NullPointerException at the switch.
		 */
		public static int toEventAction(Action action) {
			int eventAction = -1;
			switch (action) {
			case down:
				eventAction = MotionEvent.ACTION_DOWN;
				break;
			case up:
				eventAction = MotionEvent.ACTION_UP;
				break;
			case move:
				eventAction = MotionEvent.ACTION_MOVE;
				break;
			}

			return eventAction;
		}
	}

	public static enum Type {
		path, image, none;

		public static Type fromString(String str) {
			return Type.valueOf(str.toLowerCase(Locale.US));
		}
	}

	/**
	 * cmd, like the brush, point, imageId and bitmap-size fields, is written only when type is not
	 * image.
	 */
	private int cmd;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	private Action action = Action.none;

	private Type type = Type.none;

	private int brushColor = 0;

	private float brushSize = 0;

	/**
	 * Starts empty, and parseEntity appends to it, so parsing twice into one entity adds to the
	 * points already there. A list given to a constructor is kept by reference.
	 */
	private List<PointF> points = new ArrayList<PointF>();

	private boolean response;

	private List<XUrlEntity> urls = new ArrayList<XUrlEntity>();

	/**
	 * -1 means no image id was set. The path-only and image constructors leave it at -1.
	 */
	private int imageId = -1;

	private int bmWidth = 0;

	private int bmHeight = 0;

	public XDrawEntity() {

	}

	public XDrawEntity(String dialogId, int imageId, int cmd, Action action, Type type,
			List<PointF> points, int brushColor, float brushSize, int bitmapWidth, int bitmapHeight) {
		this.dialogId = dialogId;
		this.imageId = imageId;
		this.event = Event.draw;
		this.action = action;
		this.type = type;
		this.points = points;
		this.cmd = cmd;
		this.brushSize = brushSize;
		this.brushColor = brushColor;
		this.bmWidth = bitmapWidth;
		this.bmHeight = bitmapHeight;
	}

	/**
	 * Leaves imageId at -1 and bitmap width and height at 0.
	 */
	public XDrawEntity(String dialogId, int cmd, Action action, Type type,
			List<PointF> points, int brushColor, float brushSize) {
		this.dialogId = dialogId;
		this.event = Event.draw;
		this.action = action;
		this.type = type;
		this.points = points;
		this.cmd = cmd;
		this.brushSize = brushSize;
		this.brushColor = brushColor;
	}

	/**
	 * Builds an image message, and the stroke fields keep their defaults.
	 */
	public XDrawEntity(String dialogId, List<XUrlEntity> urls,
			boolean response, Type type) {
		this.dialogId = dialogId;
		this.event = Event.draw;
		this.urls = urls;
		this.type = type;
		this.response = response;
	}

	public int getBrushColor() {
		return brushColor;
	}

	public void setBrushColor(int brushColor) {
		this.brushColor = brushColor;
	}

	public float getBrushSize() {
		return brushSize;
	}

	public void setBrushSize(float brushSize) {
		this.brushSize = brushSize;
	}

	public List<PointF> getPoints() {
		return points;
	}

	public void setPoints(List<PointF> points) {
		this.points = points;
	}

	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	public List<XUrlEntity> getUrls() {
		return urls;
	}

	public void setUrls(List<XUrlEntity> urls) {
		this.urls = urls;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getBmWidth() {
		return bmWidth;
	}

	public void setBmWidth(int bmWidth) {
		this.bmWidth = bmWidth;
	}

	public int getBmHeight() {
		return bmHeight;
	}

	public void setBmHeight(int bmHeight) {
		this.bmHeight = bmHeight;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		// The superclass reads its own keys first. Each draw key below is read only when present
		// and not null.
		super.parseEntity(data);
		JSONObject json = new JSONObject(data);
		if (!json.isNull("action"))
			action = Action.fromString(json.getString("action"));
		if (!json.isNull("type"))
			type = Type.fromString(json.getString("type"));
		if (!json.isNull("cmd"))
			cmd = json.getInt("cmd");
		if (!json.isNull("brushColor"))
			brushColor = json.getInt("brushColor");
		// Read as a double and narrowed to float, matching the float that toJsonObject writes.
		if (!json.isNull("brushSize"))
			brushSize = (float) json.getDouble("brushSize");
		if (!json.isNull("imageId"))
			imageId = json.getInt("imageId");
		if (!json.isNull("bmWidth"))
			bmWidth = json.getInt("bmWidth");
		if (!json.isNull("bmHeight"))
			bmHeight = json.getInt("bmHeight");
		if (!json.isNull("points")) {
			JSONArray jsonArr = json.getJSONArray("points");
			for (int i = 0; i < jsonArr.length(); i++) {
				String pointStr = jsonArr.getString(i);
				// Drops the first and last characters (the braces added by toJsonObject), then
				// splits on comma-space. For example, "{12.5, 40.0}" gives x 12.5 and y 40.0. A
				// string without ", " yields one part, and reading index 1 then throws
				// ArrayIndexOutOfBoundsException.
				pointStr = pointStr.substring(1, pointStr.length() - 1);
				String pointStrs[] = pointStr.split(", ");
				PointF point = new PointF(Float.parseFloat(pointStrs[0]),
						Float.parseFloat(pointStrs[1]));
				points.add(point);
			}
		}
		if (!json.isNull("urls")) {
			JSONArray jsonArr = json.getJSONArray("urls");
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each element, written as a JSONObject by toJsonObject, is read back as JSON text
				// and parsed into a new XUrlEntity appended to urls.
				String urlStr = jsonArr.getString(i);
				XUrlEntity urlEntity = new XUrlEntity();
				urlEntity.parseEntity(urlStr);
				urls.add(urlEntity);
			}
		}
		if (!json.isNull("response"))
			response = json.getBoolean("response");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = super.toJsonObject();
		try {
			json.put("action", action.toString());
			json.put("type", type.toString());
			// Image messages carry only response and urls. Every other type, including none,
			// carries the stroke fields.
			if (type == Type.image) {
				json.put("response", response);
				JSONArray jsonArr = new JSONArray();
				for (XUrlEntity urlEntity : urls) {
					jsonArr.put(urlEntity.toJsonObject());
				}
				json.put("urls", jsonArr);
			} else {
				json.put("cmd", this.cmd);
				json.put("brushColor", brushColor);
				json.put("brushSize", brushSize);
				JSONArray jsonArr = new JSONArray();
				for (PointF point : points) {
					// Floats concatenate in Java's default form, so a point at (3, 7.5) becomes
					// "{3.0, 7.5}", the exact layout parseEntity splits.
					String pointStr = "{" + point.x + ", " + point.y + "}";
					jsonArr.put(pointStr);
				}
				json.put("points", jsonArr);
				json.put("imageId", imageId);
				json.put("bmWidth", bmWidth);
				json.put("bmHeight", bmHeight);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
