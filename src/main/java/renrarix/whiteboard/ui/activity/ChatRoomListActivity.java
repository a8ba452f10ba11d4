/*
 * Provides a chat room screen with three buttons. Create sends an HTTP request to make a room.
 * When it succeeds, a background thread logs in to XMPP with the server details from the response
 * and joins the returned room. Join logs in with a fixed password, service and room name, taking
 * the host and port from system properties. Send posts to the same fixed room. Incoming XMPP
 * messages, both the ones from this activity's listener and the room messages from
 * TaxiMultiListener, are only logged.
 */
package renrarix.whiteboard.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.renrarix.scjy.R;

import renrarix.whiteboard.entity.CreateRoomRequestEntity;
import renrarix.whiteboard.entity.RoomEntity;
import renrarix.whiteboard.entity.XmppConnectionInfoEntity;
import renrarix.whiteboard.http.request.CreateChatRoomRequest;
import renrarix.whiteboard.http.response.CreateChatRoomResponse;
import renrarix.whiteboard.xmpp.ConnectionState;
import renrarix.whiteboard.xmpp.OnXmppConnectionChangedListener;
import renrarix.whiteboard.xmpp.OnXmppMessageListener;
import renrarix.whiteboard.xmpp.Smack;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

import util.base.LogUtil;
import util.http.HttpManager;
import util.http.HttpResponse;

public class ChatRoomListActivity extends WbBaseActivity implements OnXmppMessageListener, OnXmppConnectionChangedListener
{
	private final static String TAG = "ChatRoomListActivity";
	
	private String sn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whiteboard_activity_chatroomlist);
		initViews();
		// The "sn" extra serves as the XMPP login name and as the room nickname; it is null when
		// the intent carries no such extra.
		sn = getIntent().getStringExtra("sn");
		Smack.getInstance().addOnXmppMessageListener(this);
		Smack.getInstance().addOnXmppConnectionChangedListener(this);
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_create_room);
		v.setOnClickListener(onClickListener);
		v = findViewById(R.id.btn_join_room);
		v.setOnClickListener(onClickListener);
		v = findViewById(R.id.btn_send);
		v.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.btn_create_room:
				createRoom();
				break;
				
			case R.id.btn_join_room:
				// Login and join run on a new thread because Android forbids blocking network
				// calls on the main thread; any exception is caught and logged there.
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// Host and port come from the system properties whiteboard.xmpp.host
							// and whiteboard.xmpp.port, falling back to the built-in host and to
							// port 5222.
							Smack.getInstance().login(sn, "123456", "localhost", System.getProperty("whiteboard.xmpp.host", "203.0.113.10"), Integer.getInteger("whiteboard.xmpp.port", 5222));
							boolean ret = Smack.getInstance().joinRoom("12345_room", ChatRoomListActivity.this.sn, new TaxiMultiListener());
							LogUtil.e("joinRoom", "" + ret);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							LogUtil.e("Exception", "" + e.getMessage());
						}
					}
				}).start();
				break;
				
			case R.id.btn_send:
				Smack.getInstance().sendMessage("12345_room");
				break;
			}
		}
	};

	private void createRoom()
	{
		CreateRoomRequestEntity createRoomRequestEntity = new CreateRoomRequestEntity("12345", "chatroom1");
		CreateChatRoomRequest request = new CreateChatRoomRequest(this, createRoomRequestEntity);
		CreateChatRoomResponse response = new CreateChatRoomResponse(RoomEntity.class, this);
		// The request runs through HttpManager with this activity as the callback; its result
		// arrives in onHttpSuccess and is recognized by its response type.
		HttpManager.startRequest(this, request, response, this);
	}

	@Override
	protected String getHttpCallbackTag()
	{
		return TAG;
	}

	@Override
	protected void onHttpSuccess(final HttpResponse response)
	{
		LogUtil.e("aaaaaaa", "aaaaaaaa");
		if (response instanceof CreateChatRoomResponse)
		{
			LogUtil.e("bbbbbbb", "bbbbbbb");
			// The cast holds because the response was built with RoomEntity.class in createRoom.
			final RoomEntity roomEntity = (RoomEntity)response.getBaseEntity();
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						LogUtil.e("ccccc", "ccccc");
						XmppConnectionInfoEntity entity = roomEntity.getXmppConnectionInfoEntity();
						// The port arrives as a string. A non-numeric value makes parseInt throw
						// NumberFormatException, which the catch below logs, and the room is not
						// joined.
						Smack.getInstance().login(sn, "123456", entity.getOpenfireService(),
								entity.getOpenfireHost(), Integer.parseInt(entity.getOpenfirePort()));
						boolean ret = Smack.getInstance().joinRoom(roomEntity.getRoomName(), ChatRoomListActivity.this.sn, new TaxiMultiListener());
						LogUtil.e("joinRoom", "" + ret);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogUtil.e("Exception", "" + e.getMessage());
					}
				}
			}).start();
		}
	}

	@Override
	public void connectionChanged(Smack smack, ConnectionState connectionState)
	{
		
	}

	@Override
	public void receiveXmppMessage(Smack smack, String userJID, String xmppMessage)
	{
		LogUtil.e("userJid", "" + userJID);
		LogUtil.e("receiveXmppMessage_body", "" + xmppMessage);
	}
	
	/**
	 * Attached to each joined room, it logs the body of every room message it receives.
	 */
	public class TaxiMultiListener implements MessageListener
	{
		public void processMessage(Message message)
		{
			String body = message.getBody();
			LogUtil.e("processPacket_body", "" + body);
		}
	}
}
