/*
 * Singleton wrapper around one XMPP TCP connection built with the Smack library. login configures
 * TLS, connects, authenticates, registers the message, presence and chat listeners, and turns on
 * automatic reconnection. joinRoom, both sendMessage methods and createChat use the connection
 * that login created; the direct sendMessage and createChat do nothing until it is authenticated.
 * Connection events update connectionState and go out to the registered listeners. Incoming
 * message and presence stanzas reach their listeners with the sender cut to the part before '@'.
 * logout stops reconnection, disconnects and drops the singleton, so the next getInstance builds a
 * fresh object with empty listener lists.
 */
package renrarix.whiteboard.xmpp;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import util.base.LogUtil;

public class Smack {
    /**
     * logout clears this, so getInstance afterwards creates a new instance.
     */
    private static Smack smack = null;
    public String xmppServiceName = "xmpp.example";
    /**
     * Defaults to a JVM system property with a fallback; login overwrites the host, port and
     * service name.
     */
    public String xmppHost = System.getProperty("whiteboard.xmpp.host", "203.0.113.10");
    public String xmppResource = "android";
    public int xmppPort = 5222;
    private XMPPTCPConnection xmpptcpConnection;
    private ReconnectionManager reconnectionManager;
    /**
     * Stays Closed until login sets Connecting; after that, only connectionListener changes it.
     */
    private ConnectionState connectionState = ConnectionState.Closed;
    private List<OnXmppConnectionChangedListener> onXmppConnectionChangedListeners = new ArrayList<>();
    private List<OnXmppMessageListener> onXmppMessageListeners = new ArrayList<>();
    private List<OnXmppPresenceListener> onXmppPresenceListeners = new ArrayList<>();
    /**
     * Each callback records the new state first and then notifies listeners, which receive it as
     * an argument.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void connected(XMPPConnection connection) {
            connectionState = ConnectionState.Connected;
            postConnectionChanged();
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            connectionState = ConnectionState.Authenticated;
            postConnectionChanged();
        }

        @Override
        public void connectionClosed() {
            connectionState = ConnectionState.Closed;
            postConnectionChanged();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            connectionState = ConnectionState.ClosedOnError;
            postConnectionChanged();
        }

        @Override
        public void reconnectionSuccessful() {
            connectionState = ConnectionState.Reconnected;
            postConnectionChanged();
        }

        @Override
        public void reconnectingIn(int seconds) {
            connectionState = ConnectionState.Reconnecting;
            postConnectionChanged();
        }

        @Override
        public void reconnectionFailed(Exception e) {
            connectionState = ConnectionState.ReconnectFailed;
            postConnectionChanged();
        }
    };
    /**
     * login registers this for Message stanzas only; the full sender JID is passed on and
     * shortened in postMessage.
     */
    private StanzaListener messageListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            if (packet instanceof Message) {
                String fromJID = packet.getFrom();
                String body = ((Message) packet).getBody();
                Message.Type type = ((Message) packet).getType();
                LogUtil.e("body", body);
                postMessage(fromJID, body, type);
            }
        }
    };
    private StanzaListener presenceListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            if (packet instanceof Presence) {
                String fromJID = packet.getFrom();
                Presence.Mode presence = ((Presence) packet).getMode();
                postPresence(fromJID, presence);
            }
        }
    };
    private ChatManagerListener chatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {

        }
    };

    private Smack() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized Smack getInstance() {
        if (smack == null) {
            smack = new Smack();
        }

        return smack;
    }

    /**
     * contains uses equals, so a listener added twice still gets one callback per event.
     */
    public void addOnXmppConnectionChangedListener(OnXmppConnectionChangedListener onXmppConnectionChangedListener) {
        if (!onXmppConnectionChangedListeners.contains(onXmppConnectionChangedListener)) {
            onXmppConnectionChangedListeners.add(onXmppConnectionChangedListener);
        }
    }

    public void removeOnXmppConnectionChangedListener(OnXmppConnectionChangedListener onXmppConnectionChangedListener) {
        onXmppConnectionChangedListeners.remove(onXmppConnectionChangedListener);
    }

    public void addOnXmppMessageListener(OnXmppMessageListener onXmppMessageListener) {
        if (!onXmppMessageListeners.contains(onXmppMessageListener)) {
            onXmppMessageListeners.add(onXmppMessageListener);
        }
    }

    public void removeOnXmppMessageListener(OnXmppMessageListener onXmppMessageListener) {
        onXmppMessageListeners.remove(onXmppMessageListener);
    }

    public void addOnXmppPresenceListener(OnXmppPresenceListener onXmppPresenceListener) {
        if (!onXmppPresenceListeners.contains(onXmppPresenceListener)) {
            onXmppPresenceListeners.add(onXmppPresenceListener);
        }
    }

    public void removeOnXmppPresenceListener(OnXmppPresenceListener onXmppPresenceListener) {
        onXmppPresenceListeners.remove(onXmppPresenceListener);
    }

    /**
     * Null entries are skipped, and listeners run synchronously on the thread that called this
     * method.
     */
    void postConnectionChanged() {
        LogUtil.e("xmpp_status", "" + connectionState);
        for (OnXmppConnectionChangedListener onXmppConnectionChangedListener : onXmppConnectionChangedListeners) {
            if (onXmppConnectionChangedListener != null) {
                onXmppConnectionChangedListener.connectionChanged(this, connectionState);
            }
        }
    }

    void postMessage(String userJID, String body, Message.Type type) {
        for (OnXmppMessageListener onXmppMessageListener : onXmppMessageListeners) {
            if (onXmppMessageListener != null) {
                onXmppMessageListener.receiveXmppMessage(this, nameUserJID(userJID), body);
            }
        }
    }

    void postPresence(String userJID, Presence.Mode presence) {
        for (OnXmppPresenceListener onXmppPresenceListener : onXmppPresenceListeners) {
            if (onXmppPresenceListener != null) {
                onXmppPresenceListener.receiveXmppPresence(this, nameUserJID(userJID), presence);
            }
        }
    }

    /**
     * Returns the text before the first '@', so 'alice@host/res' gives 'alice'. A JID without '@',
     * or one that starts with it, is returned unchanged, and null stays null.
     */
    private String nameUserJID(String jid) {
        if (jid != null) {
            int index = jid.indexOf("@");
            if (index > 0 && index < jid.length()) {
                jid = jid.substring(0, index);
            }
        }
        return jid;
    }

    /**
     * Blocking network call that throws if connecting or authenticating fails; otherwise it
     * returns whether the connection ended up authenticated. The service name, host and port
     * passed in replace the fields used later to build JIDs.
     */
    public boolean login(String userName, String password, String xmppServiceName, String xmppHost, int xmppPort) throws IOException, XMPPException, SmackException {
        this.xmppServiceName = xmppServiceName;
        this.xmppHost = xmppHost;
        this.xmppPort = xmppPort;
        LogUtil.e("username", userName);
        LogUtil.e("xmppServiceName", xmppServiceName);
        LogUtil.e("xmppHost", xmppHost);
        LogUtil.e("xmppPort", xmppPort+"");
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        //URL: 域名
        builder.setServiceName(xmppServiceName);
        // 服务器地址
        builder.setHost(xmppHost);
        // 端口号
        builder.setPort(xmppPort);
        // resource
        builder.setResource(xmppResource);
        // 开启调试模式
        builder.setDebuggerEnabled(true);
        // 设置登陆后，发送Presence信息给登陆用户的好友
        builder.setSendPresence(true);
        // 用户名和密码
        builder.setUsernameAndPassword(userName, password);
        // 禁用压缩
        builder.setCompressionEnabled(false);
        // 要求TLS加密
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // 开启DEBUG 模式
        SmackConfiguration.DEBUG = true;
        // 设置证书KeyStore
        if (Build.VERSION.SDK_INT >= 14) {
            // API 14 and later read the system CA store. Older releases use a BKS file from
            // javax.net.ssl.trustStore or, if that is unset, from under java.home.
            builder.setKeystoreType("AndroidCAStore");
        } else {
            builder.setKeystoreType("BKS");
            String str = System.getProperty("javax.net.ssl.trustStore");
            if (null == str) {
                str = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security"
                        + File.separator + "cacerts.bks";
            }
            builder.setKeystorePath(str);
        }

        // Each login builds a new connection object and replaces the field.
        xmpptcpConnection = new XMPPTCPConnection(builder.build());
        //启用Stream Management（流管理）
        xmpptcpConnection.setUseStreamManagement(true);
        // 连接状态监听
        xmpptcpConnection.addConnectionListener(connectionListener);

        // Set without notifying listeners, so the first event they receive is connected.
        connectionState = ConnectionState.Connecting;

        //连接服务器
        xmpptcpConnection.connect();
        // 登录
        xmpptcpConnection.login();
        //接收消息报文监听
        StanzaTypeFilter messageFilter = new StanzaTypeFilter(Message.class);
        // Messages use a synchronous listener, which Smack calls in arrival order; presence uses
        // an asynchronous one. Both are added only after login returns.
        xmpptcpConnection.addSyncStanzaListener(messageListener, messageFilter);
        //接收出席报文监听
        StanzaTypeFilter presenceFilter = new StanzaTypeFilter(Presence.class);
        xmpptcpConnection.addAsyncStanzaListener(presenceListener, presenceFilter);
        //聊天信道/消息
        ChatManager chatManager = ChatManager.getInstanceFor(xmpptcpConnection);
        chatManager.addChatListener(chatManagerListener);
        //重新连接
        reconnectionManager = ReconnectionManager.getInstanceFor(xmpptcpConnection);
        // Each reconnect attempt waits a random, growing delay, and each wait fires
        // reconnectingIn, which sets Reconnecting.
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
        reconnectionManager.enableAutomaticReconnection();
        // 是否已经认证通过
        return xmpptcpConnection.isAuthenticated();
    }

	public boolean joinRoom(String roomID, String userName, MessageListener listener)
	{
		try
		{
			MultiUserChatManager chatManager = MultiUserChatManager.getInstanceFor(xmpptcpConnection);

			String jid = roomID+"@conference." + xmppServiceName;

			MultiUserChat muc = chatManager.getMultiUserChat(jid);
			muc.addMessageListener(listener);
			muc.join(userName);
			return true;
		} catch (XMPPException.XMPPErrorException e)
		{
			e.printStackTrace();
		} catch (SmackException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public void sendMessage(String roomId) {
		try
		{
			MultiUserChatManager chatManager = MultiUserChatManager.getInstanceFor(xmpptcpConnection);

			String jid = roomId+"@conference." + xmppServiceName;

			MultiUserChat muc = chatManager.getMultiUserChat(jid);

			// Sends the current time in milliseconds as the message text; a Smack failure is only
			// logged.
			muc.sendMessage(System.currentTimeMillis()+"");
			LogUtil.e("sendMessage","true");
		} catch (SmackException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Callers that still hold this object keep its listener lists, while getInstance will build a
	 * new, empty one.
	 */
	public void logout() {
        if (reconnectionManager != null) {
            reconnectionManager.disableAutomaticReconnection();
            reconnectionManager = null;
        }

        if (xmpptcpConnection != null) {
            xmpptcpConnection.disconnect();
            xmpptcpConnection = null;
        }

        smack = null;
    }

    /**
     * False when no connection exists, that is, before login or after logout.
     */
    public boolean isConnected() {
        return xmpptcpConnection != null ? xmpptcpConnection.isConnected() : false;
    }

    /**
     * 返回是否已经认证通过
     */
    public boolean isAuthenticated() {
        return xmpptcpConnection != null ? xmpptcpConnection.isAuthenticated() : false;
    }

    /**
     * 是否开启重新连接
     */
    public boolean isReconnectEnabled() {
        return reconnectionManager != null ? reconnectionManager.isAutomaticReconnectEnabled() : false;
    }

    /**
     * 重新连接
     */
    public void reconnect() {
        // Acts only on a live connection that has automatic reconnection on. It passes a host_gone
        // stream error to the connection's private notifyConnectionError through reflection, which
        // takes the closed-on-error path that the reconnection manager answers with a new attempt.
        // Reflection failures are only logged.
        if (xmpptcpConnection != null && isReconnectEnabled() && isConnected()) {
            Method method = null;
            try {
                method = XMPPTCPConnection.class.getDeclaredMethod("notifyConnectionError", new Class[]{Exception.class});
                XMPPException.StreamErrorException streamErrorException = new XMPPException.StreamErrorException(new StreamError(StreamError.Condition.host_gone, null, null, null));
                method.setAccessible(true);
                method.invoke(xmpptcpConnection, streamErrorException);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息
     */
    public boolean sendMessage(String user, String content, Message.Type msgType) {
        // Returns true only when the stanza was handed to an authenticated connection; it returns
        // false otherwise or on NotConnectedException. checkUserJID rewrites the recipient.
        boolean result = false;
        if (isAuthenticated()) {
            Message msg = new Message(checkUserJID(user), msgType);
            msg.setBody(content);
            try {
                xmpptcpConnection.sendStanza(msg);
                result = true;
                LogUtil.e("send xmpp", content);
            } catch (SmackException.NotConnectedException e) {
                LogUtil.e("send xmpp fail", content);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Chat
     */
    public Chat createChat(String user) {
        // Stays null until the connection is authenticated; the peer address goes through
        // checkUserJID.
        Chat chat = null;
        if (isAuthenticated()) {
            ChatManager chatManager = ChatManager.getInstanceFor(xmpptcpConnection);
            chat = chatManager.createChat(checkUserJID(user));
        }
        return chat;
    }

    /**
     * Keeps the part before the first '@' and appends the service name and the current resource.
     * With service s and resource android, both 'bob' and 'bob@x/y' become 'bob@s/android'. Null
     * stays null.
     */
    private String checkUserJID(String jid) {
        if (jid != null) {
            int index = jid.indexOf("@");
            if (index > 0 && index < jid.length()) {
                jid = jid.substring(0, index);
            }
            jid = jid + "@" + xmppServiceName + "/" + xmppResource;
        }
        LogUtil.e("jid", jid);
        return jid;
    }
}
