/*
 * Stand-in for the SCJY TCP push server (GetSchoolServerInfo's AllortUrl/AllortPort), which TCPManager talks to.
 * Frames are: length (header included), command, status, spare (4-byte big-endian ints), then \0-ended strings.
 * 32 connection info -> 0x80000020 "host:port" (this socket); 33 bind (user name, password, SN, platform, device,
 * login time, force bind) -> 0x80000021 "0" bound / "1" refused, and a bind of the same SN from another device
 * sends the older one 34 (kicked); 21 heartbeat -> 0x80000015; a message stored for a bound SN sends it
 * 35 "0", SN, message ID, which the app acks with 0x80000023.
 */
package server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushSocket
{
	private final Store mStore;
	private final ServerSocket mServer;
	/** SN -> its bound connection */
	private final Map<String, Connection> mBound = new HashMap<String, Connection>();
	/** every connection accepted, closed with the port */
	private final List<Socket> mSockets = new ArrayList<Socket>();

	public PushSocket(Store store) throws IOException
	{
		mStore = store;
		mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		store.pushPort = mServer.getLocalPort();
		store.onMessage = this::newMessage;
		Thread accept = new Thread(this::accept, "push socket");
		accept.setDaemon(true);
		accept.start();
	}

	private void accept()
	{
		while (true)
		{
			try
			{
				Connection connection = new Connection(mServer.accept());
				synchronized (mSockets)
				{
					mSockets.add(connection.mSocket);
				}
				Thread reader = new Thread(connection::read, "push connection");
				reader.setDaemon(true);
				reader.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/** Closes the port and every connection: the server was reset to a new store. */
	public void close() throws IOException
	{
		mServer.close();
		synchronized (mSockets)
		{
			for (Socket socket : mSockets) socket.close();
		}
	}

	/** Sends 35 to the receiver's bound connection, if it has one. */
	private void newMessage(JSONObject message)
	{
		Connection connection;
		synchronized (mBound)
		{
			connection = mBound.get(message.optString("Owner"));
		}
		if (connection != null) connection.send(35, "0", message.optString("Owner"), message.optString("ID"));
	}

	private class Connection
	{
		private final Socket mSocket;
		private String mSN;
		private String mDevice;

		Connection(Socket socket)
		{
			mSocket = socket;
		}

		void read()
		{
			try
			{
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true)
				{
					int length = in.readInt();
					int command = in.readInt();
					in.readInt();
					in.readInt();
					byte[] body = new byte[length - 16];
					in.readFully(body);
					String[] fields = new String(body, "UTF-8").split("\0", -1);
					if (command == 32) send(0x80000020, mSocket.getLocalAddress().getHostAddress() + ":" + mServer.getLocalPort());
					else if (command == 33) bind(fields);
					else if (command == 21) send(0x80000015);
				}
			}
			catch (IOException e)
			{
				unbind();
			}
		}

		private void bind(String[] fields)
		{
			JSONObject person = mStore.person(fields[2]);
			boolean ok;
			synchronized (mStore)
			{
				ok = person != null && !fields[0].isEmpty() && person.optString("UserName").equals(fields[0]) && person.optString("Password").equals(fields[1]);
			}
			if (!ok)
			{
				send(0x80000021, "1");
				return;
			}
			Connection older;
			synchronized (mBound)
			{
				older = mBound.put(fields[2], this);
				mStore.bound.add(fields[2]);
			}
			mSN = fields[2];
			mDevice = fields[4];
			send(0x80000021, "0");
			if (older != null && older != this && !older.mDevice.equals(mDevice)) older.send(34, "1");
		}

		private void unbind()
		{
			synchronized (mBound)
			{
				if (mSN != null && mBound.get(mSN) == this)
				{
					mBound.remove(mSN);
					mStore.bound.remove(mSN);
				}
			}
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
			}
		}

		/** One frame in one write, as the app reads the header and then what is available. */
		synchronized void send(int command, String... fields)
		{
			try
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (String field : fields)
				{
					body.write(field.getBytes("UTF-8"));
					body.write(0);
				}
				ByteBuffer frame = ByteBuffer.allocate(16 + body.size());
				frame.putInt(16 + body.size()).putInt(command).putInt(0).putInt(1).put(body.toByteArray());
				OutputStream out = mSocket.getOutputStream();
				out.write(frame.array());
				out.flush();
			}
			catch (IOException e)
			{
				unbind();
			}
		}
	}
}
