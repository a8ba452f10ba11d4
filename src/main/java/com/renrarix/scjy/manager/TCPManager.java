/*
 * Keeps one TCP connection to a push server alive, driven by repeated timeChanged calls that check
 * stored settings, open a socket and send a bind request or a heartbeat. Every frame, in both
 * directions, is four big-endian ints (total length, command, status, spare) followed by
 * NUL-terminated string fields. Opening a socket posts a handler message, and handleMessage then
 * starts a ReadTask thread and writes the first request. The ReadTask thread parses replies in
 * doRead, which can move the connection to another server, mark it bound or force an unbind. The
 * socket fields and the mConnected and mBind flags are shared by the calling thread, the handler
 * and the read thread, and stopConnection resets them so the next tick reconnects.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPManager implements HandlerCallback{

	/**
	 * Posted after connecting to the default server: starts a reader and asks for connection info,
	 * leaving mConnected false until a server address reply arrives.
	 */
	public static final int MSG_RECEIVE_TCP_MESSAGE = 1;
	/**
	 * Posted after connecting to a cached or server-assigned address: starts a reader, marks the
	 * connection as up and sends a bind request.
	 */
	public static final int MSG_RECEIVE_TCP_MESSAGE2 = 2;

	/**
	 * Created lazily by getInstance.
	 */
	private static TCPManager mTCPManager;

	private ReadTask mReadTask;
	private OutputStream mWriter;
	private InputStream mReader;
	private Socket mSocket;
	private Context mContext;
	private boolean mConnected;
	private boolean mBind;
	private TCPListener mTCPListener;

	/**
	 * Socket-opening code posts here, so starting the read thread and the first write both happen
	 * in handleMessage.
	 */
	protected NormalHandler<HandlerCallback> mHandler = new NormalHandler<HandlerCallback>(this);

	public static synchronized TCPManager getInstance() {
		if (mTCPManager == null) {
			mTCPManager = new TCPManager();
		}
		return mTCPManager;
	}

	/**
	 * Returns null if getInstance has never been called.
	 */
	public static TCPManager getInstance2() {
		return mTCPManager;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setTCPListener(TCPListener tcpListener) {
		this.mTCPListener = tcpListener;
	}

	public void onDestory() {
		stopConnection();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_RECEIVE_TCP_MESSAGE:
				try {
					Log.e("new read task", "new read task");
					mReadTask = new ReadTask();
					mReadTask.start();
					// mConnected stays false here, so a later timeChanged that still finds it
					// false tears this socket down and reconnects.
					getConnectionInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_RECEIVE_TCP_MESSAGE2:
				try {
					Log.e("new read task", "new read task");
					mReadTask = new ReadTask();
					mReadTask.start();
					mConnected = true;
					bind();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Needs setContext first. The checks run in order, and a missing SN, a disabled service switch
	 * or a forced unbind each close the connection and end the tick early.
	 */
	public void timeChanged() {
		Log.e("timeChanged", "timeChanged");
		try {
			if (mTCPListener != null) {
				mTCPListener.timeChanged();
			}
			String sn = GlobalManager.getSN(mContext);
			if (StringUtil.isEmpty(sn)) {
				stopConnection();
				return;
			}
			boolean serviceSwitch = ShareManager.getServiceSwitch(mContext, true);
			if (!serviceSwitch) {
				stopConnection();
				return;
			}
			boolean forceUnbind = ShareManager.isForceUnbind(mContext, false);
			if (forceUnbind) {
				stopConnection();
				if (mTCPListener != null) {
					mTCPListener.getMessage(false);
				}
				return;
			}

			// The retry flag is used once: it is cleared, and the stop resets mConnected so the
			// block below reconnects in this same call.
			if (ShareManager.isRetryTcpConnect(mContext, false)) {
				ShareManager.setRetryTcpConnect(mContext, false);
				stopConnection();
			}

			if (!mConnected) {
				stopConnection();
				String connInfo = ShareManager.getTcpConnectionInfo(mContext);
				if (!StringUtil.isEmpty(connInfo)) {
					// stored as "timestamp:host:port"; older than an hour falls back to the default server
					String[] strs = connInfo.split("\\:");
					// Example: a cached stamp of 1,000 ms and a current time of 3,700,001 ms give
					// 3,699,001 ms, which exceeds 3,600,000, so the default server is used and a
					// fresh address is requested.
					if (System.currentTimeMillis() - Long.parseLong(strs[0]) > 60 * 60 * 1000l) {
						mSocket = new Socket(ShareManager.getTcpHostAddress(mContext), ShareManager.getTcpPort(mContext));
						mWriter = mSocket.getOutputStream();
						mReader = mSocket.getInputStream();
						mHandler.sendEmptyMessage(MSG_RECEIVE_TCP_MESSAGE);
					} else {
						mSocket = new Socket(strs[1], Integer.parseInt(strs[2]));
						mWriter = mSocket.getOutputStream();
						mReader = mSocket.getInputStream();
						mHandler.sendEmptyMessage(MSG_RECEIVE_TCP_MESSAGE2);
					}
				} else {
					mSocket = new Socket(ShareManager.getTcpHostAddress(mContext), ShareManager.getTcpPort(mContext));
					mWriter = mSocket.getOutputStream();
					mReader = mSocket.getInputStream();
					mHandler.sendEmptyMessage(MSG_RECEIVE_TCP_MESSAGE);
				}
			} else {
				// Once connected, an unbound link retries bind on each tick, and a bound link
				// sends a heartbeat instead.
				if (!mBind) {
					bind();
				} else {
					linkTime();
				}
			}
		} catch (Exception e) {
			// Clearing the cached address means a malformed cache entry or an unreachable host
			// sends the next tick to the default server.
			stopConnection();
			ShareManager.setTcpConnectionInfo(mContext, "");
			e.printStackTrace();
		}
	}

	/**
	 * The flags are reset even when a close throws, so timeChanged always treats the link as down
	 * afterwards.
	 */
	private void stopConnection() {
		try {
			if (mReader != null) {
				mReader.close();
			}
			if (mWriter != null) {
				mWriter.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
			if (mReadTask != null) {
				mReadTask.interrupt();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mConnected = false;
		mBind = false;
	}

	/**
	 * The length field counts the 16-byte header, and a length of 20, for example, leaves 4
	 * payload bytes. Any thrown exception ends the ReadTask loop.
	 */
	private boolean doRead() throws Exception {
		int length = readInt(mReader);
		Log.e("tcp length", "" + length);
		if (length <= 0 || length > 100 * 1024) {
			throw new Exception();
		}
		int command = readInt(mReader);
		int status = readInt(mReader);
		int spare = readInt(mReader);
		byte[] readBuffer = new byte[length - 4 * 4];
		int offset = 0;
		// A single read may return fewer bytes than asked for, so the loop repeats until the
		// payload is full, and -1 (stream closed) aborts.
		while (offset < readBuffer.length) {
			int n = mReader.read(readBuffer, offset, readBuffer.length - offset);
			if (n < 0) {
				throw new Exception();
			}
			offset += n;
		}
		switch (command) {
			case -2147483616:
				// server address reply: "host:port"
				String addressStr = new String(readBuffer);
				// The payload holds NUL-separated fields, and only the first one is used here.
				String[] addressStrs = addressStr.split("\0");
				String[] addressStrs2 = addressStrs[0].split("\\:");
				ShareManager.setTcpConnectionInfo(mContext, System.currentTimeMillis() + ":" + addressStrs2[0] + ":" + addressStrs2[1]);
				// This stop interrupts the read thread that is running this code, so its loop ends
				// once doRead returns, and message 2 starts a fresh ReadTask on the new socket.
				stopConnection();
				mSocket = new Socket(addressStrs2[0], Integer.parseInt(addressStrs2[1]));
				mWriter = mSocket.getOutputStream();
				mReader = mSocket.getInputStream();
				Log.e("tcp connect", "tcp address:" + addressStrs2[0] + "tcp port:" + addressStrs2[1]);
				mHandler.sendEmptyMessage(MSG_RECEIVE_TCP_MESSAGE2);
				break;
			case -2147483615:
				// bind reply
				String msgStr = new String(readBuffer);
				String[] msgStrs = msgStr.split("\0");
				int bindState = Integer.parseInt(msgStrs[0]);
				// Any state other than 0 leaves mBind false, so the next tick sends bind again.
				if (bindState == 0) {
					ShareManager.setForceBind(mContext, false);
					mBind = true;
				}
				Log.e("read bind", "" + msgStr);
				break;
			case 34:
				// unbind request from server
				ShareManager.setForceUnbind(mContext, true);
				stopConnection();
				Log.e("read unbind", new String(readBuffer) + "read unbind");
				break;
			case 35:
				// new message notification
				if (mTCPListener != null) {
					mTCPListener.getMessage(true);
				}
				String msgStr2 = new String(readBuffer);
				String[] msgStrs2 = msgStr2.split("\0");
				// The reply echoes payload fields 0 and 2, and field 1 is ignored.
				newMessageResponse(msgStrs2[0], msgStrs2[2]);
				Log.e("read new message", "" + msgStr2);
				break;
			case -2147483627:
				// link (heartbeat) reply
				Log.e("read link", "" + new String(readBuffer));
				break;
		}
		return true;
	}

	public void getConnectionInfo() throws Exception {
		String sn = GlobalManager.getSN(mContext);
		if (StringUtil.isEmpty(sn)) {
			return;
		}
		Log.e("write info", "write info");
		String platform = "2";
		String reserved = "";
		String deviceToken = SystemInfoUtil.getDeviceId(mContext);
		String timeStampStr = ShareManager.getLoginTimestamp(mContext, 0L) + "";
		// The 5 counts one NUL terminator per field. Example: an SN of 2 bytes, platform 1, a
		// 15-byte device id, timestamp "0" and an empty reserved field give 2+1+15+1+0+5+16 = 40.
		// Lengths come from the platform default charset, the same one the writes use.
		int length = sn.getBytes().length + platform.getBytes().length + deviceToken.getBytes().length + timeStampStr.getBytes().length
				+ reserved.getBytes().length + 5 + 4 * 4;

		byte lastBuffer[] = {0};
		mWriter.write(intToByteArray(length));
		mWriter.write(intToByteArray(32));
		mWriter.write(intToByteArray(0));
		mWriter.write(intToByteArray(1));
		mWriter.write(sn.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(platform.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(deviceToken.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(timeStampStr.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(reserved.getBytes());
		mWriter.write(lastBuffer);
		mWriter.flush();
	}

	public void bind() throws Exception {
		String sn = GlobalManager.getSN(mContext);
		if (StringUtil.isEmpty(sn)) {
			return;
		}
		String platform = "2";
		String reserved = "";
		String username = ShareManager.getUserId(mContext);
		String password = ShareManager.getPassWord(mContext);
		String deviceToken = SystemInfoUtil.getDeviceId(mContext);
		String timeStampStr = ShareManager.getLoginTimestamp(mContext, 0L) + "";
		// Sent as the text "1" or "0" rather than as an int.
		String forceBindStr = (ShareManager.isForceBind(mContext, false)? 1 : 0) + "";
		Log.e("write bind", "username:" + username + "   forceBind:" + forceBindStr);
		// The 8 counts the NUL terminators of the eight fields.
		int length = username.getBytes().length + password.getBytes().length + sn.getBytes().length + platform.getBytes().length
				+ deviceToken.getBytes().length + timeStampStr.getBytes().length + forceBindStr.getBytes().length + reserved.getBytes().length + 8 + 4 * 4;

		byte lastBuffer[] = {0};
		mWriter.write(intToByteArray(length));
		mWriter.write(intToByteArray(33));
		mWriter.write(intToByteArray(0));
		mWriter.write(intToByteArray(1));
		mWriter.write(username.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(password.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(sn.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(platform.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(deviceToken.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(timeStampStr.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(forceBindStr.getBytes());
		mWriter.write(lastBuffer);
		mWriter.write(reserved.getBytes());
		mWriter.write(lastBuffer);
		mWriter.flush();
	}

	public void linkTime() throws Exception {
		Log.e("write link", "write link");
		// A heartbeat is a bare 16-byte header with no payload.
		int length = 0 + 4 * 4;

		mWriter.write(intToByteArray(length));
		mWriter.write(intToByteArray(21));
		mWriter.write(intToByteArray(0));
		mWriter.write(intToByteArray(1));
		mWriter.flush();
	}

	public void newMessageResponse(String res, String msgId) throws Exception {
		String sn = GlobalManager.getSN(mContext);
		if (!StringUtil.isEmpty(sn)) {
			Log.e("write new message", "write new message");
			String result = "0";
			// The trailing 4 counts the four NUL terminators.
			int length = result.getBytes().length + res.getBytes().length + sn.getBytes().length + msgId.getBytes().length + 4 * 4 + 4;

			byte lastBuffer[] = {0};
			mWriter.write(intToByteArray(length));
			mWriter.write(intToByteArray(-2147483613));
			mWriter.write(intToByteArray(0));
			mWriter.write(intToByteArray(1));

			mWriter.write(result.getBytes());
			mWriter.write(lastBuffer);
			mWriter.write(res.getBytes());
			mWriter.write(lastBuffer);
			mWriter.write(sn.getBytes());
			mWriter.write(lastBuffer);
			mWriter.write(msgId.getBytes());
			mWriter.write(lastBuffer);
			mWriter.flush();
		}
	}

	public class ReadTask extends Thread {

		@Override
		public void run() {
			// Runs until another thread interrupts it (stopConnection) or a read fails. In the
			// failure case it closes the connection itself.
			while (!isInterrupted()) {
				try {
					doRead();
				} catch (Exception e) {
					stopConnection();
					e.printStackTrace();
					Log.e("close read task", "close read task");
					break;
				}
			}
		}

	}

	/**
	 * Big-endian. Example: 40 becomes {0, 0, 0, 40}.
	 */
	public static byte[] intToByteArray(int a) {
		return new byte[] {
				(byte) ((a >> 24) & 0xFF),
				(byte) ((a >> 16) & 0xFF),
				(byte) ((a >> 8) & 0xFF),
				(byte) (a & 0xFF)};
	}

	/**
	 * Each byte is masked before shifting so that negative bytes do not sign-extend. Example: {0,
	 * 0, 1, 0} gives 256.
	 */
	public static int byteArrayToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;
		}
		return value;
	}

	private static int readInt(InputStream inStream) throws Exception {
		byte[] x = new byte[4];
		// At end of stream this returns 0, which the length check in doRead rejects.
		int size = inStream.read(x);
		if (size >= 0) {
			return byteArrayToInt(x);
		}
		return 0;
	}

	/**
	 * getMessage receives true for a new-message notification and false on a forced unbind.
	 * timeChanged is forwarded at the start of every tick.
	 */
	public interface TCPListener {

		public void getMessage(boolean isCancel);

		public void timeChanged();
	}
}
