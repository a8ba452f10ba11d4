/*
 * Holds the details needed to open an XMPP connection for a dialog: service name, host, port,
 * dialog id, timestamp, and the requesting and responding users. parseEntity fills them from JSON
 * whose keys differ from the field names (serviceName, publicIp, clientPort). It does not call the
 * base class parser, so only the keys listed there are read. Both users are filled in place from
 * nested JSON. The class is Serializable, so its fields, including both user objects, must
 * serialize with it.
 */
package renrarix.whiteboard.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * XmppConnectionInfoEntity
 * Xmpp连接信息实体
 * </p>
 */
public class XmppConnectionInfoEntity extends WbHttpEntity implements Serializable
{
	/**
	 * An explicit value, so Java serialization does not compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	private long timestamp;
	private String openfireService		= "";
	private String openfireHost			= "";
	private String openfirePort			= "";
	private String dialogId				= "";
	/**
	 * Created up front so parseEntity can fill both users in place instead of building new ones.
	 */
	private WbUserEntity requester		= new WbUserEntity();
	private WbUserEntity responser		= new WbUserEntity();
	
	
	public void setRequester(WbUserEntity requester)
	{
		this.requester = requester;
	}

	public WbUserEntity getResponser()
	{
		return responser;
	}

	public void setResponser(WbUserEntity responser)
	{
		this.responser = responser;
	}

	public String getOpenfireHost()
	{
		return openfireHost;
	}

	public void setOpenfireHost(String openfireHost)
	{
		this.openfireHost = openfireHost;
	}

	public String getOpenfirePort()
	{
		return openfirePort;
	}

	public void setOpenfirePort(String openfirePort)
	{
		this.openfirePort = openfirePort;
	}

	public String getDialogId()
	{
		return dialogId;
	}

	public void setDialogId(String dialogId)
	{
		this.dialogId = dialogId;
	}

	public String getOpenfireService()
	{
		return openfireService;
	}

	public void setOpenfireService(String openfireService)
	{
		this.openfireService = openfireService;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void parseEntity(String data) throws JSONException
	{
		// Absent or null keys keep the defaults: empty strings, 0 for timestamp, and empty user
		// objects.
		JSONObject json = new JSONObject(data);
		
		if (!json.isNull("timestamp"))
		{
			timestamp = json.getLong("timestamp"); 
		}
		if (!json.isNull("serviceName"))
		{
			openfireService = json.getString("serviceName");
		}
		if (!json.isNull("publicIp"))
		{
			openfireHost = json.getString("publicIp");
		}
		if (!json.isNull("clientPort"))
		{
			// getString turns a numeric port into text, e.g. 5222 becomes "5222", so the port is
			// kept as a String.
			openfirePort = json.getString("clientPort");
		}
		if (!json.isNull("dialogId"))
		{
			dialogId = json.getString("dialogId");
		}
		if (!json.isNull("requester"))
		{
			// getString on a nested object returns its JSON text, which the user entity parses
			// itself.
			requester.parseJsonString(json.getString("requester"));
		}
		if (!json.isNull("responser"))
		{
			responser.parseJsonString(json.getString("responser"));
		}
	}

	public WbUserEntity getRequester()
	{
		return requester;
	}
}
